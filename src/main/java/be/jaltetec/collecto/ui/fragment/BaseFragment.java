/*
 * Gives fragments a Handler whose messages are handled by the fragment itself, so a loader can be
 * destroyed from a posted message that runs later on the handler's thread. Pending messages are
 * dropped when the fragment stops.
 */
package be.jaltetec.collecto.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment implements Handler.Callback {
    private static final int MSG_DESTROY_LOADER = 1;
    private Handler mHandler;

    public BaseFragment() {
        mHandler = new Handler(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A null token removes every pending message, so a loader destroy posted before onStop
        // never runs.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Destroys {@link android.support.v4.app.LoaderManager} loader.
     *
     * @param loaderId Loader ID.
     */
    protected void destroyLoader(int loaderId) {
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
        switch (msg.what) {
            case MSG_DESTROY_LOADER:
                getLoaderManager().destroyLoader(msg.arg1);
                return true;
            default:
                return false;
        }
    }
}
