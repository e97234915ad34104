/*
 * Lets a user book a ride from the CollectoStop passed in its arguments to a destination, with a
 * passenger count, an hour, a payment method and an optional promo code. onCreateView wires the
 * form, and the hour, passenger and favorite-destination dialogs report back through the three
 * listener interfaces, which fill the fields. The confirm button runs isAllFieldCompleted, then
 * doOrder builds an Order and makeLoaderCall sends it through a loader whose answer code
 * manageResponseCase handles. Favorite toggles and accepted orders push the whole profile through
 * updateUserInfo. checkPromoCode verifies the code separately and stores it in validPromoCode,
 * which doOrder reads.
 */
package be.jaltetec.collecto.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.auth.UserAuthStrategyLocator;
import be.jaltetec.collecto.model.Address;
import be.jaltetec.collecto.model.CollectoStop;
import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.model.PaymentMethod;
import be.jaltetec.collecto.model.User;
import be.jaltetec.collecto.network.loader.CheckPromoCodeLoader;
import be.jaltetec.collecto.network.loader.NewOrderLoader;
import be.jaltetec.collecto.network.loader.UpdateUserLoader;
import be.jaltetec.collecto.network.retrofit.request.UserRequest;
import be.jaltetec.collecto.network.retrofit.response.AddOrderResponse;
import be.jaltetec.collecto.network.retrofit.response.BaseResponse;
import be.jaltetec.collecto.network.retrofit.response.CheckPromoCodeResponse;
import be.jaltetec.collecto.notification.NotificationOrderStart;
import be.jaltetec.collecto.ui.activity.BaseActivity;
import be.jaltetec.collecto.ui.activity.HomeActivity;
import be.jaltetec.collecto.ui.dialogFragment.CreditCardErrorFragment;
import be.jaltetec.collecto.ui.dialogFragment.FavoriteDestinationFragmentPopup;
import be.jaltetec.collecto.ui.dialogFragment.HourPickerFragment;
import be.jaltetec.collecto.ui.dialogFragment.OrderConfirmationFragment;
import be.jaltetec.collecto.ui.dialogFragment.PassengerPickerFragment;
import be.jaltetec.collecto.util.AddressHelper;
import be.jaltetec.collecto.util.IdFactory;
import be.jaltetec.collecto.util.ManageUser;
import be.jaltetec.collecto.util.NetworkChecking;
import be.jaltetec.collecto.util.PreferenceUtils;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.text.DateFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class OrderFragment extends BaseFragment implements FavoriteDestinationFragmentPopup.OnCompleteAddressListener, HourPickerFragment.OnCompleteHourListener, PassengerPickerFragment.OnCompletePassengerListener {
    /**
     * Argument key under which newInstance stores the stop parcelable and onCreate reads it back.
     */
    private static final String TAG_COLLECTO_STOP_ARGS = "TAG_COLLECTO_STOP_ARGS";
    private static final String TAG_DESTINATION_ARGS = "TAG_DESTINATION_ARGS";
    private static final String TAG_PASSENGER_NBR_ARGS = "TAG_PASSENGER_NBR_ARGS";
    private static final String TAG_DATE_ARGS = "TAG_DATE_ARGS";

    /**
     * Tags under which the dialogs are shown on the fragment manager.
     */
    private static final String TAG_PASSENGER_DIALOG_FRAGMENT = "TAG_PASSENGER_DIALOG_FRAGMENT";
    private static final String TAG_HOUR_DIALOG_FRAGMENT = "TAG_HOUR_DIALOG_FRAGMENT";
    private static final String TAG_FAVORITE_DESTINATION_DIALOG_FRAGMENT = "TAG_FAVORITE_DESTINATION_DIALOG_FRAGMENT";
    private static final String TAG_ORDER_CONFIRMED_DIALOG_FRAGMENT = "TAG_ORDER_CONFIRMED_DIALOG_FRAGMENT";

    /**
     * Request code that onActivityResult matches to recognise the autocomplete result.
     */
    private static final int RESULT_PLACE_AUTOCOMPLETE_INTENT = 1;

    /**
     * Each loader gets its own id from IdFactory. initLoader hands back an existing loader with
     * the same id instead of creating a new one, which is why every finished load destroys its
     * loader before the next request.
     */
    private static final int ID_LOADER_NEW_ORDER = IdFactory.createId();
    private static final int ID_LOADER_UPDATE_USER_PROFILE = IdFactory.createId();
    private static final int ID_LOADER_CHECK_PROMO_CODE = IdFactory.createId();

    /**
     * Working copy of the favorites list. It is reloaded from ManageUser before each toggle,
     * changed, then written back.
     */
    private List<Address> mFavoriteAddress;
    /**
     * Kept as a field because the options menu shows this popup, which is created once per view
     * inflation.
     */
    private FavoriteDestinationFragmentPopup mFavoriteDestinationFragmentPopup;
    /**
     * Captured in onCreateView and used to show the picker, favorites and confirmation dialogs.
     */
    private FragmentManager fm;
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    @Nullable
    private Holder mHolder;
    /**
     * Address currently shown, set by the autocomplete result or the favorites popup. While it is
     * null, the star toast asks for an address and doOrder rebuilds the destination from the
     * displayed text instead.
     */
    private Address mAddressDisplayed = null;
    /**
     * Mirrors whether the star is drawn filled, and decides whether the next tap removes or adds
     * mAddressDisplayed.
     */
    private boolean isFavoriteAddressChecked = false;
    /**
     * Stop read from the arguments in onCreate and used as the pickup stop of every order built
     * here.
     */
    private CollectoStop mCollectoStopSelected;

    /**
     * Set only when the server answers code 0 for a promo check. Cleared on any edit of the field
     * and on answers 10 and 11. doOrder attaches it only to card payments.
     */
    private String validPromoCode;

    /**
     * Stores the stop in the arguments bundle so it survives fragment recreation, and onCreate
     * reads it back.
     */
    public static OrderFragment newInstance(CollectoStop collectoStop) {
        Bundle args = new Bundle();
        args.putParcelable(TAG_COLLECTO_STOP_ARGS, collectoStop);
        OrderFragment fragment = new OrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public OrderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on newInstance having set the arguments. A fragment built with the bare
        // constructor has no bundle here.
        Bundle bundle = getArguments();
        mCollectoStopSelected = bundle.getParcelable(TAG_COLLECTO_STOP_ARGS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        // Needed for onCreateOptionsMenu to be called, which adds the favorites-list entry handled
        // in onOptionsItemSelected.
        setHasOptionsMenu(true);
        mHolder = new Holder(view);

        // The toolbar title lives in the activity layout, so it is looked up there. The cancel
        // button later resets it to the app name.
        mHolder.toolBarTitle = getActivity().findViewById(R.id.toolbar_title);
        mHolder.toolBarTitle.setText(R.string.order_title);

        // Prefills the phone field from the current session only when the session holds a number.
        String phoneNumber = UserAuthStrategyLocator.getUserAuthStrategy().getSession().getPhoneNumber();
        if (phoneNumber != null) {
            mHolder.phoneNumber.setText(phoneNumber);
        }

        fm = getFragmentManager();
        // The picker dialogs are created once per view and reused. Setting their mListener fields
        // routes the results to onCompletePassenger, onCompleteHour and onCompleteAddress.
        final PassengerPickerFragment passengerPickerFragment = PassengerPickerFragment.newInstance();
        final HourPickerFragment hourPickerFragment = HourPickerFragment.newInstance();
        mFavoriteDestinationFragmentPopup = FavoriteDestinationFragmentPopup.newInstance();

        passengerPickerFragment.mListener = this;
        hourPickerFragment.mListener = this;
        mFavoriteDestinationFragmentPopup.mListener = this;

        // Opens the autocomplete overlay only when connected, asking for every Place field and
        // restricting results to Belgium. The chosen place comes back through onActivityResult
        // with RESULT_PLACE_AUTOCOMPLETE_INTENT.
        mHolder.searchAddressBtn.setOnClickListener(clickedView -> {
            if (NetworkChecking.isConnected(OrderFragment.this.getActivity())) {
                // Launch autocomplete places
                Intent intent =
                        new Autocomplete.IntentBuilder(
                                AutocompleteActivityMode.OVERLAY, Arrays.asList(Place.Field.values()))
                                .setCountry("BE")
                                .build(OrderFragment.this.getActivity());
                startActivityForResult(intent, RESULT_PLACE_AUTOCOMPLETE_INTENT);

            } else if (getActivity() != null) {
                ((BaseActivity) getActivity()).displayConnectionLostAlert();
            }

        });

        // Both branches reload the stored list, change it, save it, swap the star icon, flip
        // isFavoriteAddressChecked and push the profile to the server. List remove and add compare
        // addresses with Address.equals.
        mHolder.favoriteAddress.setOnClickListener(v -> {
            if (mAddressDisplayed != null) {
                if (isFavoriteAddressChecked) {
                    mFavoriteAddress = ManageUser.getFavoriteLocations();
                    mFavoriteAddress.remove(mAddressDisplayed);
                    ManageUser.setFavoriteLocations(mFavoriteAddress);
                    mHolder.favoriteAddress.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_undraw_ico));
                    isFavoriteAddressChecked = false;
                    updateUserInfo();
                } else {
                    mFavoriteAddress = ManageUser.getFavoriteLocations();
                    mFavoriteAddress.add(mAddressDisplayed);
                    ManageUser.setFavoriteLocations(mFavoriteAddress);
                    mHolder.favoriteAddress.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_draw_ico));
                    isFavoriteAddressChecked = true;
                    updateUserInfo();
                }
            } else {
                Toast.makeText(getActivity(), "Enter an address before adding it to favorites", Toast.LENGTH_SHORT).show();
            }
        });

        mHolder.passengerClickableZone.setOnClickListener(clickedView -> {
            // Skips show while this same dialog instance is already added and visible, so a second
            // tap does not show it twice.
            if (!passengerPickerFragment.isAdded() || !passengerPickerFragment.isVisible())
                passengerPickerFragment.show(fm, TAG_PASSENGER_DIALOG_FRAGMENT);
        });

        mHolder.hourClickableZone.setOnClickListener(clickedView -> {
            if (!hourPickerFragment.isAdded() || !hourPickerFragment.isVisible()) {
                hourPickerFragment.show(fm, TAG_HOUR_DIALOG_FRAGMENT);
            }
        });

        // The promo field is shown only while the card option is checked. The listener is
        // registered before check(R.id.card) so that this initial selection also updates the
        // container's visibility when it changes the checked button.
        mHolder.paymentMethods.setOnCheckedChangeListener((group, checkedId) ->
                mHolder.promoCodeContainer.setVisibility(checkedId == R.id.card ? View.VISIBLE : View.GONE));
        mHolder.paymentMethods.check(R.id.card);

        mHolder.promoCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit resets the colours and message to neutral and forgets the code last
                // found valid, and the confirm button is enabled only while the field is not empty.
                showPromoCodeDefaultState();
                validPromoCode = null;
                mHolder.promoCodeConfirmButton.setEnabled(!s.toString().isEmpty());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Hides the soft keyboard so the result message below the field is visible, then starts
        // the server check.
        mHolder.promoCodeConfirmButton.setOnClickListener(v -> {
            hideKeyboard(v);
            checkPromoCode(mHolder.promoCode.getText().toString());
        });

        // The order is sent only after validation passes, which also colours the first empty
        // field's label.
        mHolder.confirmButton.setOnClickListener(v -> {
            if (isAllFieldCompleted()) {
                doOrder();
            }
        });


        // Returns to the previous screen and restores the toolbar title that onCreateView
        // replaced.
        mHolder.cancelButton.setOnClickListener(v -> {
            getFragmentManager().popBackStack();
            mHolder.toolBarTitle.setText(R.string.app_name);
        });
        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the autocomplete request is handled. Any exception raised while reading or parsing
        // the place is caught and printed at the end.
        if (requestCode == RESULT_PLACE_AUTOCOMPLETE_INTENT) {
            try {
                Place place = Autocomplete.getPlaceFromIntent(data);
                // A street result without a house number is refused: the displayed text is
                // emptied, so isAllFieldCompleted will block the order until another address is
                // picked.
                if (AddressHelper.isStreet(place) && !AddressHelper.isHouseNumberExists(place.getName())) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.address_no_number_title))
                            .setMessage(getString(R.string.address_no_number_message))
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            }).show();

                    mHolder.addressSelected.setText("");
                    mHolder.addressSelected.setVisibility(View.GONE);
                    return;
                }

                // street, city, postal code, country, house number
                String[] addressDetails = AddressHelper.addressDetailsFromPlace(getActivity(), place);

                // No usable details: the displayed text is emptied and nothing else changes.
                if (addressDetails == null) {
                    Toast.makeText(getActivity(), getString(R.string.place_autocomplete_invalid_address), Toast.LENGTH_SHORT).show();
                    mHolder.addressSelected.setText("");
                    mHolder.addressSelected.setVisibility(View.GONE);
                    return;
                }

                // For example "1050" passes the check below, while "2000" or a non-numeric
                // "B-1000" shows the bad-address dialog and returns, leaving the previous
                // selection displayed.
                String postCode = addressDetails[2];
                // Only postal codes from 1000 to 1299 are accepted
                if (!isPostCodeNumeric(postCode) || Integer.valueOf(postCode) < 1000 || Integer.valueOf(postCode) > 1299) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.popup_register_title_badAddress))
                            .setMessage(getString(R.string.popup_register_message_badAddress))
                            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            }).show();
                    return;
                }
                String houseNumber = addressDetails[4];
                // A house-number range keeps its first part: "12-14" becomes "12".
                if (houseNumber != null && houseNumber.contains("-")) {
                    String[] strings = houseNumber.split("-");
                    houseNumber = strings[0];
                }
                // Null parts become empty strings, so neither the formatted text nor the Address
                // holds null.
                String street = addressDetails[0] != null ? addressDetails[0] : "";
                String city = addressDetails[1] != null ? addressDetails[1] : "";
                postCode = addressDetails[2] != null ? addressDetails[2] : "";
                String country = addressDetails[3] != null ? addressDetails[3] : "";
                houseNumber = houseNumber != null ? houseNumber : "";

                // Produces "street houseNumber, city postCode, country". With an empty house
                // number the street is followed by a double space.
                String addressFormatted = String.format(Locale.getDefault(), "%s %s, %s %s, %s",
                        street, houseNumber, city, postCode, country);

                mHolder.addressSelected.setText(addressFormatted);
                mHolder.addressSelected.setVisibility(View.VISIBLE);
                // Coordinates come from the place itself, not from the parsed text.
                mAddressDisplayed = new Address(street, city, postCode, country, houseNumber);
                mAddressDisplayed.setLatitude(place.getLatLng().latitude);
                mAddressDisplayed.setLongitude(place.getLatLng().longitude);

                // The star shows whether an equal address is already among the favorites, which
                // also sets the next toggle's direction.
                if (ManageUser.getFavoriteLocations().contains(mAddressDisplayed)) {
                    mHolder.favoriteAddress.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_draw_ico));
                    isFavoriteAddressChecked = true;
                } else {
                    mHolder.favoriteAddress.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_undraw_ico));
                    isFavoriteAddressChecked = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-digit text, so all of
     * those give false.
     */
    private boolean isPostCodeNumeric(String postCode) {
        try {
            Integer.parseInt(postCode);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void setErrorColor(final TextView textView) {
        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_textinput_error));
    }

    private void setCompletedColor(final TextView textView) {
        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorTitle));
    }

    /**
     * Checks address, then passenger count, then hour, and stops at the first empty field. Only
     * that label turns red. Labels after it keep whatever colour a previous attempt left.
     */
    private boolean isAllFieldCompleted() {

        if (TextUtils.isEmpty(mHolder.addressSelected.getText())) {
            setErrorColor(mHolder.addressLabel);
            Toast.makeText(getActivity(), "Please complete address field", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            setCompletedColor(mHolder.addressLabel);
        }

        if (TextUtils.isEmpty(mHolder.passengerPicker.getText())) {
            setErrorColor(mHolder.passengerLabel);
            Toast.makeText(getActivity(), "Please complete passenger number field", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            setCompletedColor(mHolder.passengerLabel);
        }

        if (TextUtils.isEmpty(mHolder.hour.getText())) {
            setErrorColor(mHolder.hourLabel);
            Toast.makeText(getActivity(), "Please complete hour field", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            setCompletedColor(mHolder.hourLabel);
        }

        return true;
    }

    private void doOrder() {
        // Uses the Address object when one was picked. Otherwise it parses the displayed text with
        // AddressHelper.fromString.
        Address destination = mAddressDisplayed == null ? AddressHelper.fromString(mHolder.addressSelected.getText().toString()) : mAddressDisplayed;
        // The passenger text is only written by onCompletePassenger through String.valueOf, so it
        // holds digits once validation passed.
        int passengerNbr = Integer.parseInt(mHolder.passengerPicker.getText().toString());
        String timeSelected = mHolder.hour.getText().toString();
        // Combines today's date with the chosen hour. fromStringToDate may push it to tomorrow and
        // returns null if parsing fails, which ends the order with an error toast.
        Date dateTime = fromStringToDate(getDate(), timeSelected);

        if (dateTime == null) {
            Toast.makeText(getContext(), getString(R.string.order_add_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // Accents are stripped from city, country and street before sending. When destination is
        // mAddressDisplayed, the displayed Address object itself is changed.
        destination.setCity(getStringWithoutAccent(destination.getCity()));
        destination.setCountry(getStringWithoutAccent(destination.getCountry()));
        destination.setStreet(getStringWithoutAccent(destination.getStreet()));

        // Every new order starts with the status string "PENDING".
        Order order = new Order(dateTime, destination, mCollectoStopSelected, "PENDING", passengerNbr);
        int paymentMethodId = mHolder.paymentMethods.getCheckedRadioButtonId();

        final PaymentMethod paymentMethod;
        // Any checked id other than the card button, including -1 when none is checked, is treated
        // as cash.
        if (paymentMethodId == R.id.card) {
            paymentMethod = PaymentMethod.CREDIT_CARD;
        } else {
            paymentMethod = PaymentMethod.CASH;
        }
        order.setPaymentType(paymentMethod.getWebServiceId());
        // The promo code is attached only to card payments and only after the server accepted it.
        if (paymentMethod == PaymentMethod.CREDIT_CARD && !TextUtils.isEmpty(validPromoCode)) {
            order.setPromoCode(validPromoCode);
        }
        // Without a connection, the order built above is dropped and the activity's
        // connection-lost alert is shown.
        if (NetworkChecking.isConnected(getActivity())) {
            makeLoaderCall(order);
        } else if (getActivity() != null) {
            ((BaseActivity) getActivity()).displayConnectionLostAlert();
        }
    }

    /**
     * NFD splits an accented letter into its base letter plus a combining mark, and the pattern
     * then deletes every non-ASCII character. So "café" becomes "cafe", while a character with no
     * ASCII base letter is removed entirely.
     */
    private static String getStringWithoutAccent(final String str) {
        final String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD);
        final Pattern pattern = Pattern.compile("[^\\p{ASCII}]");
        return pattern.matcher(nfdNormalizedString).replaceAll("");
    }

    private void makeLoaderCall(final Order order) {
        // Non-cancelable progress dialog, shown when the loader is created and dismissed once the
        // answer arrives.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.order_load_title));
        progressDialog.setMessage(getString(R.string.wait));
        progressDialog.setCancelable(false);

        // Because every finished load destroys this loader, each confirm tap reaches
        // onCreateLoader again with the new order. The confirm button stays disabled until the
        // answer arrives, so the same order is not sent twice.
        getLoaderManager().initLoader(ID_LOADER_NEW_ORDER, null, new LoaderManager.LoaderCallbacks<AddOrderResponse>() {

            @Override
            public Loader<AddOrderResponse> onCreateLoader(int id, Bundle args) {
                mHolder.confirmButton.setEnabled(false);
                progressDialog.show();
                // A missing house number is sent as "0". hasHouseNumber treats "0" as no number
                // when formatting favorites.
                if (order.getDestination().getHouseNumber() == null) order.getDestination().setHouseNumber("0");
                return new NewOrderLoader(getActivity(), order);
            }

            @Override
            public void onLoadFinished(Loader<AddOrderResponse> loader, AddOrderResponse data) {
                mHolder.confirmButton.setEnabled(true);
                // A null answer counts as a failed send: error toast and log, while the dialog and
                // the loader are still cleaned up below.
                if (data != null) {
                    manageResponseCase(data, order); // check if new order is correctly sent
                } else {
                    Toast.makeText(getContext(), getString(R.string.order_add_error), Toast.LENGTH_SHORT).show();
                    Log.e(String.format("%s - %s", getClass().getSimpleName(), "New order"), "Data not retrieved");
                }
                progressDialog.dismiss();
                destroyLoader(ID_LOADER_NEW_ORDER);
            }

            @Override
            public void onLoaderReset(Loader<AddOrderResponse> loader) {
            }
        });
    }

    private void checkPromoCode(String promoCode) {
        // Non-cancelable progress dialog for the promo check, dismissed as soon as any answer
        // arrives.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.wait));
        progressDialog.setCancelable(false);

        getLoaderManager().initLoader(ID_LOADER_CHECK_PROMO_CODE, null, new LoaderManager.LoaderCallbacks<CheckPromoCodeResponse>() {

            @NonNull
            @Override
            public Loader<CheckPromoCodeResponse> onCreateLoader(int id, @Nullable Bundle args) {
                progressDialog.show();
                final User user = ManageUser.getUser();
                // Sends the user's phone number with the field text as it is when the loader is
                // created.
                return new CheckPromoCodeLoader(getActivity(), user.getPhoneNumber(), mHolder.promoCode.getText().toString());
            }

            @Override
            public void onLoadFinished(@NonNull Loader<CheckPromoCodeResponse> loader, CheckPromoCodeResponse data) {
                progressDialog.dismiss();
                if (data != null) {
                    // Code 0 stores the field text as the valid code and shows the discount. Codes
                    // 11 and 10 clear it and show their error messages. Any other code, or a null
                    // answer, leaves the display untouched, but the loader is still destroyed.
                    switch (data.getCode()) {
                        case 0:
                            validPromoCode = mHolder.promoCode.getText().toString();
                            // The amount is divided by 100 for display: an amount of 250 is shown
                            // as "(-€2.50)".
                            double amount = data.getAmount();
                            mHolder.promoCodeConfirmationMessage.setText(String.format(Locale.getDefault(),
                                    "%s (-€%.2f)", getString(R.string.order_promocode_success), amount / 100.0));
                            showPromoCodeValidState();
                            break;
                        case 11:
                            validPromoCode = null;
                            mHolder.promoCodeConfirmationMessage.setText(R.string.order_promocode_error_invalid);
                            showPromoCodeErrorState();
                            break;
                        case 10:
                            validPromoCode = null;
                            mHolder.promoCodeConfirmationMessage.setText(R.string.order_promocode_error_notfound);
                            showPromoCodeErrorState();
                            break;
                    }
                }
                destroyLoader(ID_LOADER_CHECK_PROMO_CODE);
            }

            @Override
            public void onLoaderReset(@NonNull Loader<CheckPromoCodeResponse> loader) {
            }
        });
    }

    /**
     * Code 0 is the only path that records the order. Codes 4 and 3 show toasts, 8 and 9 open the
     * card error dialog on the child fragment manager with different types, and any other code
     * shows the generic error toast.
     */
    private void manageResponseCase(AddOrderResponse response, final Order order) {
        switch (response.getCode()) {
            case 0:
                // Stores the server id on the order, appends the order to ManageUser's list, then
                // pushes the updated profile so the server copy includes it.
                order.setId(response.getIdOrder());
                ManageUser.getOrders().add(order);
                updateUserInfo();
                NotificationOrderStart.makeNotification(getActivity(), order);

                // Maps the stored web-service id back to a PaymentMethod for the confirmation
                // dialog. An unmatched or empty type stays null.
                PaymentMethod paymentMethod = null;
                if (!TextUtils.isEmpty(order.getPaymentType())) {
                    if (order.getPaymentType().equals(PaymentMethod.CREDIT_CARD.getWebServiceId())) {
                        paymentMethod = PaymentMethod.CREDIT_CARD;
                    } else if (order.getPaymentType().equals(PaymentMethod.CASH.getWebServiceId())) {
                        paymentMethod = PaymentMethod.CASH;
                    }
                }

                // Resets the home activity's timer only when this fragment is hosted by
                // HomeActivity.
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).resetTimer();
                }
                displayOrderConfirmationFragment(order.getCollectoStop(), order.getDestination(), order.getPassengerNumber(), order.getDateTime(), paymentMethod);

                // Records this order as the last one and marks it unrated in preferences.
                PreferenceUtils.setIsLastOrderRated(getContext(), false);
                PreferenceUtils.setLastOrderId(getContext(), order.getId());
                break;
            case 4:
                Toast.makeText(getActivity(), getString(R.string.order_cannot_made), Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(getActivity(), getString(R.string.order_already_exists), Toast.LENGTH_SHORT).show();
                break;
            case 8:
                CreditCardErrorFragment.newInstance(CreditCardErrorFragment.Type.AUTHORIZATION_REFUSED)
                        .show(getChildFragmentManager(), "CreditCardErrorFragment");
                break;
            case 9:
                CreditCardErrorFragment.newInstance(CreditCardErrorFragment.Type.NO_CREDIT_CARD_FOUND)
                        .show(getChildFragmentManager(), "CreditCardErrorFragment");
                break;
            default:
                Toast.makeText(getActivity(), getString(R.string.order_add_error), Toast.LENGTH_SHORT).show();
                break;
        }
    }


    private void updateUserInfo() {
        // Snapshot of user, orders and favorites taken now, before the loader runs.
        final UserRequest userRequest = new UserRequest(ManageUser.getUser(), ManageUser.getOrders(), ManageUser.getFavoriteLocations());

        // restartLoader replaces any pending update with this newer snapshot. The answer is not
        // inspected, only the loader is destroyed.
        getLoaderManager().restartLoader(ID_LOADER_UPDATE_USER_PROFILE, null, new LoaderManager.LoaderCallbacks<BaseResponse>() {
            @Override
            public Loader<BaseResponse> onCreateLoader(int id, Bundle args) {
                return new UpdateUserLoader(getActivity(), userRequest);
            }

            @Override
            public void onLoadFinished(Loader<BaseResponse> loader, BaseResponse data) {
                destroyLoader(ID_LOADER_UPDATE_USER_PROFILE);
            }

            @Override
            public void onLoaderReset(Loader<BaseResponse> loader) {
            }
        });
    }

    private void displayOrderConfirmationFragment(final CollectoStop collectoStop, final Address destination, final int passengerNbr, final Date date, final PaymentMethod paymentMethod) {
        // Posting through a Handler defers showing the dialog until the current callback, here
        // onLoadFinished, has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                OrderConfirmationFragment.newInstance(collectoStop, destination, passengerNbr, date, paymentMethod)
                        .show(fm, TAG_ORDER_CONFIRMED_DIALOG_FRAGMENT);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The favorites menu entry opens the popup, whose choice arrives in onCompleteAddress.
        if (item.getItemId() == R.id.favoritesList) {
            mFavoriteDestinationFragmentPopup.show(fm, TAG_FAVORITE_DESTINATION_DIALOG_FRAGMENT);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_order, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCompleteHour(String hour) {
        // Hour text arrives from HourPickerFragment and is later joined with today's date in
        // fromStringToDate.
        mHolder.hour.setText(hour);
    }

    @Override
    public void onCompletePassenger(int val) {
        // Stores the count as text, which doOrder parses back with Integer.parseInt.
        mHolder.passengerPicker.setText(String.valueOf(val));
    }

    private String getDate() {

        // Calendar.MONTH is zero-based, hence the +1: month index 2 becomes "03". The output
        // follows the yyyy/MM/dd part of the pattern parsed in fromStringToDate.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int day = Calendar.getInstance().get(Calendar.DATE);

        return String.format(Locale.getDefault(), "%02d/%02d/%02d", year, month, day);
    }

    @Override
    public void onCompleteAddress(Address address) {
        String addressFormatted;

        if (hasHouseNumber(address)) {
            addressFormatted = String.format(Locale.getDefault(), "%s %s", address.getStreet(), address.getHouseNumber());
        } else {
            addressFormatted = address.getStreet();
        }
        addressFormatted = String.format(Locale.getDefault(), "%s, %s %s, %s", addressFormatted, address.getCity(), address.getPostalCode(), address.getCountry());

        mHolder.addressSelected.setText(addressFormatted);
        mHolder.addressSelected.setVisibility(View.VISIBLE);
        mAddressDisplayed = address;

        if (ManageUser.getFavoriteLocations().contains(mAddressDisplayed)) {
            mHolder.favoriteAddress.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_draw_ico));
            isFavoriteAddressChecked = true;
        } else {
            mHolder.favoriteAddress.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_undraw_ico));
            isFavoriteAddressChecked = false;
        }
    }

    @Nullable
    private Date fromStringToDate(String date, String time) {
        String strDate = String.format("%s %s", date, time);
        DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        Date dateBD = null;
        try {
            dateBD = sdf.parse(strDate);
            Calendar calendarDate = Calendar.getInstance();
            Calendar calendarDateBD = Calendar.getInstance();
            calendarDateBD.setTime(dateBD);
            setDate(calendarDate, calendarDateBD, dateBD);
        } catch (ParseException ignored) {
        }
        return dateBD;
    }

    private boolean hasHouseNumber(Address address) {
        // "0" is the placeholder makeLoaderCall writes for a missing number, so it counts as no
        // number here.
        return address.getHouseNumber() != null && !address.getHouseNumber().equals("0");
    }

    // Moves the selected time to the next day when its hour is earlier than the current hour
    private void setDate(Calendar calendarDate, Calendar calendarDateBD, Date dateBD) {

        // Only hours are compared, not minutes. At 22:xx a picked "08:15" has 8 < 22, so the day
        // becomes day + 1, and the lenient default Calendar rolls day 31 + 1 into the next month.
        // Picking 14:10 at 14:50 keeps today.
        int year = calendarDateBD.get(Calendar.YEAR);
        int month = calendarDateBD.get(Calendar.MONTH);
        int day = calendarDateBD.get(Calendar.DAY_OF_MONTH);

        int hoursCurrentTime = calendarDate.get(Calendar.HOUR_OF_DAY);
        int hoursSelectedTime = calendarDateBD.get(Calendar.HOUR_OF_DAY);

        calendarDateBD.set(year, month, (hoursSelectedTime < hoursCurrentTime) ? (day + 1) : day);
        // Writes the adjusted time back into the Date instance that fromStringToDate returns.
        dateBD.setTime(calendarDateBD.getTimeInMillis());
    }

    /**
     * Neutral state used on every edit: the message is cleared, the text is black and the
     * underline is tinted with the primary colour.
     */
    private void showPromoCodeDefaultState() {
        final int textColor = ContextCompat.getColor(getActivity(), android.R.color.black);
        final int primaryColor = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
        mHolder.promoCodeConfirmationMessage.setText(null);
        mHolder.promoCode.setTextColor(textColor);
        final ColorStateList colorStateList = ColorStateList.valueOf(primaryColor);
        ViewCompat.setBackgroundTintList(mHolder.promoCode, colorStateList);
    }

    /**
     * Valid state colours the field text, its underline and the result message with the primary
     * colour.
     */
    private void showPromoCodeValidState() {
        final int primaryColor = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
        mHolder.promoCode.setTextColor(primaryColor);
        mHolder.promoCodeConfirmationMessage.setTextColor(primaryColor);
        final ColorStateList colorStateList = ColorStateList.valueOf(primaryColor);
        ViewCompat.setBackgroundTintList(mHolder.promoCode, colorStateList);
    }

    /**
     * Error state uses the error colour for the field text, its underline and the message.
     */
    private void showPromoCodeErrorState() {
        final int errorColor = ContextCompat.getColor(getActivity(), R.color.color_textinput_error);
        mHolder.promoCode.setTextColor(errorColor);
        mHolder.promoCodeConfirmationMessage.setTextColor(errorColor);
        final ColorStateList colorStateList = ColorStateList.valueOf(errorColor);
        ViewCompat.setBackgroundTintList(mHolder.promoCode, colorStateList);
    }

    private void hideKeyboard(View view) {
        // The window token of the clicked view identifies the window whose soft keyboard is
        // hidden.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onDestroyView() {
        // Drops the view references when the view is destroyed. onCreateView builds a new Holder
        // on the next inflation.
        mHolder = null;
        super.onDestroyView();
    }

    /**
     * Looks up every form view once per inflation. toolBarTitle is filled separately from the
     * activity layout in onCreateView.
     */
    private static class Holder {

        public Holder(final View view) {
            addressSelected = view.findViewById(R.id.address_selected);
            addressLabel = view.findViewById(R.id.address_register_text_view);
            searchAddressBtn = view.findViewById(R.id.place_autocomplete_button);
            favoriteAddress = view.findViewById(R.id.favoriteAddress);
            passengerLabel = view.findViewById(R.id.number_passenger_order_text_view);
            passengerPicker = view.findViewById(R.id.passenger_picker_editText);
            phoneNumber = view.findViewById(R.id.phone_number_order);
            hourLabel = view.findViewById(R.id.time_order_text_view);
            hour = view.findViewById(R.id.time_order);
            passengerClickableZone = view.findViewById(R.id.passengerClickable);
            hourClickableZone = view.findViewById(R.id.hourClickable);
            paymentMethods = view.findViewById(R.id.payment_methods);
            promoCodeContainer = view.findViewById(R.id.promo_code_container);
            promoCode = view.findViewById(R.id.promo_code);
            promoCodeConfirmButton = view.findViewById(R.id.promo_code_confirm_button);
            promoCodeConfirmationMessage = view.findViewById(R.id.promo_code_confirmation_message);
            confirmButton = view.findViewById(R.id.buttonConfirmOrder);
            cancelButton = view.findViewById(R.id.buttonCancelOrder);
        }

        private TextView addressSelected, addressLabel;
        private LinearLayout searchAddressBtn;
        private ImageView favoriteAddress;
        private TextView passengerLabel, passengerPicker, phoneNumber, hourLabel, hour;
        private RelativeLayout passengerClickableZone;
        private LinearLayout hourClickableZone;
        private RadioGroup paymentMethods;
        private View promoCodeContainer;
        private EditText promoCode;
        private View promoCodeConfirmButton;
        private TextView promoCodeConfirmationMessage;
        private Button confirmButton, cancelButton;
        private TextView toolBarTitle;
    }

}
