/*
 * Sends a rating to the backend on a loader thread and returns the base response, or null if the
 * call failed.
 */
package be.jaltetec.collecto.network.loader;

import android.content.Context;

import be.jaltetec.collecto.model.Rating;
import be.jaltetec.collecto.network.AbstractAsyncTaskLoader;
import be.jaltetec.collecto.network.DataProviderLocator;
import be.jaltetec.collecto.network.retrofit.response.BaseResponse;

/**
 * Fetch web service calls used to set rating {@link android.support.v4.content.Loader}
 */

public class SetRatingLoader extends AbstractAsyncTaskLoader<BaseResponse> {

    /**
     * Held by reference and handed unchanged to setRating on each load.
     */
    private Rating mRating;

    public SetRatingLoader(Context context, Rating rating) {
        super(context);
        mRating = rating;
    }

    @Override
    public BaseResponse loadInBackground() {
        return DataProviderLocator.getInstance().setRating(mRating);
    }

}
