/*
 * Callback for a change in network state, with the new status as a boolean.
 */
package be.jaltetec.collecto.util;

public interface NetworkLocationStateListener {
    void onNetworkChange(boolean networkStatus);
}
