package be.jaltetec.collecto.stateManager;

public class CurrentState {

    /**
     * Static, so every CurrentState reference reads and writes the same state.
     */
    private static State sState;

    private CurrentState(State state){
    }

    private static class SingletonHolder {
        /**
         * Built on the first getInstance call, which also resets sState to null.
         */
        private static final CurrentState sInstance = new CurrentState(sState = null);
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
