/*
 * Builds server URLs from string resources, using the application context from MyApplication.
 */
package be.jaltetec.collecto.util;

import be.jaltetec.collecto.MyApplication;
import be.jaltetec.collecto.R;

import java.util.Locale;

public class UrlProvider {

    /**
     * The resource is a format template. Locale.US makes the id print with ASCII digits whatever
     * the device locale is.
     */
    public static String getCollectoStopPicture(int pictureId) {
        return String.format(Locale.US,
                MyApplication.getContext().getString(R.string.config_stop_picture_url), pictureId);
    }

    public static String getBaseUrl(){
        return MyApplication.getContext().getString(R.string.config_base_url);
    }
}
