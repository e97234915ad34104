/*
 * Asks the backend to cancel the order with the given id on a loader thread and hands back the
 * base response, or null on failure.
 */
package be.jaltetec.collecto.network.loader;

import android.content.Context;

import be.jaltetec.collecto.network.AbstractAsyncTaskLoader;
import be.jaltetec.collecto.network.DataProviderLocator;
import be.jaltetec.collecto.network.retrofit.response.BaseResponse;

/**
 * Fetch web service calls used to cancel order {@link android.support.v4.content.Loader}
 */

public class CancelOrderLoader extends AbstractAsyncTaskLoader<BaseResponse> {

    /**
     * Fixed at construction, so a different order needs a new loader.
     */
    private final long mIdOrder;

    public CancelOrderLoader(Context context, long idOrder) {
        super(context);
        mIdOrder = idOrder;
    }

    @Override
    public BaseResponse loadInBackground() {
        return DataProviderLocator.getInstance().cancelOrder(mIdOrder);
    }

}
