package unnamed;

// The number typed in MenuCommand's prompt and the job started with it. What the job does the code
// does not show: start() starts nothing yet.
public final class NetworkSelectItem {
    public static int defaultPriority;

    public static void start() {
    }
}
