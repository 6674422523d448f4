/*
 * Defines a load step that may throw IOException, plus NoOpLoadable, whose load does nothing.
 */
package unnamed;

import java.io.IOException;

public interface Loadable {
    void load() throws IOException;

    public final class NoOpLoadable implements Loadable {
        @Override
        public void load() {
        }
    }
}
