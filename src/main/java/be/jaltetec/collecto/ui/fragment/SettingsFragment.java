/*
 * Shows the settings menu and, for a logged-in user, a form to edit name, address, email and
 * stibNumber, then sends the changes to the server. onCreateView reads the user from ManageUser,
 * binds the views through Holder, prefills the form and wires every click handler, while
 * changeVisibility switches between the menu rows and the edit form. An address arrives from the
 * Places autocomplete screen through onActivityResult, which sets mAddressSelected. Saving runs
 * isAllFieldCompleted, makeUser and updateProfile, whose loader result either reopens HomeActivity
 * or shows an error; a language choice restarts HomeActivity through onComplete.
 */
package be.jaltetec.collecto.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.builder.UserBuilder;
import be.jaltetec.collecto.model.Address;
import be.jaltetec.collecto.model.User;
import be.jaltetec.collecto.network.loader.UpdateUserLoader;
import be.jaltetec.collecto.network.retrofit.request.UserRequest;
import be.jaltetec.collecto.network.retrofit.response.BaseResponse;
import be.jaltetec.collecto.ui.activity.BaseActivity;
import be.jaltetec.collecto.ui.activity.HomeActivity;
import be.jaltetec.collecto.ui.dialogFragment.LanguagePickerFragment;
import be.jaltetec.collecto.ui.dialogFragment.LogInRequirementFragment;
import be.jaltetec.collecto.util.AddressHelper;
import be.jaltetec.collecto.util.EmailValidator;
import be.jaltetec.collecto.util.IdFactory;
import be.jaltetec.collecto.util.LocaleHelper;
import be.jaltetec.collecto.util.ManageUser;
import be.jaltetec.collecto.util.NetworkChecking;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.Arrays;

/**
 * Implements the language picker's listener so that a choice made in the picker dialog can reach
 * onComplete.
 */
