/*
 * Body for checkPromoCode; the setters return this so they can be chained, and a field never set
 * stays null.
 */
package be.jaltetec.collecto.network.retrofit.request;

import com.google.gson.annotations.SerializedName;

public class CheckPromoCodeRequest
{
    @SerializedName("phone")
    private String phoneNumber;

    @SerializedName("promoCode")
    private String promoCode;

    public CheckPromoCodeRequest setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
        return this;
    }

    public CheckPromoCodeRequest setPromoCode(String promoCode)
    {
        this.promoCode = promoCode;
        return this;
    }
}
