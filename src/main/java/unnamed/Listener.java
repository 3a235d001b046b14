/*
 * Action that, on execute, passes its LinkAction's level and slot to the shared ActionSender's
 * sendByteShort.
 */
package unnamed;

final class Listener implements Action {
    private final LinkAction link;

    Listener(LinkAction link) {
        this.link = link;
    }

    @Override
    public final void execute() {
        ActionSender.getInstance().sendByteShort(this.link.level, this.link.slot);
    }
}
