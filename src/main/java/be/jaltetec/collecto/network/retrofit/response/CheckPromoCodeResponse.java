/*
 * Reply to checkPromoCode carrying the amount alongside the code.
 */
package be.jaltetec.collecto.network.retrofit.response;

import com.google.gson.annotations.SerializedName;

public class CheckPromoCodeResponse extends BaseResponse
{
    /**
     * Stays 0 when the reply has no amount.
     */
    @SerializedName("amount")
    private int amount;

    public int getAmount()
    {
        return amount;
    }
}
