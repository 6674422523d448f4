/*
 * Declares library-restricted operations that deliver a value to an optional callback and apply
 * changes to item reference lists.
 */
package unnamed;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface ValueDispatcher {

    <T> void deliverValue(T value, @Nullable ValueCallback<T> valueCallback);

    void applyChanges(ItemRef itemRef, int index, List<ItemRef> list, ItemRef target);
}
