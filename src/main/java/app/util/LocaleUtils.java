/*
 * Returns the language tag of the default locale read once at class load, e.g. "en-US".
 */
package app.util;

import java.util.Locale;

public abstract class LocaleUtils {
    private static Locale locale = Locale.getDefault();

    public static String getLanguageTag() {
        return locale.toLanguageTag();
    }
}
