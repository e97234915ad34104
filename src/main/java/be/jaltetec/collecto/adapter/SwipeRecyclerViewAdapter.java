/*
 * Lists saved addresses in a RecyclerView whose rows swipe sideways to reveal edit and delete
 * buttons. Each bind writes the address text, sets up the swipe layout, and attaches click
 * handlers that capture that row's address and position. The library's item manager, inherited as
 * mItemManger, tracks which rows are open and is bound to the row last. Edit is handed to the
 * listener. Delete works only with a network connection: it removes the address from the list,
 * updates the view, tells the listener and passes the remaining list to ManageUser.
 */
package be.jaltetec.collecto.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.model.Address;
import be.jaltetec.collecto.util.ManageUser;
import be.jaltetec.collecto.util.NetworkChecking;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.List;

//default library for recyclerview with addition of swipe implementation
public class SwipeRecyclerViewAdapter
        extends RecyclerSwipeAdapter<SwipeRecyclerViewAdapter.SimpleViewHolder> {
    //*******************************************************************************************
    // ATTRIBUTES
    //*******************************************************************************************
    private Context mContext;
    /**
     * Holds the caller's list itself, so a delete removes entries from it directly.
     */
    private List<Address> mAddressArrayList;
    /**
     * Receives edit clicks and finished deletions. It is called without a null check, so it must
     * be set.
     */
    private OnEditListener mOnEditListener;

    //*******************************************************************************************
    // CONSTRUCTOR
    //*******************************************************************************************
    public SwipeRecyclerViewAdapter(Context context, List<Address> list, OnEditListener onEditListener) {
        mContext = context;
        mAddressArrayList = list;
        mOnEditListener = onEditListener;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recylcer_view_swipe_item, parent, false);
        // Replaces the constructor's context with the RecyclerView's. That context later builds
        // the offline dialog and checks the network.
        mContext = parent.getContext();
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {
        final Address item = mAddressArrayList.get(position);
        // A null or "0" house number is left out. "Rue Haute" with "12" shows "Rue Haute 12"; with
        // "0" it shows just "Rue Haute".
        String streetAndHouse = (item.getHouseNumber() != null && !item.getHouseNumber().equals("0")) ?
                String.format("%s %s", item.getStreet(), item.getHouseNumber()) : item.getStreet();
        viewHolder.tvStreet.setText(streetAndHouse);
        viewHolder.tvPostcode.setText(item.getPostalCode());
        viewHolder.tvCity.setText(item.getCity());

        // PullOut slides the hidden button panel in beside the row's surface as it is dragged.
        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // Dragging from the left edge exposes the delete panel, and from the right edge the edit
        // panel.
        viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, viewHolder.swipeLayout.findViewById(R.id.deleteLayout));
        viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.swipeLayout.findViewById(R.id.editLayout));
        // All callbacks are empty, so the swipe gestures do nothing beyond showing the panels.
        viewHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {
            }

            @Override
            public void onOpen(SwipeLayout swipeLayout) {
            }

            @Override
            public void onStartClose(SwipeLayout swipeLayout) {
            }

            @Override
            public void onClose(SwipeLayout swipeLayout) {
            }

            @Override
            public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {
            }

            @Override
            public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {
            }
        });
        viewHolder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnEditListener.onEditClickListener(item);
            }
        });
        viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first. When offline, nothing is removed and only a
                // dialog is shown.
                if (NetworkChecking.isConnected(mContext)) {
                    // Order matters here. The open layout leaves the item manager's tracking
                    // before the data shifts; then the list, view and later rows are updated and
                    // all open rows are closed. Only after that are the listener and ManageUser
                    // told.
                    mItemManger.removeShownLayouts(viewHolder.swipeLayout);
                    mAddressArrayList.remove(position);
                    notifyItemRemoved(position);
                    // Rebinds every row from the removed index on, so their click handlers capture
                    // their new positions. Deleting index 2 of 5 rebinds the rows now at 2 and 3.
                    notifyItemRangeChanged(position, mAddressArrayList.size());
                    mItemManger.closeAllItems();
                    mOnEditListener.onDeletedAddress(item);
                    ManageUser.setFavoriteLocations(mAddressArrayList);
                } else {
                    new AlertDialog.Builder(mContext)
                            .setTitle(mContext.getString(R.string.popup_network_title))
                            .setMessage(mContext.getString(R.string.opup_network_text))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            }
        });
        // Lets the item manager restore or reset this row's open state, which matters when a
        // recycled row held an opened swipe.
        mItemManger.bindView(viewHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return mAddressArrayList.size();
    }

    /**
     * Callbacks to the owner. The edit button passes its address, and a delete passes the address
     * after it has left the list.
     */
    public interface OnEditListener {
        void onEditClickListener(Address item);
        void onDeletedAddress(Address item);
    }

    //*******************************************************************************************
    // INNERCLASS
    //*******************************************************************************************

    /** View holder for the list items */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipeLayout;
        TextView tvStreet;
        TextView tvPostcode;
        TextView tvCity;
        ImageButton btnEdit;
        ImageButton btnDelete;

        /**
         * Finds the swipe layout, three text views and two buttons once per holder.
         */
        public SimpleViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            tvStreet = itemView.findViewById(R.id.address_street_text_view);
            tvPostcode = itemView.findViewById(R.id.address_postcode_text_view);
            tvCity = itemView.findViewById(R.id.address_city_text_view);
            btnEdit = itemView.findViewById(R.id.buttonEdit);
            btnDelete = itemView.findViewById(R.id.buttonDelete);
        }
    }
}
