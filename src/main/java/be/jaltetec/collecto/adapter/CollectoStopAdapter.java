/*
 * Feeds the auto-complete suggestions. It holds the full stop list and a filtered view of it, and
 * every count, item and row read goes through the filtered list. getFilter builds a Filter:
 * performFiltering matches the typed text against each stop's name, address and zero-padded
 * number, and publishResults swaps the result in and redraws. Both lists start as the same list
 * passed in, so every stop is shown until a filter runs, and an empty query brings back the full
 * list.
 */
package be.jaltetec.collecto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.model.CollectoStop;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter for the auto-complete box suggestions list
 */
public class CollectoStopAdapter extends BaseAdapter
        implements Filterable {
    //*******************************************************************************************
    // ATTRIBUTES
    //*******************************************************************************************


    private Context mContext;
    /**
     * Points at the full list until a filter result replaces it. getCount, getItem and getView all
     * index into this list.
     */
    private ArrayList<CollectoStop> mCollectoStopListFiltered;
    /**
     * The unfiltered source that every search starts from. It is never replaced after
     * construction.
     */
    private ArrayList<CollectoStop> mCollectoStopList;

    public CollectoStopAdapter(Context context, ArrayList<CollectoStop> list) {
        mContext = context;
        mCollectoStopListFiltered = list;
        mCollectoStopList = list;
    }

    @Override
    public int getCount() {
        return mCollectoStopListFiltered.size();
    }

    @Override
    public CollectoStop getItem(int i) {
        return mCollectoStopListFiltered.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered. Recycled rows keep
            // their layout and only get new text below.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.search_item, parent, false);
        }


        Holder holder = new Holder(convertView);

        // Leaves the row's text unchanged when the filtered list is empty or the layout lacks
        // either text view.
        if (!mCollectoStopListFiltered.isEmpty() && holder.collectoNumberName != null && holder.collectoAddress != null) {
            // Pads the number to four digits, so stop 7 named "Gare" shows "Collecto N°0007 Gare".
            String number = String.format(Locale.getDefault(),"Collecto N°%04d %s",
                    mCollectoStopListFiltered.get(position).getNumber(), mCollectoStopListFiltered.get(position).getName());
            holder.collectoNumberName.setText(number);
            holder.collectoAddress.setText(mCollectoStopListFiltered.get(position).getAddress());
        }


        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering. The result replaces the list the
                // adapter reads, then the view refreshes.
                mCollectoStopListFiltered = (ArrayList<CollectoStop>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                // Null or empty input goes to the else branch, which returns the full list itself.
                if (constraint != null && constraint.length() != 0) {
                    ArrayList<CollectoStop> filterList = new ArrayList<>();
                    // Compare case-insensitively, the searched fields are lowercased too
                    String query = constraint.toString().toLowerCase();
                    for (CollectoStop cS : mCollectoStopList) {
                        String name = cS.getName().toLowerCase();
                        String address = cS.getAddress().toLowerCase();
                        // Uses the same four-digit padding as the rows, so typing "07" matches
                        // stop 7 through "0007".
                        String number = String.format(Locale.getDefault(),"%04d", cS.getNumber()).toLowerCase();

                        // A stop is kept if the query appears anywhere in any of the three fields.
                        // Each stop is added at most once, in its original order.
                        if (name.contains(query) || address.contains(query) || number.contains(query)) {
                            filterList.add(cS);
                        }
                    }
                    result.values = filterList;
                    result.count = filterList.size();
                } else {
                    result.values = mCollectoStopList;
                    result.count = mCollectoStopList.size();
                }
                return result;
            }
        };
    }


    /**
     * Returns the list the rows currently show, so a position in the suggestion list indexes into
     * it.
     */
    public ArrayList<CollectoStop> getCollectoStopListFiltered(){
        return mCollectoStopListFiltered;
    }

    //*******************************************************************************************
    // INNERCLASS
    //*******************************************************************************************

    /** View holder for the list items */
    private class Holder {
        private TextView collectoNumberName;
        private TextView collectoAddress;

        public Holder(View v) {
            collectoNumberName = v.findViewById(R.id.collectoNumberSearch);
            collectoAddress = v.findViewById(R.id.collectoAddressSearch);
        }
    }

}
