/*
 * Lazily built singleton holding one State, which each State implementation installs through
 * setState from its doAction.
 */
package be.jaltetec.collecto.stateManager;

public class CurrentState {

    /**
     * Static, so every reference sees one value; null until the first setState call.
     */
    private static State sState;

    private CurrentState(){
    }

    private static class SingletonHolder {
        /**
         * Built on the first getInstance call.
         */
        private static final CurrentState sInstance = new CurrentState();
    }
    public static CurrentState getInstance() {
        return SingletonHolder.sInstance;
    }

    public void setState(State state){
        sState = state;
    }

    public State getState(){
        return  sState;
    }
}
