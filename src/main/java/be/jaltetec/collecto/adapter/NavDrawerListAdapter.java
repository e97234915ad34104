/*
 * Turns a list of NavDrawerItem into drawer rows. Each row is inflated from drawer_list_item only
 * when the list has no recycled row to offer. getView then fills the row's icon and title from the
 * item at that position. The constructor keeps the list it is given rather than a copy, so the
 * count and the rows follow later changes to that list.
 */
package be.jaltetec.collecto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * Shows each drawer item's icon and title in a row.
 */
public class NavDrawerListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<NavDrawerItem> mNavDrawerItems;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        mContext = context;
        mNavDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return mNavDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mNavDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id stays the same only while the list's
        // order does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // attachToRoot is false because the list view attaches the row itself. Passing parent
        // still gives the row its layout params.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.drawer_list_item, parent, false);
        }
        ImageView icon = convertView.findViewById(R.id.drawer_item_icon);
        TextView title = convertView.findViewById(R.id.drawer_item_title);

        // Both views are set on every call, so a reused row never keeps the previous item's icon
        // or title.
        icon.setImageResource(mNavDrawerItems.get(position).getIcon());
        title.setText(mNavDrawerItems.get(position).getTitle());

        return convertView;
    }
}
