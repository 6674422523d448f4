/*
 * Supplies ComponentHolder instances: each get call reads a context, name and id from its three
 * ValueSources and passes them to newInstance, which builds a new holder. create is a static
 * shorthand for the constructor, which takes name before id.
 */
package unnamed;

import android.content.Context;

public final class ComponentFactory implements Provider<ComponentHolder> {
    private final ValueSource<Context> contextProvider;
    private final ValueSource<Integer> idProvider;
    private final ValueSource<String> nameProvider;

    public ComponentFactory(ValueSource<Context> contextProvider, ValueSource<String> nameProvider, ValueSource<Integer> idProvider) {
        this.contextProvider = contextProvider;
        this.nameProvider = nameProvider;
        this.idProvider = idProvider;
    }

    public static ComponentFactory create(ValueSource<Context> contextProvider, ValueSource<String> nameProvider, ValueSource<Integer> idProvider) {
        return new ComponentFactory(contextProvider, nameProvider, idProvider);
    }

    public static ComponentHolder newInstance(Context context, String name, int id) {
        return new ComponentHolder(context, name, id);
    }

    @Override
    public ComponentHolder get() {
        // The id is unboxed here, so a null Integer from idProvider throws NullPointerException.
        return newInstance(this.contextProvider.get(), this.nameProvider.get(), this.idProvider.get().intValue());
    }
}
