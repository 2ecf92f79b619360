// Stand-in for the host server's inactive position state (the server is not available here).
package egr.eai.basket;

/**
 * Whether an article position is left out of the pricing, as optional or alternative. The
 * stand-in applies the state to every pricing procedure.
 */
public enum InactivePositionState {
    Active, Optional, Alternative;

    public boolean isInactivePosition(String ppName) {
        return this != Active;
    }

    public boolean isOptionalPosition(String ppName) {
        return this == Optional;
    }
}
