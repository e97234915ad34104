/*
 * Arrival state that, when run, makes itself the shared current state.
 */
package be.jaltetec.collecto.stateManager;

public class ArrivedState implements State {

    @Override
    public void doAction(CurrentState currentState) {
        currentState.setState(this);
    }

}
