/*
 * Base Service that counts bound clients. It calls onEnterForeground when the count rises from
 * zero and onEnterBackground when it falls back to zero. onBind and onRebind increment the count,
 * and onUnbind decrements it. Subclasses provide the binder and may override the two hooks.
 */
package be.jaltetec.collecto.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class AbstractBoundService extends Service {

    private int mBoundClients = 0;

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public void onRebind(Intent intent) {
        incrementBoundClients();
        super.onRebind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        incrementBoundClients();
        return getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        decrementBoundClients();
        // Returning true asks the system to call onRebind for clients that bind later, so they are
        // counted again.
        return true;
    }

    protected abstract IBinder getBinder();

    private void incrementBoundClients() {
        if (mBoundClients == 0) {
            // The hook runs before the increment, so it sees zero clients on the first bind.
            onEnterForeground();
        }
        mBoundClients++;
    }

    private void decrementBoundClients() {
        mBoundClients--;
        if (mBoundClients == 0) {
            onEnterBackground();
        }
    }

    protected void onEnterBackground() {
        // Nothing to do in the Default Implementation
    }

    protected void onEnterForeground() {
        // Nothing to do in the Default Implementation
    }

    /**
     * The service is not restarted if the system kills it.
     *
     * @return START_NOT_STICKY
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
