/*
 * Declares the HTTP endpoints as a Retrofit interface, and API turns it into a working
 * implementation. Each relative path is resolved against the base URL given to the Retrofit
 * builder. Bodies go out as JSON through the Gson converter configured in API, and each reply is
 * parsed into the declared response type.
 */
package be.jaltetec.collecto.network.retrofit;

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

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Retrofit interface handling API calls
 */
public interface APIService
{
    //### User ###
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("addUser")
    Call<BaseResponse> addUser(@Body UserRequest userRequest);

    /**
     * Sends no body, so no Content-Type header is declared.
     */
    @GET("findUser")
    Call<FindUserResponse> findUser();

    @Headers("Content-Type: application/json;charset=UTF-8")
    @PUT("updateUser")
    Call<BaseResponse> updateUser(@Body UserRequest userRequest);

    /**
     * A DELETE with no body and no parameters.
     */
    @DELETE("user/delete/")
    Call<BaseResponse> deleteUser();

    //### Order ###
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("addOrder")
    Call<AddOrderResponse> addOrder(@Body Order orderRequest);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("checkPromoCode")
    Call<CheckPromoCodeResponse> checkPromoCode(@Body CheckPromoCodeRequest request);

    /**
     * The order id goes into the query string, so id 42 produces getOrderStatus?idOrder=42.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("getOrderStatus")
    Call<OrderStateResponse> getOrderStatus(@Query("idOrder") long orderID);

    /**
     * Uses the same idOrder query parameter as getOrderStatus, only with DELETE.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @DELETE("cancelOrder")
    Call<BaseResponse> cancelOrder(@Query("idOrder") long orderID);

    //### Rating ###
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setRating")
    Call<BaseResponse> setRating(@Body Rating rating);

    //### Misc ###
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("getTimetable")
    Call<TimetableResponse> getTimetable();

    @Headers("Content-Type: application/json;charset=UTF-8")
    @PUT("setAppVersion")
    Call<BaseResponse> setAppVersion(@Body AppVersionRequest version);

}
