/*
 * Reply to addOrder carrying the id of the created order along with the code from BaseResponse.
 */
package be.jaltetec.collecto.network.retrofit.response;

import com.google.gson.annotations.SerializedName;

public class AddOrderResponse extends BaseResponse
{
    /**
     * A boxed Long, so this stays null when the reply has no idOrder.
     */
    @SerializedName("idOrder")
    private Long idOrder;

    private AddOrderResponse()
    {
    }

    public Long getIdOrder()
    {
        return idOrder;
    }
}
