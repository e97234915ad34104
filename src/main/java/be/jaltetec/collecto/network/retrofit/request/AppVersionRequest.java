/*
 * Body for setAppVersion, sent as a JSON object with a single appVersion field.
 */
package be.jaltetec.collecto.network.retrofit.request;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class AppVersionRequest
{
    @SerializedName("appVersion")
    private String mAppVersion;

    public AppVersionRequest(@NonNull String appVersion)
    {
        mAppVersion = appVersion;
    }
}
