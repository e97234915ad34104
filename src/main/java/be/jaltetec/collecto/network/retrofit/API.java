/*
 * Builds one shared Retrofit service with a Gson converter and exposes static wrappers that hand
 * back a Call for each remote endpoint. Either init or initWithAuthentication has to run before
 * any wrapper is used, because every wrapper calls through the static service field. A later call
 * to either init method replaces the service for all callers. The authenticated variant reads the
 * current session once, when it is called, so a change of session only reaches requests after
 * re-initialising.
 */
package be.jaltetec.collecto.network.retrofit;

import be.jaltetec.collecto.auth.UserAuthStrategy;
import be.jaltetec.collecto.auth.UserAuthStrategyLocator;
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
import be.jaltetec.collecto.network.retrofit.util.DateTypeDeserializer;
import be.jaltetec.collecto.util.UrlProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class API
{
    /**
     * Null until one of the init methods runs; every wrapper below calls through it, so calling a
     * wrapper earlier fails with a NullPointerException.
     */
    private static APIService sService;

    public static void init()
    {

        // The Date deserializer is registered as a user adapter, so it reads incoming Date fields
        // ahead of the built-in date handling, while the pattern is still used when dates are
        // written.
        Gson gson = new GsonBuilder ()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .registerTypeAdapter (Date.class, new DateTypeDeserializer ())
                .create ();

        // No custom OkHttp client is set here, so requests built by this service carry no
        // authentication headers.
        sService = new Retrofit.Builder()
                .baseUrl (UrlProvider.getBaseUrl ())
                .addConverterFactory (GsonConverterFactory.create (gson))
                .build ()
                .create (APIService.class);
    }

    /**
     * Same converter setup as init, plus a client whose interceptor adds the session's
     * authentication headers to every request.
     */
    public static void initWithAuthentication()
    {
        Gson gson = new GsonBuilder ()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .registerTypeAdapter (Date.class, new DateTypeDeserializer ())
                .create ();

        sService = new Retrofit.Builder()
                .baseUrl (UrlProvider.getBaseUrl ())
                .addConverterFactory (GsonConverterFactory.create (gson))
                .client (getClient ())
                .build ()
                .create (APIService.class);
    }

    /**
     * Builds an OkHttp client with one interceptor that copies the session's credentials onto each
     * outgoing request.
     */
    private static OkHttpClient getClient ()
    {

        final String authHeader, authToken, authTokenSecret, authConsumerSecret;

        // The session is read once here and its values are captured as final locals, so the
        // interceptor keeps sending these values even after the session changes.
        UserAuthStrategy.Session session = UserAuthStrategyLocator.getUserAuthStrategy ().getSession ();

        if (session != null)
        {
            authHeader = session.getAuthHeader ();
            authToken = session.getAuthToken ();
            authTokenSecret = session.getAuthTokenSecret ();
            authConsumerSecret = session.getAuthConsumerSecret ();
        }
        else
        {
            // With no session, all four values are null and the interceptor adds no headers, so
            // requests go out unauthenticated.
            authHeader = authToken = authTokenSecret = authConsumerSecret = null;
        }

        return new OkHttpClient.Builder()
                .addInterceptor (new Interceptor ()
                {
                    @Override
                    public Response intercept (Chain chain) throws IOException
                    {
                        // Each header is added only when its value is non-null, so a session that
                        // has only some credentials sends only those headers.
                        Request.Builder builder = chain.request ().newBuilder ();

                        if (authHeader != null)
                        {
                            builder.addHeader ("Authorization", authHeader);
                        }

                        if (authToken != null)
                        {
                            builder.addHeader ("token", authToken);
                        }

                        if (authTokenSecret != null)
                        {
                            builder.addHeader ("token_secret", authTokenSecret);
                        }

                        if (authConsumerSecret != null)
                        {
                            builder.addHeader ("consumer_secret", authConsumerSecret);
                        }

                        // The rebuilt request carries the original method, URL and body with the
                        // extra headers and continues down the OkHttp chain.
                        return chain.proceed (builder.build ());
                    }
                })
                .build ();
    }

    //### User api ###
    public static Call<BaseResponse> addUser(UserRequest userRequest)
    {
        // Each wrapper returns an unexecuted Call, so the caller chooses whether to run it
        // synchronously or enqueue it.
        return sService.addUser (userRequest);
    }

    public static Call<FindUserResponse> findUser()
    {
        return sService.findUser ();
    }

    public static Call<BaseResponse> updateUser (UserRequest userRequest)
    {
        return sService.updateUser (userRequest);
    }

    //### Order api ###
    public static Call<AddOrderResponse> addOrder(Order orderRequest)
    {
        return sService.addOrder (orderRequest);
    }

    public static Call<CheckPromoCodeResponse> checkPromoCode(CheckPromoCodeRequest request)
    {
        return sService.checkPromoCode (request);
    }

    public static Call<OrderStateResponse> getOrderStatus(long orderId)
    {
        return sService.getOrderStatus (orderId);
    }

    public static Call<BaseResponse> cancelOrder(long orderId)
    {
        return sService.cancelOrder (orderId);
    }

    //#### Rating api ###
    public static Call<BaseResponse> setRating(Rating rating)
    {
        return sService.setRating (rating);
    }

    //### Misc ###
    public static Call<TimetableResponse> getTimetable()
    {
        return sService.getTimetable ();
    }

    public static Call<BaseResponse> setAppVersion(AppVersionRequest appVersion)
    {
        return sService.setAppVersion (appVersion);
    }

}
