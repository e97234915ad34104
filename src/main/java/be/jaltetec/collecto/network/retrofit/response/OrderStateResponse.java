/*
 * Reply to getOrderStatus; it declares its own code field instead of extending BaseResponse.
 */
package be.jaltetec.collecto.network.retrofit.response;

import be.jaltetec.collecto.model.Taxi;

import com.google.gson.annotations.SerializedName;

public class OrderStateResponse
{
    @SerializedName("code")
    private int mCode;

    /**
     * Null when the reply has no taxi object.
     */
    @SerializedName("taxi")
    private Taxi mTaxi;

    private OrderStateResponse()
    {
    }

    public int getCode()
    {
        return mCode;
    }

    public Taxi getTaxi()
    {
        return mTaxi;
    }
}
