package be.jaltetec.collecto.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import be.jaltetec.collecto.auth.UserAuthStrategy;
import be.jaltetec.collecto.auth.UserAuthStrategyLocator;
import be.jaltetec.collecto.network.retrofit.API;

/**
 * Launcher. A user still signed in gets the session back and goes home; anyone else goes to the
 * sign-in screen.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserAuthStrategyLocator.getUserAuthStrategy().onLoginSuccess(new UserAuthStrategy.TokenCallback() {
            @Override
            public void onTokenLoaded() {
                API.initWithAuthentication();
                HomeActivity.startActivity(SplashActivity.this, false);
                finish();
            }

            @Override
            public void onTokenFailure() {
                startActivity(new Intent(SplashActivity.this, LoginDigitsActivity.class));
                finish();
            }
        });
    }
}
