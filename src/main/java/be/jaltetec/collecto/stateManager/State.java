/*
 * Contract for states: doAction receives the shared holder to update.
 */
package be.jaltetec.collecto.stateManager;

public interface State {

    void doAction(CurrentState currentState);
}
