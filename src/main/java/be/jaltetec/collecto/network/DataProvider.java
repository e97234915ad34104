/*
 * Declares the blocking backend operations that the loaders and the order-state task call through
 * DataProviderLocator. Each returns a parsed response object; the shown implementation returns
 * null instead when the call fails. Callers must stay off the main thread, as the type-level
 * annotation states.
 */
package be.jaltetec.collecto.network;

import android.support.annotation.WorkerThread;

import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.model.Rating;
import be.jaltetec.collecto.network.retrofit.request.AppVersionRequest;
import be.jaltetec.collecto.network.retrofit.request.CheckPromoCodeRequest;
import be.jaltetec.collecto.network.retrofit.request.UserRequest;
import be.jaltetec.collecto.network.retrofit.response.AddOrderResponse;
import be.jaltetec.collecto.network.retrofit.response.BaseResponse;
import be.jaltetec.collecto.network.retrofit.response.CheckPromoCodeResponse;
import be.jaltetec.collecto.network.retrofit.response.FindUserResponse;
import be.jaltetec.collecto.network.retrofit.response.OrderStateResponse;
import be.jaltetec.collecto.network.retrofit.response.TimetableResponse;

/**
 * Every method waits for the server reply, so the whole interface is marked for worker threads
 * only.
 */
@WorkerThread
public interface DataProvider {

    /**
     * The implementation reassembles the separate address strings into one Address before building
     * the user.
     */
    BaseResponse addUser(String user, String phone, String stib, String mail, String street,
                         String city, String postal, String country, String num);

    FindUserResponse findUser();

    BaseResponse updateUser(UserRequest userRequest);

    AddOrderResponse addOrder(Order order);

    CheckPromoCodeResponse checkPromoCode(CheckPromoCodeRequest checkPromoCodeRequest);

    OrderStateResponse getOrderStatus(long idOrder);

    BaseResponse cancelOrder(long idOrder);

    BaseResponse setRating(Rating rating);

    TimetableResponse getTimetable();

    BaseResponse setAppVersion(AppVersionRequest appVersionRequest);
}
