/*
 * Loads the timetable from the backend on a loader thread through DataProvider.getTimetable and
 * yields null instead of throwing when the network call fails.
 */
package be.jaltetec.collecto.network.loader;

import android.content.Context;

import be.jaltetec.collecto.network.AbstractAsyncTaskLoader;
import be.jaltetec.collecto.network.DataProviderLocator;
import be.jaltetec.collecto.network.retrofit.response.TimetableResponse;

public class TimetableLoader extends AbstractAsyncTaskLoader<TimetableResponse> {

    public TimetableLoader(Context context) {
        super(context);
    }

    @Override
    public TimetableResponse loadInBackground() {
        // The shared provider's result is returned unchanged, null included.
        return DataProviderLocator.getInstance().getTimetable();
    }

}
