/*
 * Reads and writes app settings in the default SharedPreferences: locale, timetable start and end,
 * whether the last order was rated, and the last order id. Each getter returns a fixed default
 * when the key is absent.
 */
package be.jaltetec.collecto.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    /**
     * Returns "defaultValue" when nothing is stored. LocaleHelper.setLocale matches none of its
     * cases for that value.
     */
    public static String getLocale(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("Locale", "defaultValue");
    }

    /**
     * The locale is written with commit, which writes synchronously. The other setters use apply,
     * which writes in the background.
     */
    @SuppressLint("CommitPrefEdits")
    public static void setLocale(Context context, String locale) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("Locale", locale)
                .commit();
    }

    /**
     * Defaults to "23:00" when unset.
     */
    public static String getTimeTableStart(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("TAG_TIMETABLE_START", "23:00");
    }

    public static void setTimeTableStart(Context context, String start) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("TAG_TIMETABLE_START", start)
                .apply();
    }

    /**
     * Defaults to "06:30" when unset.
     */
    public static String getTimeTableEnd(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("TAG_TIMETABLE_END", "06:30");
    }

    public static void setTimeTableEnd(Context context, String end) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("TAG_TIMETABLE_END", end)
                .apply();
    }

    /**
     * Defaults to true, so a fresh install counts as having no unrated order.
     */
    public static boolean isLastOrderRated(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("TAG_ORDER_RATED_KEY", true);
    }

    public static void setIsLastOrderRated(Context context, boolean isRated) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("TAG_ORDER_RATED_KEY", isRated)
                .apply();
    }

    /**
     * Defaults to 0 when no id was stored.
     */
    public static long getLastOrderId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("TAG_LAST_ORDER_ID", 0);
    }

    public static void setLastOrderId(Context context, long lastOrderId) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong("TAG_LAST_ORDER_ID", lastOrderId)
                .apply();
    }
}
