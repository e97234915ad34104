package be.jaltetec.collecto;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import be.jaltetec.collecto.auth.FirebaseUserAuthStrategy;
import be.jaltetec.collecto.auth.UserAuthStrategyLocator;
import be.jaltetec.collecto.network.retrofit.API;

import com.crashlytics.android.Crashlytics;
import com.google.android.libraries.places.api.Places;

import io.fabric.sdk.android.Fabric;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The MyApplication Class is the configuration of the global instance of the app and where everything needs to start. Here is initialized external libraries like Fabric, Calligraphy, Firebase, Places etc.
 * Indeed, every time the app is stopped, it is started from the onCreate() method of the MyApplication Class
 *
 * @see MultiDexApplication
 */
public class MyApplication
        extends MultiDexApplication {
    /** The global application instance of this app */
    private static MyApplication sInstance;

    /** This class is the concrete MyApplication instance */
    public MyApplication() {
    }

    /** This method returns the Context of the global application of this app */
    public static Context getContext() {
        // Valid only after onCreate() has assigned sInstance. Before that, sInstance is null and
        // this call throws.
        return sInstance.getApplicationContext();
    }

    /**
     * This method is responsible for intializing external libraries like Fabric, Calligraphy, Firebase, Places etc.
     *
     * @see MultiDexApplication
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any library setup below, so code reached from those steps can already
        // use getContext().
        sInstance = this;

        // Setting strategy pattern to use Firebase
        UserAuthStrategyLocator.setUserAuthStrategy(new FirebaseUserAuthStrategy());

        // Initializing the remote webservice interface
        API.init();

        // Initialize crashlytics for user reports.
        Fabric.with(this, new Crashlytics());


        // Initialize calligraphy and set Quicksand as default font for the app
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Quicksand-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        //Initialize the Place API
        ApplicationInfo ai = null;
        try {
            // The GET_META_DATA flag is needed for ApplicationInfo.metaData to be filled in.
            // Without it the bundle read below is null.
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Bundle bundle = ai.metaData;
        // The guard keeps Places.initialize from running twice in one process. The key is the
        // manifest meta-data entry "ApiPlaces".
        if (!Places.isInitialized()) {
            Places.initialize(this, bundle.getString("ApiPlaces"));
        }
        Places.createClient(this);
    }
}
