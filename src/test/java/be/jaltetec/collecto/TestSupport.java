package be.jaltetec.collecto;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.jaltetec.collecto.service.OrderStateService;
import be.jaltetec.collecto.util.ManageCollectoStop;
import be.jaltetec.collecto.util.ManageUser;

import backend.BackendServer;

import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh backend stand-in on the port that config_base_url names, the
 * process-wide state of the app cleared, and helpers that act as the user or the dispatcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTestGeocoder.class)
public abstract class TestSupport {

    protected static final String PHONE = "+32470000001";

    private static String sBaseUrl;

    protected BackendServer mBackend;

    protected OrderStateService mOrderStateService;

    @Before
    public void startBackend() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        sBaseUrl = app.getString(R.string.config_base_url);
        mBackend = BackendServer.start(Uri.parse(sBaseUrl).getPort(), Paths.get("stubs/backend/data"));
        // The system hands the service's binder to whoever binds it, as HomeActivity does.
        mOrderStateService = Robolectric.setupService(OrderStateService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, OrderStateService.class), mOrderStateService.onBind(null));
        ManageUser.updateUserInfo(null, null, null);
        ManageUser.setTaxi(null);
        ManageUser.updateUserLocation(null);
        ManageCollectoStop.setInstance(null);
        ShadowTestGeocoder.ADDRESSES.clear();
    }

    @After
    public void stopBackend() {
        mOrderStateService.onUnbind(null);
        mBackend.stop();
        // The process ends with the test, and Picasso with it: the next test starts a new one.
        Picasso picasso = ReflectionHelpers.getStaticField(Picasso.class, "singleton");
        if (picasso != null) {
            ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
            picasso.shutdown();
        }
    }

    /** Idles the main looper until the condition holds, as background loads come back. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the backend stand-in as the given phone (null: anonymous) and returns its answer. */
    public static String call(String method, String path, String phone, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(sBaseUrl + path).openConnection();
        connection.setRequestMethod(method);
        if (phone != null) {
            connection.setRequestProperty("Authorization", "phone:" + phone);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    /** Registers an account for the phone straight at the backend, as an earlier install would have. */
    public static void registerAtBackend(String phone, String name) throws IOException {
        call("POST", "addUser", phone, "{\"user\":{\"name\":\"" + name + "\",\"phoneNumber\":\"" + phone
                + "\",\"email\":\"a@b.be\",\"address\":{\"street\":\"Rue Neuve\",\"houseNumber\":\"12\","
                + "\"postalCode\":\"1000\",\"city\":\"Bruxelles\",\"country\":\"Belgium\"}},"
                + "\"orders\":[],\"addressFavorites\":[]}");
    }

    /** Signs the phone in on the sign-in stand-in, as a previous session would have left it. */
    public static void signIn(String phone) {
        FirebaseAuth.getInstance().signInWithPhoneNumber(phone);
    }

    /** Starts the manifest's launcher as Android does and follows the activities it opens. */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return follow(start(intent));
    }

    /** Follows the activities that the given one starts, until one starts no other. */
    public static Activity follow(Activity activity) throws Exception {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                System.out.println("Not followed: " + next);
                next = null;
            }
            if (next == null) {
                Thread.sleep(20);
            }
        }
        return next == null ? activity : follow(start(next));
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The text of every shown TextView under the view, one a line. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(visibleText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
