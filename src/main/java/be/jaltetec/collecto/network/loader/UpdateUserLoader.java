package be.jaltetec.collecto.network.loader;

import android.content.Context;

import be.jaltetec.collecto.network.AbstractAsyncTaskLoader;
import be.jaltetec.collecto.network.DataProviderLocator;
import be.jaltetec.collecto.network.retrofit.request.UserRequest;
import be.jaltetec.collecto.network.retrofit.response.BaseResponse;

/**
 * Fetch web service calls used to update user {@link android.support.v4.content.Loader}
 */

public class UpdateUserLoader extends AbstractAsyncTaskLoader<BaseResponse> {

    private UserRequest mUserUpdated;

    public UpdateUserLoader(Context context, UserRequest user) {
        super(context);
        mUserUpdated = user;
    }

    @Override
    public BaseResponse loadInBackground() {
        // updateUser stores the user locally only once the backend has accepted it.
        return DataProviderLocator.getInstance().updateUser(mUserUpdated);
    }

}
