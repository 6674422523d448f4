/*
 * Holds static no-op MenuProvider callbacks for creating and preparing a menu, so calling either
 * leaves the given menu unchanged.
 */
package unnamed;

import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;

public final class MenuProviderHelper {

    // Intentionally does nothing.
    public static void onPrepareMenu(MenuProvider menuProvider, @NonNull Menu menu) {
    }

    // Intentionally does nothing.
    public static void onCreateMenu(MenuProvider menuProvider, @NonNull Menu menu) {
    }
}
