/*
 * Reports the app version string to the backend in a background loader and returns the base
 * response, or null if the call failed.
 */
package be.jaltetec.collecto.network.loader;

import android.content.Context;
import android.support.annotation.NonNull;

import be.jaltetec.collecto.network.AbstractAsyncTaskLoader;
import be.jaltetec.collecto.network.DataProviderLocator;
import be.jaltetec.collecto.network.retrofit.request.AppVersionRequest;
import be.jaltetec.collecto.network.retrofit.response.BaseResponse;

public class AppVersionLoader extends AbstractAsyncTaskLoader<BaseResponse> {

    private AppVersionRequest mAppVersionRequest;

    public AppVersionLoader(Context context, @NonNull String appVersion) {
        super(context);
        // The request is built once in the constructor, so every reload sends the same version.
        mAppVersionRequest = new AppVersionRequest(appVersion);
    }

    @Override
    public BaseResponse loadInBackground() {
        return DataProviderLocator.getInstance().setAppVersion(mAppVersionRequest);
    }
}
