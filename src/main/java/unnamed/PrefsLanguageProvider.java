/*
 * Reads the PREFS_OS_LANGUAGE entry through PreferenceStore.getString on each getLanguage call,
 * passing "en" as the third argument.
 */
package unnamed;

import androidx.annotation.NonNull;

public class PrefsLanguageProvider implements LanguageProvider {

    private final PreferenceStore prefs;

    public PrefsLanguageProvider(PreferenceStore prefs) {
        this.prefs = prefs;
    }

    @NonNull
    @Override
    public String getLanguage() {
        return prefs.getString(prefs.getPreferences(), "PREFS_OS_LANGUAGE", "en");
    }
}
