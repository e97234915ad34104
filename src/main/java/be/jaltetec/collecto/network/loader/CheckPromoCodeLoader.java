/*
 * Checks a promo code for a phone number on a loader thread and returns the backend's verdict, or
 * null when the call fails, as the annotation on loadInBackground allows.
 */
package be.jaltetec.collecto.network.loader;

import android.content.Context;
import android.support.annotation.Nullable;

import be.jaltetec.collecto.network.AbstractAsyncTaskLoader;
import be.jaltetec.collecto.network.DataProviderLocator;
import be.jaltetec.collecto.network.retrofit.request.CheckPromoCodeRequest;
import be.jaltetec.collecto.network.retrofit.response.CheckPromoCodeResponse;

public class CheckPromoCodeLoader extends AbstractAsyncTaskLoader<CheckPromoCodeResponse> {

    private String promoCode;
    private String phoneNumber;

    /**
     * The phone number comes before the promo code, and both are plain Strings, so swapping them
     * still compiles.
     */
    public CheckPromoCodeLoader(Context context, String phoneNumber, String promoCode) {
        super(context);
        this.phoneNumber = phoneNumber;
        this.promoCode = promoCode;
    }

    @Nullable
    @Override
    public CheckPromoCodeResponse loadInBackground() {
        // A fresh request is built on every load from the two stored strings using chained
        // setters.
        CheckPromoCodeRequest checkPromoCodeRequest = new CheckPromoCodeRequest()
                .setPhoneNumber(phoneNumber)
                .setPromoCode(promoCode);

        return DataProviderLocator.getInstance().checkPromoCode(checkPromoCodeRequest);
    }
}
