/*
 * Drives phone-number sign-in and sends the user to the right next screen. The button starts
 * FirebaseUI phone sign-in. On RESULT_OK, the auth strategy loads a token and the API is switched
 * to authenticated mode. HomeActivity then opens directly if ManageUser already holds a user;
 * otherwise a FindUserLoader fetches one. The loader's response chooses HomeActivity,
 * RatingActivity for a finished but unrated last order, or RegistrationActivity. ManageUser is the
 * shared state: it is read when the screen starts and filled from the response.
 */
package be.jaltetec.collecto.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.auth.UserAuthStrategy;
import be.jaltetec.collecto.auth.UserAuthStrategyLocator;
import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.network.loader.FindUserLoader;
import be.jaltetec.collecto.network.retrofit.API;
import be.jaltetec.collecto.network.retrofit.response.FindUserResponse;
import be.jaltetec.collecto.util.IdFactory;
import be.jaltetec.collecto.util.ManageUser;
import be.jaltetec.collecto.util.PreferenceUtils;

import com.firebase.ui.auth.AuthUI;

import java.util.Collections;

public class LoginDigitsActivity extends BaseActivity {
    /**
     * Links the sign-in result in onActivityResult back to the intent started from the button; any
     * other request code or a non-OK result is ignored.
     */
    private static final int DIGITS_REQUEST_CODE = 12345;
    /**
     * Taken once per class load from IdFactory and used both to start and to destroy the find-user
     * loader.
     */
    private static final int ID_LOADER_FIND_USER = IdFactory.createId();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_digit);

        final Button authButton = findViewById(R.id.auth_button);
        // The sign-in button is set up only if the layout provides it; without it, sign-in can't
        // be started from this screen.
        if (authButton != null) {
            authButton.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            authButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            authButton.setText(getString(R.string.start_signin_label));
            authButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Only the phone provider is offered, so FirebaseUI goes straight to
                    // phone-number sign-in.
                    Intent signInIntent = AuthUI.getInstance().createSignInIntentBuilder()
                            .setAvailableProviders(Collections.singletonList(
                                    new AuthUI.IdpConfig.PhoneBuilder().build()))
                            .build();

                    startActivityForResult(signInIntent, DIGITS_REQUEST_CODE);
                }
            });
        }

        TextView exploreView = findViewById(R.id.explore);
        if (exploreView != null) {
            // A user already held in ManageUser hides the explore link; without one, the link
            // opens HomeActivity with true as its second argument.
            if (ManageUser.getUser() != null) {
                exploreView.setVisibility(View.GONE);
            } else {
                exploreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeActivity.startActivity(LoginDigitsActivity.this, true);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DIGITS_REQUEST_CODE && resultCode == RESULT_OK) {
            // The token callback continues the flow once loading completes; onTokenFailure leaves
            // the user on this screen with nothing started.
            UserAuthStrategyLocator.getUserAuthStrategy()
                    .onLoginSuccess(new UserAuthStrategy.TokenCallback() {
                        @Override
                        public void onTokenLoaded() {
                            // Re-initialises the API with authentication before any request is
                            // made, including the find-user call below.
                            API.initWithAuthentication();

                            if (ManageUser.getUser() != null) {
                                HomeActivity.startActivity(LoginDigitsActivity.this, false);
                            } else {
                                callFindUser();
                            }
                        }

                        @Override
                        public void onTokenFailure() {
                            // Nothing to do
                        }
                    });
        }
    }

    private void callFindUser() {
        // initLoader reuses an existing loader with this id instead of creating a new one, which
        // is why onLoadFinished destroys it after each use, so a later sign-in starts a fresh
        // request.
        getSupportLoaderManager().initLoader(
                ID_LOADER_FIND_USER, null, new LoaderManager.LoaderCallbacks<FindUserResponse>() {
                    @Override
                    public Loader<FindUserResponse> onCreateLoader(int id, Bundle args) {
                        return new FindUserLoader(LoginDigitsActivity.this);
                    }

                    @Override
                    public void onLoadFinished(Loader<FindUserResponse> loader,
                                               FindUserResponse response) {
                        // A null response is handled like an unknown user and opens registration.
                        if (response != null) {
                            manageResponseCase(response);
                        } else {
                            startActivity(
                                    new Intent(LoginDigitsActivity.this, RegistrationActivity.class));
                        }

                        destroyLoader(ID_LOADER_FIND_USER);
                    }

                    @Override
                    public void onLoaderReset(Loader<FindUserResponse> loader) {

                    }
                });
    }

    private void manageResponseCase(FindUserResponse response) {
        // Code 0 with a user stores the user, favourite locations and orders in ManageUser; code 0
        // without a user starts no screen. Code 1 and every other code open RegistrationActivity.
        switch (response.getCode()) {
            case 0:
                if (response.getUser() != null) {
                    ManageUser.setUser(response.getUser());
                    ManageUser.setFavoriteLocations(response.getFavoriteDestinationList());
                    ManageUser.setOrders(response.getOrders());

                    if (!ManageUser.getOrders().isEmpty()) {
                        // The last element of the order list is taken as the latest order, e.g.
                        // with three orders the one at index 2.
                        Order order = ManageUser.getOrders().get(ManageUser.getOrders()
                                .size() - 1);

                        // Only a FINISHED order whose id matches the last order id saved in
                        // preferences and that is not yet marked rated opens RatingActivity,
                        // carrying the order and its taxi id; every other path opens HomeActivity.
                        if (order != null && order.getOrderState().equals("FINISHED")) {
                            if (order.getId() == PreferenceUtils.getLastOrderId(this)) {
                                if (PreferenceUtils.isLastOrderRated(this)) {
                                    HomeActivity.startActivity(this, false);
                                } else {
                                    Intent intent = new Intent(this, RatingActivity
                                            .class);
                                    intent.putExtra(RatingActivity.ORDER_INTENT_ARGS,
                                            order);
                                    intent.putExtra(RatingActivity
                                            .TAXI_NUMBER_INTENT_ARGS, order.getIdTaxi());
                                    startActivity(intent);
                                }
                            } else {
                                HomeActivity.startActivity(this, false);
                            }
                        } else {
                            HomeActivity.startActivity(this, false);
                        }
                    } else {
                        HomeActivity.startActivity(this, false);
                    }
                }
                break;

            case 1:
                startActivity(new Intent(this, RegistrationActivity.class));
                break;
            default:
                startActivity(new Intent(this, RegistrationActivity.class));
                break;
        }
    }
}
