/*
 * Replaces Geocoder in Robolectric tests with lookups over a static list that tests fill through
 * add. A name search matches entries whose first address line contains the query, ignoring case. A
 * position search matches entries within 0.001 degree in both latitude and longitude. Both
 * searches keep the list order and cut the result to maxResults. The listener variants run the
 * same lookup and call the listener before returning, and the bounded variant does not use its
 * box.
 */
package be.jaltetec.collecto;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Geocoder for tests: looks names and positions up in a small list of Brussels addresses that a
 * test fills, since the device has no geocoding service. Use with @Config(shadows = ...).
 */
@Implements(Geocoder.class)
public class ShadowTestGeocoder {

    /**
     * Shared by every instance; entries keep the order in which they were added.
     */
    public static final List<Address> ADDRESSES = new ArrayList<>();

    /** Adds an address; a null number makes it a street without a house number. */
    public static Address add(String street, String number, String postalCode, String city, double lat, double lng) {
        Address address = new Address(Locale.getDefault());
        address.setThoroughfare(street);
        address.setSubThoroughfare(number);
        address.setPostalCode(postalCode);
        address.setLocality(city);
        address.setCountryName("Belgium");
        address.setCountryCode("BE");
        address.setLatitude(lat);
        address.setLongitude(lng);
        address.setAddressLine(0, street + (number == null ? "" : " " + number) + ", " + postalCode + " " + city + ", Belgium");
        ADDRESSES.add(address);
        return address;
    }

    @Implementation
    protected static boolean isPresent() {
        // Makes Geocoder.isPresent() answer true.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> nearest = new ArrayList<>();
        for (Address address : ADDRESSES) {
            // The box is 0.001 degree each way, about a hundred metres in latitude, so a position
            // taken from an entry finds that entry.
            if (Math.abs(address.getLatitude() - latitude) < 0.001 && Math.abs(address.getLongitude() - longitude) < 0.001) {
                nearest.add(address);
            }
        }
        // A maxResults of 0 gives an empty list; otherwise at most the first maxResults matches
        // are returned.
        return nearest.subList(0, Math.min(maxResults, nearest.size()));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address address : ADDRESSES) {
            // The query is trimmed, and both sides are lower-cased in the root locale, so a search
            // "flagey" matches a line containing "Flagey".
            if (address.getAddressLine(0).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT).trim())) {
                found.add(address);
            }
        }
        return found.subList(0, Math.min(maxResults, found.size()));
    }

    @Implementation
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
        // The listener is called on the caller's thread, before this method returns.
        listener.onGeocode(getFromLocationName(name, maxResults));
    }

    @Implementation
    protected void getFromLocationName(String name, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
                                       double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocationName(name, maxResults));
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
    }
}
