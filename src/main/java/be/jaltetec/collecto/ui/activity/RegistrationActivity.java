/*
 * Collects the registration form and lets the user pick an address on the Places autocomplete
 * screen. onActivityResult checks the picked place and keeps it in mAddressSelected, which submit
 * requires. Submit also checks the name, the e-mail format and the connection, then sends the new
 * user to the backend through a loader. On a success code the local profile is stored with empty
 * favourites and orders and the home screen opens. Any other answer shows a failure toast and
 * enables the button again.
 */
package be.jaltetec.collecto.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.auth.UserAuthStrategy;
import be.jaltetec.collecto.auth.UserAuthStrategyLocator;
import be.jaltetec.collecto.builder.UserBuilder;
import be.jaltetec.collecto.model.Address;
import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.model.User;
import be.jaltetec.collecto.network.loader.AddUserLoader;
import be.jaltetec.collecto.network.retrofit.response.BaseResponse;
import be.jaltetec.collecto.util.AddressHelper;
import be.jaltetec.collecto.util.EmailValidator;
import be.jaltetec.collecto.util.IdFactory;
import be.jaltetec.collecto.util.ManageUser;
import be.jaltetec.collecto.util.NetworkChecking;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Creates the account of a phone that signed in without one: name, address, e-mail and an
 * optional STIB number, the profile that SettingsFragment edits. The phone comes from the session.
 */
public class RegistrationActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to recognise the Places result among other
     * results.
     */
    private static final int RESULT_PLACE_AUTOCOMPLETE_INTENT = 1;
    /**
     * Loader id taken from IdFactory. addUser starts the loader under this id, and onLoadFinished
     * hands the id to destroyLoader once the answer is handled.
     */
    private static final int ID_LOADER_ADD_USER = IdFactory.createId();

    private EditText mNameEditText;
    private TextView mAddressTextView;
    private EditText mEmailEditText;
    private EditText mStibEditText;
    private Button mSubmitButton;
    /**
     * Null until a picked place passes the checks in onActivityResult. It is reset to null at the
     * start of each pick, so a refused pick also clears an earlier valid one.
     */
    private Address mAddressSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        mNameEditText = findViewById(R.id.registration_name);
        mAddressTextView = findViewById(R.id.registration_address);
        mEmailEditText = findViewById(R.id.registration_email);
        mStibEditText = findViewById(R.id.registration_stib);
        mSubmitButton = findViewById(R.id.registration_submit);

        mAddressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests every Place field rather than a chosen subset, so the returned place
                // carries all the details the address checks read.
                Intent intent = new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.OVERLAY, Arrays.asList(Place.Field.values())).build(RegistrationActivity.this);
                startActivityForResult(intent, RESULT_PLACE_AUTOCOMPLETE_INTENT);
            }
        });

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and address must be present, and the e-mail must pass EmailValidator. The
                // STIB field is not checked here because it is optional.
                if (TextUtils.isEmpty(mNameEditText.getText()) || mAddressSelected == null
                        || !EmailValidator.validate(mEmailEditText.getText().toString())) {
                    Toast.makeText(RegistrationActivity.this, R.string.registration_missing_fields, Toast.LENGTH_SHORT).show();
                } else if (NetworkChecking.isConnected(RegistrationActivity.this)) {
                    addUser();
                } else {
                    displayConnectionLostAlert();
                }
            }
        });
    }

    private void addUser() {
        // The phone number comes from the current session. With no session, the user is built with
        // a null phone number.
        UserAuthStrategy.Session session = UserAuthStrategyLocator.getUserAuthStrategy().getSession();
        final User user = UserBuilder.makeUser(mNameEditText.getText().toString(), mAddressSelected,
                mEmailEditText.getText().toString(), session != null ? session.getPhoneNumber() : null,
                mStibEditText.getText().toString());
        // Disabled so that repeated taps do not start more requests while one is running.
        // onLoadFinished enables it again whatever the answer.
        mSubmitButton.setEnabled(false);

        // initLoader calls onCreateLoader only when no loader has this id. The user captured here
        // is therefore sent only by a freshly created loader.
        getSupportLoaderManager().initLoader(ID_LOADER_ADD_USER, null, new LoaderManager.LoaderCallbacks<BaseResponse>() {
            @Override
            public Loader<BaseResponse> onCreateLoader(int id, Bundle args) {
                return new AddUserLoader(RegistrationActivity.this, user);
            }

            @Override
            public void onLoadFinished(Loader<BaseResponse> loader, BaseResponse data) {
                mSubmitButton.setEnabled(true);
                // Only code 0 counts as success. A null answer or any other code shows the failure
                // toast.
                if (data != null && data.getCode() == 0) {
                    // A new account starts with no favourite addresses and no orders, so empty
                    // lists are stored along with the user.
                    ManageUser.updateUserInfo(user, new ArrayList<Address>(), new ArrayList<Order>());
                    HomeActivity.startActivity(RegistrationActivity.this, false);
                } else {
                    Toast.makeText(RegistrationActivity.this, R.string.registration_failed, Toast.LENGTH_SHORT).show();
                }
                // Destroying the loader after each answer lets the next submit's initLoader create
                // a new loader for the user built at that time.
                destroyLoader(ID_LOADER_ADD_USER);
            }

            @Override
            public void onLoaderReset(Loader<BaseResponse> loader) {
            }
        });
    }

    /**
     * Same rules as the profile in SettingsFragment: a street needs a house number and the postal
     * code must be a number.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code, or a search that was cancelled or failed, leave the
        // current address as it is.
        if (requestCode != RESULT_PLACE_AUTOCOMPLETE_INTENT || resultCode != RESULT_OK) {
            return;
        }
        Place place = Autocomplete.getPlaceFromIntent(data);
        // Clearing the earlier choice first means any refusal below leaves no address selected, so
        // submit will refuse until a valid pick is made.
        mAddressSelected = null;
        mAddressTextView.setText("");
        // A place that AddressHelper classes as a street must carry a house number in its name, or
        // the pick is refused.
        if (AddressHelper.isStreet(place) && !AddressHelper.isHouseNumberExists(place.getName())) {
            showAddressRefused(R.string.address_no_number_title, R.string.address_no_number_message);
            return;
        }
        // The parts are read in the order street, city, postal code, country, house number,
        // matching the five-argument Address constructor.
        String[] addressParts = AddressHelper.addressDetailsFromPlace(this, place);
        // A null result is refused, and so is a postal code containing any non-digit, such as
        // "B-1000".
        if (addressParts == null || !TextUtils.isDigitsOnly(addressParts[2])) {
            showAddressRefused(R.string.popup_register_title_badAddress, R.string.popup_register_message_badAddress);
            return;
        }
        mAddressSelected = new Address(addressParts[0], addressParts[1], addressParts[2], addressParts[3], addressParts[4]);
        // Shows Address.toString, for example "Rue Haute 10, Bruxelles 1000, Belgium".
        mAddressTextView.setText(mAddressSelected.toString());
    }

    private void showAddressRefused(int title, int message) {
        // The OK button has no listener, so tapping it only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
