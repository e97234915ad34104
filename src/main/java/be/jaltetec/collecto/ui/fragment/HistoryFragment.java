/*
 * Lists the user's past orders, newest first, or shows a placeholder text when there are none.
 * onCreateView builds the list once from ManageUser.getOrders(). It keeps only orders in one of
 * four end states whose date lies before now, sorts them by date ascending and then reverses them.
 */
package be.jaltetec.collecto.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.adapter.HistoryAdapter;
import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.util.ManageUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class HistoryFragment extends BaseFragment {
    @Nullable
    private Holder mHolder;

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);

        mHolder = new Holder(rootView);

        // Replaces the title view the Holder looked up in rootView with the activity's own toolbar
        // title.
        mHolder.toolbarTitle = getActivity().findViewById(R.id.toolbar_title);

        mHolder.toolbarTitle.setText(R.string.history_title);

        ArrayList<Order> historyOrderList = getPreviousFinishedOrder();

        // Ascending sort then reverse gives newest first: times 10:00, 08:00, 09:00 sort to 08:00,
        // 09:00, 10:00 and then show as 10:00, 09:00, 08:00.
        sortByDate(historyOrderList);
        Collections.reverse(historyOrderList);

        // The layout manager and adapter are set only when there is something to show. The list is
        // not rebuilt until the view is created again.
        if(historyOrderList.isEmpty()) {
            mHolder.recyclerView.setVisibility(View.GONE);
            mHolder.noHistoryTextView.setVisibility(View.VISIBLE);
        } else {
            mHolder.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            HistoryAdapter adapter = new HistoryAdapter(getActivity(), historyOrderList);
            mHolder.recyclerView.setAdapter(adapter);
            mHolder.recyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        return rootView;
    }

    private ArrayList<Order> getPreviousFinishedOrder() {
        ArrayList<Order> historyOrderList = new ArrayList<>();

        for(Order order : ManageUser.getOrders()) {
            // States are matched by exact, case-sensitive string, so "Finished" would not count.
            if (order.getOrderState().equals("FINISHED")
                    || order.getOrderState().equals("CUSTOMER CANCELLED")
                    || order.getOrderState().equals("NO SHOW")
                    || order.getOrderState().equals("NOT SERVED")) {
                // Now is read again for each order, and an order dated at or after that moment is
                // left out even in an end state.
                if(order.getDateTime().before(Calendar.getInstance().getTime())){
                    historyOrderList.add(order);
                }
            }
        }

        return historyOrderList;
    }

    private void sortByDate(ArrayList<Order> historyOrderList) {
        Collections.sort(historyOrderList, new Comparator<Order>() {
            @Override
            public int compare(Order o1, Order o2) {
                // Orders with equal dates keep their relative order, because Collections.sort is
                // stable.
                return o1.getDateTime().compareTo(o2.getDateTime());
            }
        });
    }

    @Override
    public void onDestroyView() {
        mHolder = null;
        super.onDestroyView();
    }

    /**
     * The constructor fills toolbarTitle from rootView, but onCreateView overwrites it right away.
     */
    private class Holder {
        private TextView toolbarTitle;
        private RecyclerView recyclerView;
        private TextView noHistoryTextView;

        public Holder(View rootView) {
            toolbarTitle = rootView.findViewById(R.id.toolbar_title);
            recyclerView = rootView.findViewById(R.id.orderHistoryRecyclerView);
            noHistoryTextView = rootView.findViewById(R.id.noOrderHistoryTextView);
        }
    }
}
