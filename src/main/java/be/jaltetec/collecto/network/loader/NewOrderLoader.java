/*
 * Submits an order to the backend on a loader thread and returns the add-order response, or null
 * when the call fails or the server answers with an error status.
 */
package be.jaltetec.collecto.network.loader;

import android.content.Context;

import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.network.AbstractAsyncTaskLoader;
import be.jaltetec.collecto.network.DataProviderLocator;
import be.jaltetec.collecto.network.retrofit.response.AddOrderResponse;

/**
 * Fetch web service calls used to add order {@link android.support.v4.content.Loader}
 */

public class NewOrderLoader extends AbstractAsyncTaskLoader<AddOrderResponse> {

    /**
     * The order is passed on as given, with no checks made here.
     */
    private Order mOrder;

    public NewOrderLoader(Context context, Order order) {
        super(context);
        mOrder = order;
    }

    @Override
    public AddOrderResponse loadInBackground() {
        return DataProviderLocator.getInstance().addOrder(mOrder);
    }
}