public class SettingsFragment extends BaseFragment
        implements LanguagePickerFragment.OnCompleteListener {

    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String TAG_IS_EXPLORER_MODE = "TAG_IS_EXPLORER_MODE";

    /**
     * Locale codes compared with LocaleHelper.getLocale in the terms handler; any other code keeps
     * the English terms page.
     */
    private static final String FRENCH = "fr";
    private static final String DUTCH = "nl";
    private static final String FRENCH_TERMS = "https://company.example/conditions-generales-de-vente/";
    private static final String DUTCH_TERMS = "https://company.example/nl/algemene-voorwaarden/";
    private static final String ENGLISH_TERMS = "https://company.example/en/terms-and-conditions/";

    /**
     * Request code that onActivityResult matches to recognise the result of the Places
     * autocomplete screen.
     */
    private static final int RESULT_PLACE_AUTOCOMPLETE_INTENT = 1;

    /**
     * Tags under which the two dialogs are added to the child fragment manager.
     */
    private static final String TAG_DIALOG_FRAG_LANGUAGE_PICKER = "TAG_DIALOG_FRAG_LANGUAGE_PICKER";
    private static final String TAG_DIALOG_LOG_IN_REQUIREMENT = "TAG_DIALOG_LOG_IN_REQUIREMENT";

    /**
     * Loader id taken once from IdFactory when the class loads, and used for both initLoader and
     * destroyLoader so that each save is tied to the same loader slot.
     */
    private static final int ID_LOADER_UPDATE_USER = IdFactory.createId();

    /**
     * Forwarded to HomeActivity when the screen is restarted after a language change.
     */
    private boolean mIsExplorerMode;
    /**
     * Snapshot from ManageUser taken in onCreateView; null means nobody is logged in, and then the
     * edit form cannot be opened.
     */
    private User mCurrentUser;
    /**
     * Address that makeUser saves; fillField seeds it from the stored user, and afterwards only an
     * accepted autocomplete result replaces it.
     */
    private Address mAddressSelected;
    /**
     * Null from onDestroyView until the next onCreateView.
     */
    @Nullable
    private Holder mHolder;

    /**
     * The flag goes into the arguments so that it is still there when the system re-creates the
     * fragment.
     */
    public static SettingsFragment newInstance(boolean isExplorerMode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(TAG_IS_EXPLORER_MODE, isExplorerMode);

        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects arguments to exist, so the fragment must be created through newInstance.
        mIsExplorerMode = getArguments().getBoolean(TAG_IS_EXPLORER_MODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // The user is read again each time the view is built, so a login made elsewhere shows up
        // on the next view creation.
        mCurrentUser = ManageUser.getUser();
        mHolder = new Holder(view);

        // Tints the left compound drawable (index 0) of the contact row; SRC_ATOP keeps the
        // drawable's own shape and alpha and replaces only its colour.
        mHolder.contactLayout.getCompoundDrawables()[0].setColorFilter(
                getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

        // The toolbar title lives in the host activity's layout, so it is looked up there and not
        // in the fragment's view.
        mHolder.toolBarTitle = getActivity().findViewById(R.id.toolbar_title);
        mHolder.toolBarTitle.setText(getString(R.string.settings_title));

        // Prefills the form so it already holds the stored values when it is first shown.
        fillField();

        mHolder.placeAutocomplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Build intent that displays the Places search UI.
                Intent intent = new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.OVERLAY, Arrays.asList(Place.Field.values())).build(getActivity());

                startActivityForResult(intent, RESULT_PLACE_AUTOCOMPLETE_INTENT);
            }
        });

        mHolder.languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the capitalised display name of the current locale, built by
                // getCurrentLanguage, into the picker.
                LanguagePickerFragment languagePickerFragment = LanguagePickerFragment.newInstance(getCurrentLanguage());
                languagePickerFragment.show(getChildFragmentManager(), TAG_DIALOG_FRAG_LANGUAGE_PICKER);
            }
        });

        mHolder.displayEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing is open only to a logged-in user; fillField runs again on every opening,
                // so edits left unsaved after Cancel are replaced by the stored values.
                if (mCurrentUser != null) {
                    changeVisibility(true);
                    fillField();
                } else {
                    LogInRequirementFragment.newInstance()
                            .show(getChildFragmentManager(), TAG_DIALOG_LOG_IN_REQUIREMENT);
                }
            }
        });

        mHolder.contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a chooser of email apps addressed to the contact address from resources.
                startActivity(createEmailIntent(getContext()));
            }
        });

        mHolder.termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // English is the fallback; for example a locale code of "nl" selects the Dutch
                // page, while "de" keeps the English one.
                String termsUrl = ENGLISH_TERMS;

                switch (LocaleHelper.getLocale(getContext())) {
                    case FRENCH:
                        termsUrl = FRENCH_TERMS;
                        break;

                    case DUTCH:
                        termsUrl = DUTCH_TERMS;
                        break;

                    default:
                }

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(termsUrl)));
            }
        });

        mHolder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAllFieldCompleted()) {
                    // Disabled before the request to block repeat taps; the offline path and the
                    // failure paths in onLoadFinished and manageResponseCase enable it again.
                    mHolder.saveButton.setEnabled(false);
                    // Turns the validated form into a User merged with the stored profile.
                    User user = makeUser();

                    updateProfile(user);
                } else {
                    // Validation failed; the titles of the invalid fields have already been
                    // coloured by isAllFieldCompleted.
                    mHolder.saveButton.setEnabled(true);
                }
            }
        });

        mHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the form; the typed values stay until fillField refills them when the
                // form is next opened.
                changeVisibility(false);
            }
        });

        return view;
    }

    /**
     * Public so the host can bring the screen back to the menu view from outside.
     */
    public void reinitializeSettingsView(){
        changeVisibility(false);
    }

    /**
     * The address is taken from mAddressSelected, not from the text view, so it is the last
     * accepted autocomplete result or the stored address; UserBuilder.updateUserProfile applies
     * the four values to the current ManageUser user.
     */
    private User makeUser() {
        String name = mHolder.nameEditText.getText().toString();
        Address address = mAddressSelected;
        String email = mHolder.emailEditText.getText().toString();
        String stibNumber = mHolder.stibNumberEditText.getText().toString();

        return UserBuilder.updateUserProfile(ManageUser.getUser(), name, address, email, stibNumber);
    }

    /**
     * The progress dialog is only built here and is shown in onCreateLoader; it cannot be
     * cancelled, so it stays up until onLoadFinished dismisses it. When offline, the save button
     * is enabled again and the host, cast to BaseActivity, shows its connection alert.
     */
    private void updateProfile(User user) {
        if (user != null) {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(R.string.profile_update_title);
            progressDialog.setMessage(getString(R.string.wait));
            progressDialog.setCancelable(false);

            if (NetworkChecking.isConnected(getActivity())) {
                mHolder.saveButton.setEnabled(false);
                makeLoaderCall(progressDialog, user);
            } else {
                mHolder.saveButton.setEnabled(true);
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).displayConnectionLostAlert();
                }
            }
        }
    }

    /**
     * initLoader calls onCreateLoader only when no loader with this id exists yet; the
     * destroyLoader call after every result frees the id so that the next save builds a fresh
     * UpdateUserLoader with the new user.
     */
    private void makeLoaderCall(final ProgressDialog progressDialog, final User user) {
        getLoaderManager().initLoader(ID_LOADER_UPDATE_USER, null, new LoaderManager.LoaderCallbacks<BaseResponse>() {
            @Override
            public Loader<BaseResponse> onCreateLoader(int id, Bundle args) {
                progressDialog.show();
                // The request carries the current orders and favorite locations from ManageUser
                // along with the updated user.
                final UserRequest userRequest = new UserRequest(user, ManageUser.getOrders(), ManageUser.getFavoriteLocations());
                return new UpdateUserLoader(getActivity(), userRequest);
            }

            @Override
            public void onLoadFinished(Loader<BaseResponse> loader, BaseResponse baseResponse) {
                // Dismissed before the result is handled, so the dialog also closes on a null
                // response.
                progressDialog.dismiss();
                if (baseResponse != null) {
                    manageResponseCase(baseResponse);
                } else {
                    mHolder.saveButton.setEnabled(true);
                    Toast.makeText(getActivity(), getString(R.string.update_profile_error), Toast.LENGTH_SHORT).show();
                    Log.e(String.format("%s - %s", getClass().getSimpleName(), "Update User"), "Data not retrieved");
                }
                // Runs after both the success and the failure branch, so the loader never outlives
                // one request.
                destroyLoader(ID_LOADER_UPDATE_USER);
            }

            @Override
            public void onLoaderReset(Loader<BaseResponse> loader) {

            }
        });
    }

    /**
     * Code 0 means success and opens HomeActivity with explorer mode off; any other code, 1
     * included, re-enables save, shows the error toast and logs the code.
     */
    private void manageResponseCase(BaseResponse baseResponse) {
        switch (baseResponse.getCode()) {
            case 0:
                HomeActivity.startActivity(getContext(), false);
                break;

            case 1:
                mHolder.saveButton.setEnabled(true);
                Toast.makeText(getActivity(), getString(R.string.update_profile_error), Toast.LENGTH_SHORT).show();
                Log.e(getClass().getSimpleName() + "Response code error", String.valueOf(baseResponse.getCode()));
                break;

            default:
                mHolder.saveButton.setEnabled(true);
                Toast.makeText(getActivity(), getString(R.string.update_profile_error), Toast.LENGTH_SHORT).show();
                Log.e(getClass().getSimpleName() + "Response code error", String.valueOf(baseResponse.getCode()));
        }
    }

    @Override
    public void onComplete(String language) {
        updateView();
    }

    /**
     * Checks name, then address, then email, and stops at the first failure. For example, an empty
     * name turns the name title red, focuses that field and leaves the address and email titles in
     * their earlier colour. stibNumber is never checked, so it may stay empty. The address check
     * reads the text view, which a rejected autocomplete result clears.
     */
    private boolean isAllFieldCompleted() {
        if (TextUtils.isEmpty(mHolder.nameEditText.getText())) {
            setErrorColor(mHolder.nameTitle);
            mHolder.nameEditText.requestFocus();
            return false;
        } else {
            setCompletedColor(mHolder.nameTitle);

            if (TextUtils.isEmpty(mHolder.addressSelectedTextView.getText())) {
                setErrorColor(mHolder.addressTitle);
                return false;
            } else {
                setCompletedColor(mHolder.addressTitle);

                if (TextUtils.isEmpty(mHolder.emailEditText.getText()) || !isEmailValid(mHolder.emailEditText.getText().toString())) {
                    setErrorColor(mHolder.emailTitle);
                    mHolder.emailEditText.requestFocus();
                    return false;
                } else {
                    setCompletedColor(mHolder.emailTitle);

                    return true;
                }
            }
        }
    }

    private boolean isEmailValid(String email) {
        return EmailValidator.validate(email);
    }

    private void setErrorColor(TextView textView) {
        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_textinput_error));
    }

    private void setCompletedColor(TextView textView) {
        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorTitle));
    }

    /**
     * Does nothing when no user is logged in. stibNumber is set only when it is not null, so the
     * field keeps any text it already holds. mAddressSelected is reset to the stored address,
     * which drops any address picked but not saved.
     */
    private void fillField() {
        if (mCurrentUser != null) {
            mHolder.nameEditText.setText(mCurrentUser.getName());
            // Expects every logged-in user to have an address, since toString is called on it
            // directly.
            mHolder.addressSelectedTextView.setText(mCurrentUser.getAddress().toString());
            mHolder.emailEditText.setText(mCurrentUser.getEmail());

            if (mCurrentUser.getStibNumber() != null) {
                mHolder.stibNumberEditText.setText(mCurrentUser.getStibNumber());
            }

            mAddressSelected = mCurrentUser.getAddress();
        }
    }

    /**
     * true hides the language, edit-profile, contact and terms rows with their separators and
     * shows the form with its Save/Cancel bar; false does the reverse.
     */
    private void changeVisibility(boolean display) {
        if (display) {
            mHolder.languageLayout.setVisibility(View.GONE);
            mHolder.languageButtonSeparator.setVisibility(View.GONE);
            mHolder.displayEditProfile.setVisibility(View.GONE);
            mHolder.editProfileButtonSeparator.setVisibility(View.GONE);
            mHolder.contactLayout.setVisibility(View.GONE);
            mHolder.termsLayout.setVisibility(View.GONE);
            mHolder.contactButtonSeparator.setVisibility(View.GONE);
            mHolder.termsButtonSeparator.setVisibility(View.GONE);
            mHolder.editProfileLayout.setVisibility(View.VISIBLE);
            mHolder.bottomButtonLayout.setVisibility(View.VISIBLE);
        } else {
            mHolder.editProfileLayout.setVisibility(View.GONE);
            mHolder.bottomButtonLayout.setVisibility(View.GONE);
            mHolder.languageLayout.setVisibility(View.VISIBLE);
            mHolder.languageButtonSeparator.setVisibility(View.VISIBLE);
            mHolder.contactLayout.setVisibility(View.VISIBLE);
            mHolder.termsLayout.setVisibility(View.VISIBLE);
            mHolder.contactButtonSeparator.setVisibility(View.VISIBLE);
            mHolder.termsButtonSeparator.setVisibility(View.VISIBLE);
            mHolder.displayEditProfile.setVisibility(View.VISIBLE);
            mHolder.editProfileButtonSeparator.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Capitalises the first letter and lowercases the rest; for example "english" or "ENGLISH"
     * becomes "English".
     */
    private String getCurrentLanguage() {
        String displayLanguage = getResources().getConfiguration().locale.getDisplayLanguage();

        return displayLanguage.substring(0, 1).toUpperCase() + displayLanguage.substring(1).toLowerCase();
    }

    /**
     * Finishes the current activity before starting HomeActivity, so a fresh home screen replaces
     * this one.
     */
    private void updateView() {
        getActivity().finish();
        HomeActivity.startActivity(getContext(), mIsExplorerMode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed searches, and other request codes, are ignored and leave the current
        // address as it is.
        if (requestCode == RESULT_PLACE_AUTOCOMPLETE_INTENT && resultCode == Activity.RESULT_OK) {
            final Place place = Autocomplete.getPlaceFromIntent(data);

            if (place != null) {
                // A street result without a house number is refused: the dialog explains why, and
                // the address text is cleared and hidden, so isAllFieldCompleted fails until
                // another place is picked.
                if (AddressHelper.isStreet(place) && !AddressHelper.isHouseNumberExists(place.getName())) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.address_no_number_title))
                            .setMessage(getString(R.string.address_no_number_message))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();

                    mHolder.addressSelectedTextView.setText("");
                    mHolder.addressSelectedTextView.setVisibility(View.GONE);
                } else {
                    // Parts as used below: with {"A", "B", "1000", "C", null} the text is "A, B
                    // 1000, C"; with "D" at index 4 it becomes "A D, B 1000, C". The same five
                    // values, in order, build the Address.
                    final String[] addressParts = AddressHelper.addressDetailsFromPlace(getActivity(), place);

                    // Null means the helper could not split the place into parts: a toast is shown
                    // and the address text is cleared.
                    if (addressParts == null) {
                        Toast.makeText(getActivity(), getString(R.string.place_autocomplete_invalid_address), Toast.LENGTH_SHORT).show();

                        mHolder.addressSelectedTextView.setText("");
                        mHolder.addressSelectedTextView.setVisibility(View.GONE);
                    } else {
                        // Index 2 must parse as an int; otherwise the bad-address dialog appears
                        // and the text and mAddressSelected are left unchanged.
                        if (isPostCodeNumeric(addressParts[2])) {
                            String box = addressParts[4] == null ? "" : " " + addressParts[4];
                            String addressStreetNumber = addressParts[0] + box;
                            String addressPostCodeTown = addressParts[1] + " " + addressParts[2];
                            String address = addressStreetNumber + ", " + addressPostCodeTown + ", " + addressParts[3];

                            mHolder.addressSelectedTextView.setText(address);
                            mHolder.addressSelectedTextView.setVisibility(View.VISIBLE);

                            mAddressSelected = new Address(addressParts[0], addressParts[1], addressParts[2], addressParts[3], addressParts[4]);
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.popup_register_title_badAddress)
                                    .setMessage(R.string.popup_register_message_badAddress)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Integer.parseInt accepts an optional sign and digits only, and throws NumberFormatException
     * for null, empty, spaced or out-of-range text; for example "1000" gives true, while "B-1000"
     * and " 1000" give false.
     */
    private boolean isPostCodeNumeric(String postCode) {
        try {
            Integer.parseInt(postCode);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * ACTION_SEND with the message/rfc822 type limits the targets to email apps; wrapping it in
     * createChooser lets the user pick one each time. The recipient comes from this fragment's
     * resources and the chooser title from the context argument.
     */
    public Intent createEmailIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.label_email)});
        intent.setType("message/rfc822");

        return Intent.createChooser(intent, context.getString(R.string.email_chooser));
    }

    @Override
    public void onDestroyView() {
        // Drops the view references when the view is torn down; the handlers above use mHolder
        // without null checks, so they rely on running only while a view exists.
        mHolder = null;

        super.onDestroyView();
    }

    /**
     * View references from fragment_settings; toolBarTitle is set separately in onCreateView
     * because it sits in the activity's layout.
     */
    public class Holder {
        TextView toolBarTitle;

        Button languageLayout;
        Button contactLayout;
        Button termsLayout;
        Button displayEditProfile;
        View languageButtonSeparator;
        View contactButtonSeparator;
        View termsButtonSeparator;

        //Different layout (update profile)
        LinearLayout editProfileLayout;
        View editProfileButtonSeparator;
        LinearLayout bottomButtonLayout;

        LinearLayout placeAutocomplete;

        TextView nameTitle;
        TextView addressTitle;
        TextView emailTitle;
        TextView stibNumberTitle;

        EditText nameEditText;
        TextView addressSelectedTextView;
        EditText emailEditText;
        EditText stibNumberEditText;

        Button saveButton;
        Button cancelButton;

        /**
         * Looks up every widget in the inflated view once, so the rest of the fragment uses the
         * fields and makes no further findViewById calls.
         */
        public Holder(View view) {
            languageLayout = view.findViewById(R.id.language_layout);
            contactLayout = view.findViewById(R.id.contact_layout);
            termsLayout = view.findViewById(R.id.terms_layout);
            displayEditProfile = view.findViewById(R.id.displayProfileLayout);
            languageButtonSeparator = view.findViewById(R.id.language_separator);
            contactButtonSeparator = view.findViewById(R.id.contact_separator);
            termsButtonSeparator = view.findViewById(R.id.terms_separator);
            editProfileLayout = view.findViewById(R.id.layout_edit_profile);
            editProfileButtonSeparator = view.findViewById(R.id.profile_separator);
            bottomButtonLayout = view.findViewById(R.id.buttonLayout);
            placeAutocomplete = view.findViewById(R.id.place_autocomplete_button);

            nameTitle = view.findViewById(R.id.name_update_text_view);
            addressTitle = view.findViewById(R.id.address_update_text_view);
            emailTitle = view.findViewById(R.id.mail_update_text_view);
            stibNumberTitle = view.findViewById(R.id.stib_number_update_text_view);

            nameEditText = view.findViewById(R.id.name);
            addressSelectedTextView = view.findViewById(R.id.address_selected);
            emailEditText = view.findViewById(R.id.mail);
            stibNumberEditText = view.findViewById(R.id.stib_number);

            saveButton = view.findViewById(R.id.buttonSaveSettings);
            cancelButton = view.findViewById(R.id.buttonCancel);
        }
    }
}
