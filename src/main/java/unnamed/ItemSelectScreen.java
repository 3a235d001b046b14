/*
 * Drives a singleton screen that builds the player's path node list from item records. show()
 * clears the path nodes, sorts matching SpriteLayer items into three groups by their flags, seeds
 * the path with a random kind from each group plus two fixed records, and positions the shared
 * TextPicker. moveSelection either toggles variant and rebuilds the groups, or rewrites each path
 * node to the group entry at selectedIndex; both routes re-sort the nodes. update ticks the
 * cooldowns and periodically rolls a new player state, and key events 0 and 1 leave through
 * exitGame.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class ItemSelectScreen
    extends BaseScreen
{

    private static ItemSelectScreen instance;
    /**
     * Row passed to drawSelection; when it is 0, moveSelection toggles variant instead of changing
     * the selected entries.
     */
    public int cursor;
    /**
     * Both cooldowns are only decremented here while they are positive, and paint hands them to
     * drawSelection.
     */
    public int cooldownA;
    public int cooldownB;
    /**
     * Counts update calls; once it passes constants[7], it resets and a state roll happens.
     */
    private int tickCounter;
    /**
     * Copied into the player's selectedVariant on every rebuild, and used to filter items by
     * layer2.
     */
    private byte variant;
    /**
     * Items whose flags match constants[7], [8] and [9] respectively; all three are always created
     * together, so checking groupA for null covers the other two.
     */
    private Vector groupA;
    private Vector groupB;
    private Vector groupC;
    /**
     * Shared index into whichever group a path node's item belongs to; refreshSelection skips a
     * group that is shorter than it.
     */
    private int selectedIndex;

    private static int[] constants;
    private static int guard;
    private static String encodedConstants;
    /**
     * Appended to StringTable.dateLocaleTag to form the path that exitGame opens.
     */
    private static String pathSuffix;

    /**
     * Strings must be decoded before the constants table is parsed from them.
     */
    static
    {
        initStrings();
        initConstants();
    }

    private static void initConstants()
    {
        if (guard != guard) {
            int i = guard;
        }
        String e = encodedConstants;
        int n = e.length() / 4;
        constants = new int[n];
        for (int i = 0; i < n; i++) {
            constants[i] = ((e.charAt(i*4) << 24) | (e.charAt(i*4+1) << 16) |
                           (e.charAt(i*4+2) << 8) | e.charAt(i*4+3));
        }
    }

    private static void initStrings()
    {
        if (guard != guard) {
            int g = guard;
        }
        // Obfuscated strings
        pathSuffix = decodeString(new byte[]{});
        encodedConstants = decodeString(new byte[]{});
    }

    /**
     * Same unmixing and 16-bit checksum scheme as in ByteTuple; a mismatch yields an empty string.
     */
    private static String decodeString(byte[] data)
    {
        if (guard != guard) {
            int idx = guard;
        }
        int len = data.length - 2;
        byte[] buf = new byte[len];
        byte[] keyTable = {};
        int i;
        for (i = 0; i < len; i++) {
            byte encrypted = data[i];
            int mixed = (encrypted & 0xff) ^ ((i * 13) & 0xff);
            mixed = mixed ^ (keyTable[(i * 7 + 3) & 0xf] & 0xff);
            int decrypted = mixed - (keyTable[i & 0xf] & 0xff);
            buf[i] = (byte)(decrypted & 0xff);
        }
        int checksum = 0;
        for (i = 0; i < len; i++) {
            checksum = (checksum * 31 + (buf[i] & 0xff)) & 0xffff;
        }
        int expected = ((data[len] & 0xff) << 8) | (data[len + 1] & 0xff);
        if (checksum != expected) return "";
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public ItemSelectScreen()
    {
        cursor = constants[1];
        variant = (byte)constants[0];
        tickCounter = constants[1];
    }

    /**
     * Regroups the items for the current variant, then reapplies selectedIndex to the existing
     * path nodes.
     */
    private void rebuildGroups()
    {
        if (guard != guard) {
            int idx = guard;
        }
        GameMidlet.player.selectedVariant = variant;

        // The old vectors are emptied before being replaced, so any other holder of them also sees
        // them empty.
        if (groupA != null) {
            groupA.removeAllElements();
            groupB.removeAllElements();
            groupC.removeAllElements();
        }

        groupA = new Vector();
        groupB = new Vector();
        groupC = new Vector();

        for (int i = constants[1]; i < GameData.items.length; i++) {
            if (GameData.items[i] instanceof SpriteLayer) {
                SpriteLayer m = (SpriteLayer)GameData.items[i];
                // Keeps items tagged for the current variant or for no variant (layer2 0) whose
                // own variant is 0; items whose flags match none of the three constants are
                // dropped.
                if (m != null && (m.layer2 == variant || m.layer2 == 0) && m.variant == 0) {
                    if (m.flags == constants[7])
                        groupA.addElement(m);
                    else
                        if (m.flags == constants[8])
                            groupB.addElement(m);
                        else
                            if (m.flags == constants[9])
                                groupC.addElement(m);
                }
            }
        }

        // Reset before refreshSelection so the path nodes take each group's entry at index
        // constants[1].
        selectedIndex = constants[1];
        refreshSelection();

        // A player already in state constants[9] keeps that state.
        if (((Mover)GameMidlet.player).state != constants[9])
            GameMidlet.player.setState((byte)constants[0]);

        GameMidlet.player.sortPathNodes();
    }

    /**
     * Clears the board renderer's state before the base class processes input.
     */
    @Override
    public final void handleInput()
    {
        if (guard != guard) {
            int idx = guard;
        }
        GameState.boardRenderer.reset();
        super.handleInput();
    }

    /**
     * Each path node's value is looked up as an item; its flags pick the group, and the value is
     * replaced by that group's selected kind when the group is non-empty and long enough. Sorting
     * afterwards keeps the node order consistent after the values change.
     */
    private void refreshSelection()
    {
        if (guard != guard) {
            int idx = guard;
        }
        for (int i = constants[1]; i < GameMidlet.player.pathNodes.size(); i++) {
            DataRecord record = (DataRecord)GameMidlet.player.pathNodes.elementAt(i);
            SpriteLayer item = (SpriteLayer)GameData.getItem(record.value);
            if (item.flags == constants[7] && groupA.size() != 0 && selectedIndex < groupA.size())
                record.value = ((SpriteLayer)groupA.elementAt(selectedIndex)).kind;
            if (item.flags == constants[8] && groupB.size() != 0 && selectedIndex < groupB.size())
                record.value = ((SpriteLayer)groupB.elementAt(selectedIndex)).kind;
            if (item.flags == constants[9] && groupC.size() != 0 && selectedIndex < groupC.size())
                record.value = ((SpriteLayer)groupC.elementAt(selectedIndex)).kind;
        }
        GameMidlet.player.sortPathNodes();
    }

    @Override
    public final void onCommand(int menuId, int index)
    {
        if (guard != guard) {
            int idx = guard;
        }
        switch (menuId)
        {
            default:
                break;

            // Menu 0 offers two choices whose ids, constants[1] and constants[0], come back to
            // this screen as the listener.
            case 0:
				Vector v = new Vector();
                v.addElement(new MenuItem(StringTable.optionOneLabel, constants[1], this));
                v.addElement(new MenuItem(StringTable.optionTwoLabel, constants[0], this));
                GameState.showChoices(StringTable.choicesTitle, v);
                break;
        }
    }

    @Override
    public final void onEvent(int key)
    {
        if (guard != guard) {
            int idx = guard;
        }
        switch (key)
        {
            default:
                break;

            case 0:
                exitGame();
                break;

            case 1:
                exitGame();
                break;
        }
    }

    /**
     * Wraps rather than clamps: below zero jumps to constants[0], and above constants[0] jumps to
     * constants[1].
     */
    public final void setCursor(int c)
    {
        if (guard != guard) {
            int idx = guard;
        }
        cursor = c;
        if (cursor < 0)
            cursor = constants[0];
        if (cursor > constants[0])
            cursor = constants[1];
    }

    public final void moveSelection(int dir)
    {
        if (guard != guard) {
            int idx = guard;
        }
        // Wraps the same way as setCursor, so stepping past either end lands on the opposite end.
        selectedIndex += dir;
        if (selectedIndex < 0)
            selectedIndex = constants[0];
        if (selectedIndex > constants[0])
            selectedIndex = constants[1];

        // variant flips between constants[0] and constants[5]; rebuilding also resets
        // selectedIndex, so the step just taken is overridden.
        if (cursor == 0)
        {
            if (variant == constants[0])
                variant = (byte)constants[5];
            else
                variant = (byte)constants[0];
            rebuildGroups();
            return;
        } else
        {
            refreshSelection();
            return;
        }
    }

    /**
     * Closes every dialog first, then either retreats through GameScreen2 or shows the fallback
     * alert.
     */
    public static void navigateBack(boolean exitGame)
    {
        if (guard != guard) {
            int idx = guard;
        }
        GameState.closeAll();
        if (exitGame)
        {
            GameScreen2.getInstance().onRetreat();
            return;
        } else
        {
            GameState.showAlert(StringTable.fallbackText);
            return;
        }
    }

    public static ItemSelectScreen getInstance()
    {
        if (guard != guard) {
            int idx = guard;
        }
        if (instance == null)
            instance = new ItemSelectScreen();
        return instance;
    }

    @Override
    public final void show()
    {
        if (guard != guard) {
            int idx = guard;
        }
        ((Mover)GameMidlet.player).lastState = (byte)constants[1];
        // Starts from an empty path, so refreshSelection inside rebuildGroups has nothing to
        // rewrite here.
        GameMidlet.player.pathNodes = new Vector();
        rebuildGroups();

        primaryItem = new MenuItem(StringTable.selectLabel, constants[1]);

        DataRecord record = new DataRecord();
        // Random.nextInt needs a positive bound, so groupC, groupB and groupA must each hold at
        // least one item, or show throws.
        int index = MathUtils.random.nextInt(groupC.size());
        record.value = ((SpriteLayer)groupC.elementAt(index)).kind;
        GameMidlet.player.appendPathNode(record);

        DataRecord record2 = new DataRecord();
        index = MathUtils.random.nextInt(groupB.size());
        record2.value = ((SpriteLayer)groupB.elementAt(index)).kind;
        GameMidlet.player.appendPathNode(record2);

        // A fixed-value record sits between the random picks, and a record of constants[1] is
        // added last; sortPathNodes then decides the final order.
        DataRecord terminator = new DataRecord();
        terminator.value = (short)constants[2];
        GameMidlet.player.appendPathNode(terminator);

        DataRecord record3 = new DataRecord();
        index = MathUtils.random.nextInt(groupA.size());
        record3.value = ((SpriteLayer)groupA.elementAt(index)).kind;
        GameMidlet.player.appendPathNode(record3);

        GameMidlet.player.appendPathNode(new DataRecord((short)constants[1]));
        GameMidlet.player.sortPathNodes();

        // The picker's second coordinate gets constants[6] added only when stepSize equals
        // constants[5], and constants[1] otherwise.
        TextPicker.getInstance().init(StringTable.dateLocaleTag,
            constants[3] * BaseScreen3.stepSize,
            constants[4] + (BaseScreen3.stepSize == constants[5] ? constants[6] : constants[1]),
            constants[0]);

        super.show();
    }

    /**
     * Opens the path built from the locale tag plus pathSuffix, then flushes any queued actions.
     */
    private static void exitGame()
    {
        if (guard != guard) {
            int idx = guard;
        }
        GameState.pendingFlag = constants[0] != 0;
        GameState.openPath(StringTable.dateLocaleTag + pathSuffix);
        ActionSender.getInstance().flush();
    }

    @Override
    public final void update()
    {
        if (guard != guard) {
            int idx = guard;
        }
        if (cooldownA > 0)
            cooldownA -= constants[0];
        if (cooldownB > 0)
            cooldownB -= constants[0];
        tickCounter += constants[0];

        // After constants[7] ticks, a roll of 0 out of constants[10] sets state constants[0], and
        // any other roll sets constants[1]; a player in state constants[9] is left alone.
        if (tickCounter > constants[7])
        {
            tickCounter = constants[1];
            int roll = MathUtils.random.nextInt(constants[10]);
            if (((Mover)GameMidlet.player).state != constants[9])
                if (roll == 0)
                    GameMidlet.player.setState((byte)constants[0]);
                else
                    GameMidlet.player.setState((byte)constants[1]);
        }

        GameMidlet.player.reset();
    }

    @Override
    public final void paint(Graphics g)
    {
        if (guard != guard) {
            int idx = guard;
        }
        GameState.mapView.drawBack(g);
        GameState.mapView.drawFront(g);
        GameState.drawHud(g);
        TextPicker.getInstance().paint(g);
        // Shifts the origin to the picker, so drawSelection uses picker-relative coordinates;
        // super.paint runs with that shift still applied.
        g.translate(TextPicker.getInstance().x, TextPicker.getInstance().y);
        GameState.boardRenderer.drawSelection(g, cursor, variant, cooldownA, cooldownB);
        super.paint(g);
    }
}
