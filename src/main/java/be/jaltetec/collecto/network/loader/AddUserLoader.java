/*
 * Sends a new user to the backend on a loader thread, unpacking the stored User into the separate
 * strings that DataProvider.addUser expects.
 */
package be.jaltetec.collecto.network.loader;

import android.content.Context;

import be.jaltetec.collecto.model.User;
import be.jaltetec.collecto.network.AbstractAsyncTaskLoader;
import be.jaltetec.collecto.network.DataProviderLocator;
import be.jaltetec.collecto.network.retrofit.response.BaseResponse;

/**
 * Fetch web service calls used to add user {@link android.support.v4.content.Loader}
 */

public class AddUserLoader extends AbstractAsyncTaskLoader<BaseResponse> {

    private User mUser;

    public AddUserLoader(Context context, User user) {
        super(context);
        mUser = user;
    }

    @Override
    public BaseResponse loadInBackground() {
        // The user must have a non-null address because each address field is read from it, and
        // since every argument is a plain String the order must match addUser's parameter list
        // exactly.
        return DataProviderLocator.getInstance().addUser(mUser.getName(), mUser.getPhoneNumber(), mUser.getStibNumber(), mUser.getEmail(), mUser.getAddress().getStreet(), mUser.getAddress().getCity(), mUser.getAddress().getPostalCode(), mUser.getAddress().getCountry(), mUser.getAddress().getHouseNumber());
    }

}
