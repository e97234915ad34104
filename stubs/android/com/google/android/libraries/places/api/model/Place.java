// Stand-in for the Places SDK's Place: a place found by the autocomplete screen (from a geocoded address), sent back in its result Intent.
package com.google.android.libraries.places.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Built through this public constructor, whereas the Places SDK's Place is abstract and is made
 * with Place.builder().
 */
public final class Place implements Parcelable {

    /** The fields a caller may ask the autocomplete screen to fill. */
    public enum Field {
        /**
         * Only three fields and two types exist here, while the SDK's Place.Field and Place.Type
         * have many more values.
         */
        NAME, LAT_LNG, TYPES
    }

    public enum Type {
        STREET_ADDRESS, ROUTE
    }

    private final String mName;
    private final LatLng mLatLng;
    private final List<Type> mTypes;

    /** Made by the autocomplete screen; a field not asked for is null. */
    public Place(String name, LatLng latLng, List<Type> types) {
        mName = name;
        mLatLng = latLng;
        mTypes = types != null ? Collections.unmodifiableList(new ArrayList<>(types)) : null;
    }

    public String getName() {
        return mName;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    public List<Type> getTypes() {
        return mTypes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeInt(mLatLng != null ? 1 : 0);
        if (mLatLng != null) {
            dest.writeDouble(mLatLng.latitude);
            dest.writeDouble(mLatLng.longitude);
        }
        dest.writeInt(mTypes != null ? mTypes.size() : -1);
        if (mTypes != null) {
            for (Type type : mTypes) {
                dest.writeString(type.name());
            }
        }
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            String name = in.readString();
            LatLng latLng = in.readInt() == 1 ? new LatLng(in.readDouble(), in.readDouble()) : null;
            int count = in.readInt();
            List<Type> types = null;
            if (count >= 0) {
                types = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    types.add(Type.valueOf(in.readString()));
                }
            }
            return new Place(name, latLng, types);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    @Override
    public String toString() {
        return "Place{name=" + mName + ", latLng=" + mLatLng + ", types=" + mTypes + "}";
    }
}
