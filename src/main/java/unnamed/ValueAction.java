/*
 * When run, sends its three stored ints as a status through PacketSender, in the order idx,
 * sizeDiv, stepSz; the screen argument is not kept.
 */
package unnamed;

final class ValueAction implements Action
{
    private final int idx;
    private final int stepSz;
    private final int sizeDiv;
    private static int dummyFlag;

    ValueAction(GameScreen2 screen, int idx, int sizeDiv,
                int stepSz)
    {
        this.idx = idx;
        this.sizeDiv = sizeDiv;
        this.stepSz = stepSz;
    }

    @Override
    public final void execute() {
        if(dummyFlag != dummyFlag) {
            dummyFlag = dummyFlag;
        }
        PacketSender.getInstance().sendStatus(idx, sizeDiv, stepSz);
    }
}
