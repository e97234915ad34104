/*
 * A DialogFragment base that lets subclasses destroy a loader later instead of within the current
 * call. It posts a message to its own Handler, and the handler then asks the loader manager to
 * destroy that id. Messages still pending are dropped when the fragment stops.
 */
package be.jaltetec.collecto.ui.dialogFragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment implements Handler.Callback {

    private static final int MSG_DESTROY_LOADER = 1;

    private Handler mHandler;

    public BaseDialogFragment() {
        // Handler(Callback) binds to the looper of the constructing thread and routes each message
        // to handleMessage below.
        mHandler = new Handler(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A null token removes every pending message, so a destroy posted just before onStop never
        // runs.
        mHandler.removeCallbacksAndMessages(null);
    }

    protected void destroyLoader(int loaderId) {
        Message message = Message.obtain(mHandler);
        message.what = MSG_DESTROY_LOADER;
        message.arg1 = loaderId;
        message.sendToTarget();
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DESTROY_LOADER: {
                // Returning true marks the message as handled. Any other what value returns false
                // and is left to the Handler itself.
                getLoaderManager().destroyLoader(msg.arg1);
                return true;
            }
            default:
                return false;
        }
    }
}
