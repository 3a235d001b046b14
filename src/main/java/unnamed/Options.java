package unnamed;

// The state shown on the options map button.
public final class Options {
    public static int enabled;
}
