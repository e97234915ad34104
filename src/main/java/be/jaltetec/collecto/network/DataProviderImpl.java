/*
 * Performs each DataProvider operation by asking API for a Retrofit call and running it
 * synchronously through executeCall, which returns the response body or null. Only addUser and
 * updateUser do more than forward their argument: addUser first builds a User from loose fields,
 * and updateUser afterwards caches the accepted user through ManageUser. DataProviderLocator
 * shares a single instance among all callers, and the class keeps no fields.
 */
package be.jaltetec.collecto.network;

import android.support.annotation.WorkerThread;

import be.jaltetec.collecto.builder.UserBuilder;
import be.jaltetec.collecto.model.Address;
import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.model.Rating;
import be.jaltetec.collecto.model.User;
import be.jaltetec.collecto.network.retrofit.API;
import be.jaltetec.collecto.network.retrofit.request.AppVersionRequest;
import be.jaltetec.collecto.network.retrofit.request.CheckPromoCodeRequest;
import be.jaltetec.collecto.network.retrofit.request.UserRequest;
import be.jaltetec.collecto.network.retrofit.response.AddOrderResponse;
import be.jaltetec.collecto.network.retrofit.response.BaseResponse;
import be.jaltetec.collecto.network.retrofit.response.CheckPromoCodeResponse;
import be.jaltetec.collecto.network.retrofit.response.FindUserResponse;
import be.jaltetec.collecto.network.retrofit.response.OrderStateResponse;
import be.jaltetec.collecto.network.retrofit.response.TimetableResponse;
import be.jaltetec.collecto.util.ManageUser;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implementation of {@link DataProvider}
 */

@WorkerThread
public class DataProviderImpl implements DataProvider {

    @Override
    public BaseResponse addUser(String user, String phone, String stib, String mail, String street, String city, String postal, String country, String num) {
        // The address parts arrive as street, city, postal, country and number and are wrapped
        // first, so the UserRequest carries a complete user together with its address.
        Address address = new Address(street, city, postal, country, num);
        User newUser = UserBuilder.makeUser(user, address, mail, phone, stib);
        return executeCall(API.addUser(new UserRequest(newUser)));
    }

    @Override
    public FindUserResponse findUser() {
        return executeCall(API.findUser());
    }

    @Override
    public BaseResponse updateUser(UserRequest userRequest) {
        // The user is stored locally only once the backend has accepted it (code 0).
        BaseResponse response = executeCall(API.updateUser(userRequest));
        // A null response means either an IOException was thrown or the server answered with a
        // non-success status, so nothing is cached in either case.
        if (response != null && response.getCode() == 0) {
            ManageUser.setUser(userRequest.getUser());
        }
        return response;
    }

    @Override
    public AddOrderResponse addOrder(Order order) {
        return executeCall(API.addOrder(order));
    }

    @Override
    public CheckPromoCodeResponse checkPromoCode(CheckPromoCodeRequest checkPromoCodeRequest) {
        return executeCall(API.checkPromoCode(checkPromoCodeRequest));
    }

    @Override
    public OrderStateResponse getOrderStatus(long idOrder) {
        return executeCall(API.getOrderStatus(idOrder));
    }

    @Override
    public BaseResponse cancelOrder(long idOrder) {
        return executeCall(API.cancelOrder(idOrder));
    }

    @Override
    public BaseResponse setRating(Rating rating) {
        return executeCall(API.setRating(rating));
    }

    @Override
    public TimetableResponse getTimetable() {
        return executeCall(API.getTimetable());
    }

    @Override
    public BaseResponse setAppVersion(AppVersionRequest appVersionRequest) {
        return executeCall(API.setAppVersion(appVersionRequest));
    }

    /**
     * Used to simplify calls to web services
     *
     * @param call the web service call (created but not executed)
     * @return the unwrapped body
     */

    private <T> T executeCall(Call<T> call) {
        // Starts as null so that a failed call falls through to the final return.
        T body = null;
        try {
            // execute blocks the calling thread until the reply is read, which is why every public
            // method here must run on a worker thread.
            Response<T> response = call.execute();
            // For a non-2xx status Retrofit leaves the body null, so callers see the same null as
            // for a network failure.
            body = response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body;
    }
}
