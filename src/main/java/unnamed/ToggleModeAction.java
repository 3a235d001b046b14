package unnamed;

// The OK of a server's answer: applies the state the answer's code names.
final class ToggleModeAction implements Action {
    private final byte code;

    ToggleModeAction(MessageHandler handler, byte code) {
        // Only the code is kept; onState is static.
        this.code = code;
    }

    @Override
    public final void execute() {
        MessageHandler.onState(this.code);
    }
}
