package unnamed;

// The state shown on the player's map button.
public final class PlayerState {
    public static int active;
}
