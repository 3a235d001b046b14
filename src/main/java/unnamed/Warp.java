package unnamed;

// A warp of the player on the map: while active, the player is sent to the target's position.
public final class Warp {
    public static boolean active;
    public static Sprite target;
}
