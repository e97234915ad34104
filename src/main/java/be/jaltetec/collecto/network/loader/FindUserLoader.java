/*
 * Fetches the user record from the backend on a loader thread through DataProvider.findUser, which
 * takes no arguments; the result is null if the call fails.
 */
package be.jaltetec.collecto.network.loader;

import android.content.Context;

import be.jaltetec.collecto.network.AbstractAsyncTaskLoader;
import be.jaltetec.collecto.network.DataProviderLocator;
import be.jaltetec.collecto.network.retrofit.response.FindUserResponse;

public class FindUserLoader extends AbstractAsyncTaskLoader<FindUserResponse> {

    public FindUserLoader(Context context) {
        super(context);
    }

    @Override
    public FindUserResponse loadInBackground() {
        return DataProviderLocator.getInstance().findUser();
    }

}
