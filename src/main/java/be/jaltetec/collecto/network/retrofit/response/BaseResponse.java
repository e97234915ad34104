/*
 * Base reply type holding the numeric code returned by the endpoints.
 */
package be.jaltetec.collecto.network.retrofit.response;

import com.google.gson.annotations.SerializedName;

public class BaseResponse
{
    /**
     * Stays 0 when the reply has no code field.
     */
    @SerializedName("code")
    private int code;

    public int getCode()
    {
        return code;
    }
}
