package be.jaltetec.collecto;

import android.app.Activity;

import be.jaltetec.collecto.ui.activity.HomeActivity;
import be.jaltetec.collecto.ui.activity.LoginDigitsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The launcher opens the sign-in screen, or home for a user still signed in. Run alone, it is
 * the README's start command: it prints the text of the screen the app reaches.
 */
public class LauncherTest extends TestSupport {

    @Test
    public void launcherOpensSignInScreen() throws Exception {
        Activity screen = launch();
        String text = visibleText(screen.getWindow().getDecorView());
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + "\n" + text);

        assertEquals(LoginDigitsActivity.class, screen.getClass());
        assertTrue(text, text.contains(screen.getString(R.string.start_signin_label)));
    }

    @Test
    public void storedSignInIsRestoredAtStart() throws Exception {
        registerAtBackend(PHONE, "Ann");
        signIn(PHONE);

        Activity screen = launch();

        assertEquals(HomeActivity.class, screen.getClass());
        waitUntil(() -> be.jaltetec.collecto.util.ManageUser.getUser() != null);
        assertEquals("Ann", be.jaltetec.collecto.util.ManageUser.getUser().getName());
    }
}
