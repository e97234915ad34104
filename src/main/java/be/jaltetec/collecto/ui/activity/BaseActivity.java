/*
 * Common base for activities that applies the saved or device language on creation, wraps the
 * context for Calligraphy fonts, and destroys loaders by posting a message to its own Handler.
 * destroyLoader queues a message that handleMessage later turns into a LoaderManager call. onStop
 * clears the queue, so a destroy requested just before stopping never runs.
 */
package be.jaltetec.collecto.ui.activity;

import android.support.v4.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.util.LocaleHelper;
import be.jaltetec.collecto.util.PreferenceUtils;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity implements Handler.Callback{

    private static final int MSG_DESTROY_LOADER = 1;

    private Handler mHandler = new Handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored value of "defaultValue" means no language was chosen, so the device locale's
        // language is used instead.
        String lang = PreferenceUtils.getLocale(this);
        if(lang.equals("defaultValue"))
            lang = Locale.getDefault().getLanguage();
        LocaleHelper.setLocale(this, getResources(), lang);
    }

    protected void destroyLoader(int loaderId) {
        // Going through the queue means the destroy runs after the current call returns, for
        // example when called from inside a loader callback.
        Message msg = Message.obtain(mHandler);
        msg.what = MSG_DESTROY_LOADER;
        msg.arg1 = loaderId;
        msg.sendToTarget();
}

    public Handler getHandler() {
        return mHandler;
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Returns true only for the destroy message; any other what value is reported as
        // unhandled.
        switch (msg.what) {
            case MSG_DESTROY_LOADER: {
                LoaderManager loaderManager = getSupportLoaderManager();
                loaderManager.destroyLoader(msg.arg1);
                return true;
            }
        }
        return false;
    }

    public AlertDialog displayConnectionLostAlert()
    {
        // Shows the dialog immediately and returns it so callers can dismiss it later; OK just
        // closes it.
        return new AlertDialog.Builder(this)
        .setTitle(getString(R.string.popup_network_title))
                .setMessage(getString(R.string.opup_network_text))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    public void onStop(){
        super.onStop();
        // Dropping every pending message keeps a queued loader destroy from running after the
        // activity stops.
        mHandler.removeCallbacksAndMessages(null);
    }
}
