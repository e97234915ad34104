/*
 * Reads and changes the app language, which is kept in PreferenceUtils. Setting it also updates
 * the given Resources' configuration.
 */
package be.jaltetec.collecto.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleHelper {

    public static String getLocale(Context context) {
        return PreferenceUtils.getLocale(context);
    }

    /**
     * Only "fr", "en" and "nl" change the locale. Any other value keeps the current locale but is
     * still applied and saved. A null lang throws from the switch.
     */
    public static void setLocale(Context context, Resources resources, String lang) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        switch (lang) {
            case "fr":
                configuration.locale = new Locale(lang);
                break;
            case "en":
                configuration.locale = new Locale(lang);
                break;
            case "nl":
                configuration.locale = new Locale(lang);
                break;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        PreferenceUtils.setLocale(context, lang);
    }
}
