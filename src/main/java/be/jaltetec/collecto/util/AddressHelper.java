/*
 * Turns coordinates into street-level address data using the platform Geocoder, which is asked for
 * at most one match per lookup. The first two methods read that single match and return null when
 * street, city, postal code or country is missing. They differ in where the coordinates come from
 * and in the shape of the result. The other methods work on text or on Places data without any
 * lookup: one splits a comma-separated address string, one looks for a digit in a search query,
 * and one checks a Place's types.
 */
package be.jaltetec.collecto.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AddressHelper {

    /**
     * Returns street, city, postal code, country and house number, in that order. The house number
     * at index 4 may be null, because only the first four are required. If the lookup throws an
     * IOException, the list stays null and the method returns null.
     */
    @Nullable
    public static String[] addressDetailsFromPlace(Context context, Place place) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addressList = null;
        try {
            addressList = geocoder.getFromLocation(
                    place.getLatLng().latitude, place.getLatLng().longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String street = null;
        String city = null;
        String postalCode = null;
        String countryName = null;
        String houseNumber = null;

        // Only the first match is read, since the lookup asked for one result.
        if (addressList != null && !addressList.isEmpty()) {
            street = addressList.get(0).getThoroughfare();
            city = addressList.get(0).getLocality();
            // When the geocoder has no postal code, the fixed "1000" is used, so a missing postal
            // code never causes a null result here.
            if (addressList.get(0).getPostalCode() != null) {
                postalCode = addressList.get(0).getPostalCode();
            } else {
                postalCode = "1000";
            }

            countryName = addressList.get(0).getCountryName();
            houseNumber = addressList.get(0).getSubThoroughfare();
        }
        if (street != null && city != null && postalCode != null && countryName != null) {
            return new String[]{street, city, postalCode, countryName, houseNumber};
        } else {
            return null;
        }
    }

    /**
     * Blocks while the Geocoder looks up the coordinates, so it is annotated for a worker thread.
     * Unlike the method above, it takes the street from the first full address line, not the
     * thoroughfare. It also has no postal code fallback, so a match without a postal code gives
     * null.
     */
    @WorkerThread
    @Nullable
    public static be.jaltetec.collecto.model.Address fromLatLng(Context context, LatLng latLng) {

        double lat = latLng.latitude;
        double lon = latLng.longitude;

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<android.location.Address> addressList = null;
        try {
            addressList = geocoder.getFromLocation(lat, lon, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String street = null;
        String city = null;
        String postalCode = null;
        String countryName = null;

        if (addressList != null && !addressList.isEmpty()) {
            street = addressList.get(0).getAddressLine(0);
            city = addressList.get(0).getLocality();
            postalCode = addressList.get(0).getPostalCode();
            countryName = addressList.get(0).getCountryName();
        }

        if (street != null && city != null && postalCode != null && countryName != null) {
            be.jaltetec.collecto.model.Address address =
                    new be.jaltetec.collecto.model.Address(street, city, postalCode, countryName);
            // The coordinates stored are the ones passed in, not those of the geocoded match.
            address.setLongitude(lon);
            address.setLatitude(lat);
            return address;
        } else {
            return null;
        }
    }

    /**
     * Expects at least three comma-separated parts; fewer throws ArrayIndexOutOfBoundsException,
     * and parts after the third are ignored. Nothing is trimmed. For example, "Main St 5, Brussels
     * 1000, Belgium" gives street "Main St 5", city " Brussels ", postal "1000" and country "
     * Belgium".
     */
    @Nullable
    public static be.jaltetec.collecto.model.Address fromString(String loc) {

        String[] addresses = loc.split(",");

        String street = addresses[0];
        String cityPostal = addresses[1];
        String country = addresses[2];
        // The city is the text before the first digit in the middle part.
        String city = (cityPostal.split("\\d"))[0];
        // Keeps only digits and dots, so any digits inside the city name also end up in the postal
        // code.
        String postal = cityPostal.replaceAll("[^\\d.]", "");

        return new be.jaltetec.collecto.model.Address(street, city, postal, country);
    }

    /**
     * Splits on single spaces and returns true as soon as any token contains a digit. For example,
     * "Rue Neuve 12" is true and "Rue Neuve" is false. Scanning from the end does not change the
     * result.
     */
    public static boolean isHouseNumberExists(@NonNull CharSequence search) {
        String[] stringArray = search.toString().split(" ");
        for (int i = stringArray.length - 1; i >= 0; i--) {

            if (stringArray[i].matches(".*\\d+.*")) {
                return true;
            }
        }
        return false;

    }

    public static boolean isStreet(@NonNull Place place) {
        List<Place.Type> listTypes = place.getTypes();
        // A Place with no type list counts as not a street.
        if (listTypes != null) {
            for (Place.Type t : listTypes) {
                if (t == Place.Type.ROUTE || t == Place.Type.STREET_ADDRESS) {
                    return true;
                }
            }
        }
        return false;
    }

}
