/*
 * Callback for a change in location service state, with true meaning the service is now available.
 */
package be.jaltetec.collecto.util;

public interface LocationServiceStateListener {
    void onLocationServiceStateChange(boolean locationService);
}
