/*
 * Supplies the contents of a Google Maps marker info window. Each time a window is shown, it
 * inflates a fresh layout, tells the optional listener, and fills the text with the address looked
 * up from the marker's position. Because getInfoWindow returns null, the map keeps its default
 * window frame and puts the view from getInfoContents inside it.
 */
package be.jaltetec.collecto.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.model.Address;
import be.jaltetec.collecto.util.AddressHelper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Adapter to display the content of info window, by setting the address of the marker's position
 */
public class InfoWindowAdapterConcrete implements GoogleMap.InfoWindowAdapter {
    //*******************************************************************************************
    // ATTRIBUTES
    //*******************************************************************************************
    private Context mContext;
    public InfoWindowShowListener mListener;

    //*******************************************************************************************
    // CONSTRUCTOR
    //*******************************************************************************************
    public InfoWindowAdapterConcrete(Context context, InfoWindowShowListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The context must be an Activity, since its inflater is used. A null root is passed
        // because the window has no parent view.
        View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.window_info, null);
        if (mListener != null) {
            mListener.onInfoWindowShow();
        }

        String strAddress;
        Address address;

        // Copies the marker position into a new LatLng for the address lookup.
        LatLng latLng = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);

        // display address name according to latlng
        address = AddressHelper.fromLatLng(mContext, latLng);

        // When no address is found, the layout's own text stays in place.
        if (address != null) {
            strAddress = address.toString();
            TextView addressView = view.findViewById(R.id.collectoAddress);
            addressView.setText(strAddress);
        }

        return view;
    }

    /**
     * Lets the owner react each time an info window's contents are built.
     */
    public interface InfoWindowShowListener {
        void onInfoWindowShow();
    }
}
