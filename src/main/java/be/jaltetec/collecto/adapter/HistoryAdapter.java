/*
 * Binds past orders into a RecyclerView, one row per order showing the day, abbreviated month,
 * destination with time, and payment. onCreateViewHolder inflates a row and finds its four text
 * views once. onBindViewHolder then reads the order at the given position from the list passed to
 * the constructor and formats each field.
 */
package be.jaltetec.collecto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.model.PaymentMethod;
import be.jaltetec.collecto.util.MonthAbbreviation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

// class for History items
public class HistoryAdapter
        extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
    //*******************************************************************************************
    // ATTRIBUTES
    //*******************************************************************************************
    private ArrayList<Order> mOrderList;
    private Context mContext;

    public HistoryAdapter(Context context, ArrayList<Order> list) {
        mContext = context;
        mOrderList = list;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_recyler_item, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        Order order = mOrderList.get(position);
        // A fresh Calendar in the default time zone splits the order date into day, month and time
        // fields.
        Calendar dateTime = Calendar.getInstance();
        dateTime.setTime(order.getDateTime());
        holder.day.setText(String.valueOf(dateTime.get(Calendar.DATE)));
        // Calendar.MONTH is zero-based, so January is passed as 0.
        holder.month.setText(MonthAbbreviation.getStringMonth(mContext, dateTime.get(Calendar.MONTH)));
        // Joins the destination text, a localized word and a 24-hour time. An order at 9:05 ends
        // in "09H05".
        String destinationHour = String.format(Locale.getDefault(),"%s. %s %02dH%02d", order.getDestination().toString(),
                mContext.getString(R.string.rating_word),
                dateTime.get(Calendar.HOUR_OF_DAY), dateTime.get(Calendar.MINUTE));
        holder.destinationHour.setText(destinationHour);
        // Stays empty when the payment type is missing or matches neither card nor cash. This also
        // clears any text left from a recycled row.
        String orderPayment = "";
        if (!TextUtils.isEmpty(order.getPaymentType())) {
            // Compares the order's type with each payment method's web-service id. Only card rows
            // show the amount, followed by the euro word.
            if (order.getPaymentType().equals(PaymentMethod.CREDIT_CARD.getWebServiceId())) {
                orderPayment = String.format(Locale.getDefault(),"%s - %s %s", mContext.getString(R.string.common_card),
                        order.getAmountInEuro(),
                        mContext.getString(R.string.common_currency_euro));
            } else if (order.getPaymentType().equals(PaymentMethod.CASH.getWebServiceId())) {
                orderPayment = mContext.getString(R.string.common_cash);
            }
        }
        holder.payment.setText(orderPayment);
    }

    @Override
    public int getItemCount() {
        return mOrderList.size();
    }

    //*******************************************************************************************
    // INNERCLASS
    //*******************************************************************************************

    /** View holder for the list items */
    public static class HistoryViewHolder
            extends RecyclerView.ViewHolder {
        private TextView day;
        private TextView month;
        private TextView destinationHour;
        private TextView payment;

        /**
         * Finds the views once per holder. RecyclerView reuses holders, so binding only sets text.
         */
        public HistoryViewHolder(View itemView) {
            super(itemView);
            this.day = itemView.findViewById(R.id.orderDayTextView);
            this.month = itemView.findViewById(R.id.orderMonthTextView);
            this.destinationHour = itemView.findViewById(R.id.orderDestinationHourTextView);
            this.payment = itemView.findViewById(R.id.orderPayment);
        }
    }

}
