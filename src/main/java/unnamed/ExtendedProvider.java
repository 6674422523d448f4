/*
 * Extends BaseProvider and redeclares its getHolder method with a ProviderHolder return type.
 */
package unnamed;

public interface ExtendedProvider extends BaseProvider {

    @Override
    ProviderHolder getHolder();
}
