package unnamed;

/**
 * A task that works through the entries of a list: it counts what it has done and reloads the stock
 * when an item it needs has run out.
 */
public abstract class AbstractBatchTask extends Task {
    protected int countA;
    protected int countB;
    private int count;

    protected abstract boolean acceptEntry(ConstructionSprite sprite);

    /**
     * Every counted entry also calls touch.
     */
    protected final void advanceCounter() {
        count++;
        touch();
    }

    protected final void ensureQuota(int itemId) {
        // The counter is read before the refresh, so a change caused by the refresh itself still
        // ends the wait.
        int before = MenuStates.SKIN_C.getCounter();
        GameFacade5.INSTANCE.refreshView();
        // The wait ends when the counter moves away from its earlier value, or after 15 seconds at
        // most.
        MenuStates.SKIN_C.awaitChangeFrom(before, 15000L);
    }

    public int getCount() {
        return count;
    }
}
