/*
 * Shows favourite addresses as rows of street with house number, postcode and city, and highlights
 * at most one row, chosen by position. The selected position is stored in the adapter and read
 * only while getView builds rows. setSelectedItemPosition just stores it, so the list must be
 * redrawn before the highlight moves. getView picks one of two styling helpers, which set the
 * icon, the text colour and the selected flag on every view of the row.
 */
package be.jaltetec.collecto.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.model.Address;

import java.util.List;

/**
 * Adapter intermediary to store and adapt the Favorite Destination List to the UI
 */
public class FavoriteDestinationsAdapter
        extends BaseAdapter {
    //*******************************************************************************************
    // ATTRIBUTES
    //*******************************************************************************************
    private final Context mContext;
    /**
     * Holds the caller's list itself, assigned directly, so entries the caller changes show up at
     * the next redraw.
     */
    private final List<Address> mFavoriteDestinationList;
    /**
     * -1 means no row is selected, since no position passed to getView is negative.
     */
    private int mItemSelectedPosition = -1;

    public FavoriteDestinationsAdapter(Context context, List<Address> list) {
        mContext = context;
        mFavoriteDestinationList = list;
    }

    @Override
    public int getCount() {
        return mFavoriteDestinationList.size();
    }

    @Override
    public Object getItem(int i) {
        return mFavoriteDestinationList.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.favorite_destination_item, parent, false);
        }
        Holder holder = new Holder(convertView);
        if (!mFavoriteDestinationList.isEmpty()) {
            Address address = mFavoriteDestinationList.get(position);
            String format = "%s %s";
            // A missing house number or "0" is treated as absent. "Rue Haute" with "12" gives "Rue
            // Haute 12"; with "0" it gives only "Rue Haute", because String.format ignores the
            // unused second argument.
            if ((address.getHouseNumber() == null) || (address.getHouseNumber().equals("0"))) {
                format = "%s";
            }
            String streetAndHouse = String.format(format, address.getStreet(), address.getHouseNumber());
            // Text is filled only when the layout has all three text views.
            if ((holder.streetTV != null) && (holder.postCodeTV != null) && (holder.cityTV != null)) {
                holder.streetTV.setText(streetAndHouse);
                holder.postCodeTV.setText(mFavoriteDestinationList.get(position).getPostalCode());
                holder.cityTV.setText(mFavoriteDestinationList.get(position).getCity());
            }
        }
        // Styling runs for every row, recycled ones included, so a view that was highlighted for
        // another position is reset here.
        if (mItemSelectedPosition == position) {
            setSelectedItem(holder.streetTV, holder.postCodeTV, holder.cityTV, holder.selectedIV);
        } else {
            setUnselectedItem(holder.streetTV, holder.postCodeTV, holder.cityTV, holder.selectedIV);
        }
        return convertView;
    }

    public int getSelectedItemPosition() {
        return mItemSelectedPosition;
    }

    /**
     * Only stores the index. Call notifyDataSetChanged afterwards so the rows are restyled.
     */
    public void setSelectedItemPosition(int position) {
        mItemSelectedPosition = position;
    }

    /**
     * Highlights a row: shows the selected icon, turns all three texts to the primary colour, and
     * marks each view as selected.
     */
    private void setSelectedItem(TextView streetTV, TextView postCodeTV, TextView cityTV, ImageView selectedIV) {
        selectedIV.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.selected_item_ico));
        selectedIV.setSelected(true);
        streetTV.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        streetTV.setSelected(true);
        postCodeTV.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        postCodeTV.setSelected(true);
        cityTV.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        cityTV.setSelected(true);
    }

    /**
     * Undoes setSelectedItem. A transparent drawable hides the icon and the texts take the
     * unselected colour.
     */
    private void setUnselectedItem(TextView streetTV, TextView postCodeTV, TextView cityTV, ImageView selectedIV) {
        selectedIV.setImageDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        selectedIV.setSelected(false);
        streetTV.setTextColor(ContextCompat.getColor(mContext, R.color.colorUnselectedItem));
        streetTV.setSelected(false);
        postCodeTV.setTextColor(ContextCompat.getColor(mContext, R.color.colorUnselectedItem));
        postCodeTV.setSelected(false);
        cityTV.setTextColor(ContextCompat.getColor(mContext, R.color.colorUnselectedItem));
        cityTV.setSelected(false);
    }

    //*******************************************************************************************
    // INNERCLASS
    //*******************************************************************************************

    /** View holder for the list items */
    private static class Holder {
        final TextView streetTV;
        final TextView postCodeTV;
        final TextView cityTV;
        final ImageView selectedIV;

        /**
         * Looks up the row views on each getView call. findViewById gives null for any id the
         * layout lacks, which getView checks for the text views.
         */
        public Holder(View v) {
            streetTV = v.findViewById(R.id.address_street_text_view);
            postCodeTV = v.findViewById(R.id.address_postcode_text_view);
            cityTV = v.findViewById(R.id.address_city_text_view);
            selectedIV = v.findViewById(R.id.isSelectedImageView);
        }
    }
}
