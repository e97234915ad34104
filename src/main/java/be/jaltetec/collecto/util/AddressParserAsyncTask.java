package be.jaltetec.collecto.util;

import android.content.Context;
import android.location.Geocoder;
import android.os.AsyncTask;

import be.jaltetec.collecto.model.Address;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Given (Context, Address), finds the address's position: its own coordinates when it has them,
 * else the Geocoder's for its text. The result is null when none is found.
 */
public class AddressParserAsyncTask extends AsyncTask<Object, Void, LatLng> {

    @Override
    protected LatLng doInBackground(Object... params) {
        Context context = (Context) params[0];
        Address address = (Address) params[1];
        if (context == null || address == null) {
            return null;
        }
        if (address.getLatitude() != null && address.getLongitude() != null) {
            return new LatLng(address.getLatitude(), address.getLongitude());
        }
        try {
            List<android.location.Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocationName(address.toString(), 1);
            if (found != null && !found.isEmpty()) {
                return new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
