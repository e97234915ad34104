package be.jaltetec.collecto.network;

/**
 * The entry point to retrieve a {@link DataProvider} instance
 */

public class DataProviderLocator {

    public static DataProvider getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Created on the first getInstance call and only once, even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final DataProvider sInstance = new DataProviderImpl();
    }
}
