/*
 * Runs the main in-game map screen. It draws the map layers, ropes, a sliding message banner and
 * the HUD, and on every frame it updates soft keys, ropes, the banner timer and a staged duel
 * cutscene. Server-driven static and instance handlers place, move, pair, equip and remove units
 * on LevelMap and build item, shop and detail views as Vectors of rows passed to
 * TabScreen.setTabs. Session state lives in public static fields shared by those handlers and the
 * singleton from getInstance. Integer constants come from the numbers table that initNumbers fills
 * in the static initializer after initStrings has decoded numberTableData, so every initializer
 * that reads numbers depends on that order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

/**
 * Singleton screen that receives soft-key commands through onCommand and screen events through
 * onEvent. Most incoming handlers are static and look units up by id in LevelMap, so they work
 * even before the instance is shown.
 */
public final class GameScreen2
extends BaseScreen
implements EventListener {
    /**
     * Cleared by setUnitItem and changeState, and set in the static initializer from whether table
     * entry 0 is nonzero.
     */
    public static boolean inputLocked;
    /**
     * Holds the LevelMap.levelIndex current at the moment enterStage was called.
     */
    public static int previousMode;
    public static Image iconImage;
    /**
     * Soft-key item rebuilt by onShow; changeState puts it back as primaryItem once no overlay or
     * tutorial is open.
     */
    private MenuItem leftButton;
    /**
     * Stores the targetId last accepted by changeState.
     */
    public static byte lastState;
    /**
     * Fallback secondary item that update puts back whenever the secondary slot is empty, no
     * overlay is open and no tutorial runs.
     */
    public MenuItem continueButton;
    public static String title;
    /**
     * Chooses the music track in playMusicForState; onBack resets it to table entry 4.
     */
    public static byte menuState;
    /**
     * Stage number recorded by enterStage just before it asks for a refresh.
     */
    public static int stage;
    /**
     * One-shot flag consumed by onTimer; onRetreat also branches on it to decide between a server
     * request and loading the local world map.
     */
    public boolean needsRefresh;
    public static Vector listenerList;
    public static boolean clickLocked;
    public static byte spareByte;
    /**
     * Id of the left duelist set by startBattle; update looks the unit up by this id on every
     * frame of the duel.
     */
    public static int leftEntityId;
    /**
     * Detached scratch copy of a unit's path nodes, rebuilt from scratch by copyUnit and
     * replaceUnit so previews can be edited without touching the source unit's records.
     */
    public static Unit scratchUnit;
    /**
     * Cell type table handed in by loadMap.
     */
    public static short[] cellTypes;
    /**
     * Set to the mapWidth argument by loadMap and to the actor argument by changeState, then sent
     * back by resetDeath.
     */
    public static byte turnState;
    /**
     * Filled in the static initializer with values taken from table entries at positions also
     * taken from the table.
     */
    static byte[] cellFlags;
    public static Image progressBarImage;
    public static GameScreen2 instance;
    /**
     * Duel cutscene stage: startBattle resets it and raises it to table entry 2 once a duelist is
     * placed, then update moves it through entries 3, 15, 9, 11 and finally 22.
     */
    private byte sceneState = (byte)numbers[0];
    /**
     * Integer constants filled by initNumbers; the static and instance initializers read it, so
     * initNumbers must run before any other use.
     */
    private static int[] numbers;
    public static Vector pendingList;
    public static byte savedByte;
    private MenuItem helpButton;
    /**
     * Frames left for the banner line at the head of messageLog; zero means no line is being
     * timed.
     */
    private int messageTimer;
    /**
     * Number of frames each banner line stays at the head of messageLog, taken from table entry 5.
     */
    private int messageDuration;
    /**
     * Unit id stored by onUnitAction just before it sends its request.
     */
    public static int pendingTargetId;
    public static int pendingCount;
    /**
     * FIFO of banner lines: drawContent shows only the first element and update removes it when
     * messageTimer reaches zero.
     */
    private Vector messageLog;
    public static boolean pauseInput;
    public MenuItem menuButton;
    public static int rightEntityId;
    private MenuItem nextButton;
    /**
     * Unit that hero actions, whispers and detail requests target; changeState clears it. Most
     * users null-check it, but onCommand case 2, refreshHud and notifyHeroAction dereference it
     * directly.
     */
    public static Unit activeUnit;
    /**
     * Countdown of the last duel stage; update only advances it while it is non-negative, and the
     * stage ends by setting it to table entry 4.
     */
    private byte cutsceneTimer = (byte)numbers[4];
    /**
     * Entry objects that buildItemList appends as tooltip rows to the always-shown last tab.
     */
    public static Vector entries;
    public static byte nextState;
    /**
     * RopeBody objects drawn between the back and front map layers and updated once per frame.
     */
    public static Vector ropes;
    /**
     * Position spots that startBattle sorts by depth and then uses to place bystanders.
     */
    public static Vector objectList;
    /**
     * buildSelectionMenu builds its detail panel only while this is set and clears it, so each
     * arming yields at most one panel.
     */
    public static boolean awaitingAction;
    /**
     * Set for the duration of a duel; while set, sendCursor sends nothing, setEntityState ignores
     * updates and the action menu is not opened.
     */
    public static boolean inBattle;
    public static boolean canPurchase;

    private static String sceneLogPrefix;
    private static String sceneLogMessage;
    private static String stateLogPrefix;
    private static String commandMarker;
    private static String commandPrefix;
    private static String hitLogPrefix;
    private static String actionSeparator;
    private static String statusLabelSuffix;
    private static String unitLabel;
    private static String tabLabelA;
    private static String tabLabelB;
    private static String tabLabelC;
    private static String tabLabelD;
    private static String tabLabelE;
    private static String tabLabelF;
    private static String mapResourceSuffix;
    private static String menuLogPrefix;
    private static String battleStartLog;
    private static String battleLogPrefix;
    private static String battleLogSeparator;
    /**
     * Decoded string whose characters initNumbers packs, four at a time, into the numbers table.
     */
    private static String numberTableData;

    static { initStrings(); initNumbers(); nextState = (byte)numbers[4]; menuState = (byte)numbers[4]; ropes = new Vector(); pendingCount = numbers[4]; inputLocked = numbers[0] != 0; pauseInput = numbers[0] != 0; inBattle = numbers[0] != 0; clickLocked = numbers[0] != 0; pendingTargetId = numbers[4]; byte[] flags = new byte[numbers[9]]; flags[numbers[0]] = (byte)numbers[24]; flags[numbers[2]] = (byte)numbers[9]; flags[numbers[3]] = (byte)numbers[15]; flags[numbers[15]] = (byte)numbers[11]; cellFlags = flags; awaitingAction = numbers[0] != 0; stage = numbers[4]; previousMode = numbers[4]; }

    /**
     * Sets up the message banner state and calls onShow so every soft-key item exists before the
     * screen is first drawn or shown.
     */
    public GameScreen2() {
        this.messageLog = new Vector();
        this.messageDuration = numbers[5];
        this.needsRefresh = numbers[2] != 0;
        this.onShow();
    }

    /**
     * Queues a speech action on the unit with this id, unless the current level equals table entry
     * 35 or 36. Clearing unit.current first drops any line the unit is showing so the new text
     * takes over. Ids below table entry 12 are also written to the chat log as "label: text",
     * which needs the unit to be a Mover.
     */
    public static void showMessage(int unitId, String text) {
        Unit unit;
        if (LevelMap.levelIndex != numbers[35] && LevelMap.levelIndex != numbers[36] && (unit = LevelMap.findSpriteById(unitId)) != null) {
            unit.current = null;
            // The last argument is entry 2 for ids at or above entry 12 and entry 0 for lower ids,
            // so the two id ranges get different speech styles.
            unit.queueAction(numbers[7], text, (byte)(unitId >= numbers[12] ? numbers[2] : numbers[0]));
            if (unitId < numbers[12]) {
                SoundManager session = SoundManager.getInstance();
                String text2 = ((Mover)unit).label + ": " + text;
                session.chatLog.addLines(text2);
            }
        }
    }

    /**
     * Looks the item up by id and opens its price dialog through showUnitDetails.
     */
    public static void showItemPrompt(int itemId) {
        GameScreen2.showUnitDetails(GameData.getItem((short)itemId));
    }

    /**
     * A kind equal to table entry 4 only shows the text as a toast; any other kind pairs the two
     * units through moveUnits in mode entry 2, passing the kind as the action id and the wager
     * along.
     */
    public final void sendMessage(int fromId, int toId, int kind, String text, int wager) {
        if (kind == numbers[4]) {
            GameState.showToast(text);
        } else {
            this.moveUnits(numbers[2], fromId, toId, kind, wager);
        }
    }

    /**
     * The player is matched by its own turnCount, because it is checked before the LevelMap
     * lookup; the facing byte is stored in offsetX. Unknown ids are ignored.
     */
    public static void setUnitFacing(int unitId, byte facing) {
        Unit unit;
        if (unitId == GameMidlet.player.turnCount) {
            GameMidlet.player.offsetX = (short)facing;
        } else if ((unit = LevelMap.findSpriteById(unitId)) != null) {
            unit.offsetX = (short)facing;
        }
    }

    /**
     * Shows skinName as a toast and copies the three stat values to the player before handling the
     * item. Items whose frameIndex equals table entry 37 change no nodes. An existing node of the
     * same kind is overwritten in place; a kind-entry-4 item while the player already has a target
     * becomes the new target; anything else is appended and sorted.
     */
    public static void applyAction(short itemId, String skinName, int facing, int unitLevel, int animSpeed) {
        Sprite2 item;
        DataRecord existing;
        GameState.showToast(skinName);
        GameMidlet.player.setStat(facing);
        GameMidlet.player.setMaxStat(unitLevel);
        GameMidlet.player.verticalOffset = animSpeed;
        // getItem must return an item here, since its frameIndex is read without a null check.
        if ((item = GameData.getItem(itemId)).frameIndex != numbers[37]) {
            if ((existing = GameData.findElementByKind(item.flags, GameMidlet.player.pathNodes)) != null) {
                existing.value = itemId;
            } else if (item.flags == numbers[4] && GameMidlet.player.targetX != numbers[4]) {
                GameMidlet.player.setTargetX(itemId);
                NetworkSender2.getInstance().sendCount(GameMidlet.player.turnCount);
            } else {
                GameMidlet.player.appendPathNode(new DataRecord(itemId));
                GameMidlet.player.sortPathNodes();
            }
            // The frame is set to table entry 8 whenever the item branch runs, before the second
            // target check below.
            GameMidlet.player.setFrame(numbers[8]);
            // This handles a kind-entry-4 item while the player has no target yet: checkTurn runs
            // and the count is sent, but targetX itself is not set here.
            if (item.flags == numbers[4] && GameMidlet.player.targetX == numbers[4]) {
                GameMidlet.player.checkTurn();
                NetworkSender2.getInstance().sendCount(GameMidlet.player.turnCount);
            }
        }
        // Runs whether or not the item was handled, so any open trade list is dropped after each
        // call.
        GameMidlet.tradeItems = null;
    }

    /**
     * Sends the end-of-turn target code only while the active unit is idle, meaning its mode is
     * zero.
     */
    protected static void onTurnEnd() {
        if (activeUnit != null && activeUnit.mode == 0) {
            PacketSender.getInstance().sendTarget(activeUnit.turnCount, numbers[19]);
        }
    }

    /**
     * The order matters: the stage and the current level are stored first, refreshView reports the
     * player's position, then the request goes out and the waiting indicator starts.
     */
    public static void enterStage(int newStage) {
        GameScreen2.stage = newStage;
        previousMode = LevelMap.levelIndex;
        GameScreen2.getInstance().refreshView();
        Commands.getInstance().request(numbers[6]);
        GameState.startWaiting();
    }

    /**
     * Handles soft-key command ids 0, 2 and 52; other ids are ignored.
     */
    @Override
    public final void onCommand(int commandId, int value) {
        switch (commandId) {
            case 0: {
                MenuFactory.buildMainMenu();
                return;
            }
            case 2: {
                Commands.getInstance().viewUnit(activeUnit.turnCount);
                return;
            }
            case 52: {
                // Command 52 acts only while MapScreen2 is the current screen and the level index
                // equals table entry 4; otherwise the switch falls out.
                if (GameState.currentScreen != MapScreen2.instance || LevelMap.levelIndex != numbers[4]) break;
                GameState.startWaiting();
                Commands.getInstance().request(numbers[6]);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Links two idle units for an action. Both must exist and have mode zero, otherwise nothing
     * changes. Each unit's team is set to the target's id and both actorIds to the source's id.
     * Mode entry 2 pairs them by actionId (duel, walk-to, stand-beside, wager or plain), while any
     * other mode treats actionId as an item used on the target. Every accepted pairing writes one
     * line to the banner log.
     */
    private void moveUnits(int mode, int fromId, int toId, int actionId, int wager) {
        Unit fromUnit = LevelMap.findSpriteById(fromId);
        Unit toUnit = LevelMap.findSpriteById(toId);
        if (fromUnit != null && toUnit != null && fromUnit.mode == 0 && toUnit.mode == 0) {
            fromUnit.team = toUnit.turnCount;
            fromUnit.actorId = fromUnit.turnCount;
            toUnit.actorId = fromUnit.turnCount;
            toUnit.team = toUnit.turnCount;
            if (fromId == GameMidlet.player.turnCount) {
                GameMidlet.player.startY = ((Sprite)toUnit).posY;
                // The player stops one table-entry-1 step short of the target on the side it came
                // from: with posX 100 and the target at 160 it aims for 160 minus entry 1, and
                // from 200 it aims for 160 plus entry 1.
                int targetX = ((Sprite)GameMidlet.player).posX < toUnit.posX ? toUnit.posX - numbers[1] : toUnit.posX + numbers[1];
                GameMidlet.player.startX = targetX;
                GameScreen2.sendCursor(targetX, ((Sprite)toUnit).posY, ((Mover)GameMidlet.player).lastState, GameMidlet.player.speed);
            }
            if (toId == GameMidlet.player.turnCount) {
                // When the player is the target it stays in place; the direction sent depends on
                // whether the source's lastState is zero.
                GameScreen2.sendCursor(((Sprite)GameMidlet.player).posX, ((Sprite)GameMidlet.player).posY, ((Mover)fromUnit).lastState == 0 ? (int)Mover.defaultState : numbers[0], GameMidlet.player.speed);
            }
            // The target's stance is reset to table entry 4 before the action id is examined.
            if (mode == numbers[2]) {
                toUnit.stance = numbers[4];
                switch (actionId) {
                    case 0: {
                        // Action 0 starts a duel: both units get mode entry 33 and the log line
                        // names the source and the target.
                        toUnit.mode = fromUnit.mode = numbers[33];
                        String logLine = ((Mover)fromUnit).label + " " + Strings.duelText + ((Mover)toUnit).label;
                        this.addLogLine(logLine);
                        break;
                    }
                    case 100: {
                        // Action 100 clears both move queues and sends the source to the target's
                        // position, shifted down by table entry 11, with the target stored as its
                        // partner.
                        if (toUnit.mode == 0) {
                            fromUnit.mode = numbers[37];
                            toUnit.mode = numbers[37];
                            fromUnit.moveQueue.removeAllElements();
                            toUnit.moveQueue.removeAllElements();
                            fromUnit.partner = toUnit;
                            fromUnit.setTarget(toUnit.posX, ((Sprite)toUnit).posY + numbers[11]);
                        }
                        break;
                    }
                    case 101: {
                        if (toUnit.mode == 0) {
                            fromUnit.mode = numbers[8];
                            toUnit.mode = numbers[8];
                            fromUnit.moveQueue.removeAllElements();
                            toUnit.moveQueue.removeAllElements();
                            fromUnit.partner = toUnit;
                            // Action 101 places the source beside the target by entry 20, on the
                            // same side the source already stands, and entry 3 lower.
                            if (fromUnit.posX < toUnit.posX) {
                                fromUnit.setTarget(toUnit.posX - numbers[20], ((Sprite)toUnit).posY + numbers[3]);
                            } else {
                                fromUnit.setTarget(toUnit.posX + numbers[20], ((Sprite)toUnit).posY + numbers[3]);
                            }
                        }
                        break;
                    }
                    case 102:
                    case 103: {
                        // Actions 102 and 103 share one path: both units get mode entry 38 and the
                        // same wager, truncated to a short.
                        toUnit.mode = fromUnit.mode = numbers[38];
                        toUnit.wager = fromUnit.wager = (short)wager;
                        String logLine = ((Mover)fromUnit).label + " " + Strings.partnerText + " " + ((Mover)toUnit).label;
                        this.addLogLine(logLine);
                        break;
                    }
                    default: {
                        // Unknown action ids still log a line joining the two labels with
                        // actionSeparator.
                        String logLine = ((Mover)fromUnit).label + actionSeparator + ((Mover)toUnit).label;
                        this.addLogLine(logLine);
                        break;
                    }
                }
            } else {
                // The item-use path: the source gets mode entry 29, the target mode entry 6, and
                // the target keeps the item id in actionId so equipItem can later look it up.
                fromUnit.mode = numbers[29];
                toUnit.mode = numbers[6];
                toUnit.stance = numbers[4];
                toUnit.actionId = actionId;
                Sprite2 item = GameData.getItem((short)actionId);
                String act = ((Mover)fromUnit).label + " " + Strings.usedText + " " + item.label + " " + Strings.onText + " " + ((Mover)toUnit).label;
                this.addLogLine(act);
            }
            // Runs for every accepted pairing, whichever branch above was taken.
            toUnit.lastInput = toUnit.frame;
            toUnit.flashTimer = (short)numbers[0];
            fromUnit.lastInput = fromUnit.frame;
            fromUnit.flashTimer = (short)numbers[0];
        }
    }

    /**
     * Rebuilds every soft-key item each time the screen is shown, so labels follow the current
     * GameState flags. The primary item is leftButton, unless overlays are open and no tutorial
     * runs, in which case continueButton takes that slot.
     */
    @Override
    public final void onShow() {
        this.leftButton = new MenuItem(StringTable.menuLabel, numbers[0], this);
        this.primaryItem = this.leftButton;
        String actionsLabel = Strings.actionsLabel;
        this.menuButton = ItemGridMenu.getInstance().createActionItem(actionsLabel, new MenuOpenAction(this), numbers[1]);
        // The label is empty when showMenuButton is off; otherwise it is the select label with no
        // overlays open and the menu label while any are open.
        String continueLabel = GameState.showMenuButton ? GameState.overlayCount == 0 ? StringTable.selectLabel : StringTable.menuLabel : "";
        this.continueButton = new MenuItem(continueLabel, numbers[2], this);
        if (GameState.overlayCount > 0 && GameState.tutorial == null) {
            this.primaryItem = this.continueButton;
        }
        this.nextButton = new MenuItem(StringTable.exitLabel, numbers[3], this);
        // The help item is built without this screen as its listener, unlike the other items here.
        this.helpButton = new MenuItem(Strings.infoLabel, numbers[3]);
        // The shared LevelMap.selectionItem is replaced as well, so update always attaches the
        // latest instance to the tertiary slot.
        LevelMap.selectionItem = new MenuItem(Strings.actionsLabel, numbers[2], this);
    }

    /**
     * Creates the instance lazily on first call; the constructor runs onShow, so the returned
     * screen already has its soft-key items.
     */
    public static GameScreen2 getInstance() {
        if (instance == null) {
            instance = new GameScreen2();
        }
        return instance;
    }

    /**
     * Asks for confirmation; ViewUpdateTask carries this screen and the record to act on once the
     * player confirms.
     */
    protected final void showDialog(Record record) {
        GameState.showConfirm(Strings.recordPrompt, new ViewUpdateTask(this, record));
    }

    /**
     * Opens a confirmation whose accept action is a SettingsAction bound to this screen.
     */
    public final void openSettings() {
        GameState.showConfirm(Strings.settingsPrompt, new SettingsAction(this));
    }

    /**
     * Builds an item browser in TabScreen, unless TabScreen is already current. Only kind 0 builds
     * anything. The items are the given cellCodes or, when those are absent, every GameData item
     * with a positive price slot on the requested layer. Layer entry 16 browses the active unit's
     * items split into tabs by item kind; other layers make one titled tab. stopWaiting runs only
     * on the kind 0 path.
     */
    public final void buildItemList(byte kind, int layer, String label, short[] cellCodes, int extra, String[] labelArray) {
        if (GameState.currentScreen == TabScreen.getInstance()) {
            return;
        }
        GameScreen2.copyUnit(GameMidlet.player);
        if (layer == numbers[16]) {
            if (activeUnit == null) {
                return;
            }
            // Layer entry 16 is about the active unit, so the call stops when none is set and
            // otherwise bases the scratch copy on that unit.
            GameScreen2.copyUnit(activeUnit);
        } else {
            GameScreen2.copyUnit(GameMidlet.player);
        }
        Vector items = new Vector();
        if (kind == 0) {
            Sprite2 item;
            if (cellCodes != null && cellCodes.length != 0) {
                for (int i = numbers[0]; i < cellCodes.length; ++i) {
                    items.addElement(GameData.getItem(cellCodes[i]));
                }
            } else {
                for (int i = numbers[0]; i < GameData.items.length; ++i) {
                    item = GameData.items[i];
                    if (item == null) continue;
                    // Keeps an item when either of its two price slots is positive and its layer
                    // matches; items with both slots at zero or below are skipped.
                    if (item.slots[numbers[0]] <= 0 && item.slots[numbers[2]] <= 0 || layer != item.layer) continue;
                    items.addElement(item);
                }
            }
            if (layer == numbers[16]) {
                // The tab arrays are sized by table entry 22 and filled at indices given by
                // entries 0, 2, 3, 15, 9 and 11.
                Vector[] tabItems = new Vector[numbers[22]];
                for (int i = numbers[0]; i < numbers[22]; ++i) {
                    tabItems[i] = new Vector();
                }
                int[] tabCounts = new int[numbers[22]];
                for (int i = numbers[0]; i < items.size(); ++i) {
                    item = (Sprite2)items.elementAt(i);
                    String itemLabel = "";
                    // labelArray is read at the item's index, so when it is non-empty it must be
                    // at least as long as the item list.
                    if (labelArray != null && labelArray.length > 0) {
                        itemLabel = labelArray[i];
                    }
                    String buttonLabel = unitLabel;
                    // Items are routed by kind flags. tabCounts keeps a running index per tab, so
                    // each TowerSlot and its ButtonAction know their position within their own tab
                    // rather than in the full list.
                    if (item.flags == numbers[20]) {
                        tabItems[numbers[0]].addElement(new TowerSlot(this, buttonLabel, new ButtonAction(this, item, cellCodes != null ? cellCodes[i] : (short)numbers[4], layer, itemLabel, extra, tabCounts[numbers[0]]), item, cellCodes != null ? cellCodes[i] : (short)numbers[4], tabCounts[numbers[0]], extra, layer));
                        tabCounts[numbers[0]] = tabCounts[numbers[0]] + numbers[2];
                        continue;
                    }
                    if (item.flags == numbers[24]) {
                        tabItems[numbers[2]].addElement(new TowerSlot(this, buttonLabel, new ButtonAction(this, item, cellCodes != null ? cellCodes[i] : (short)numbers[4], layer, itemLabel, extra, tabCounts[numbers[2]]), item, cellCodes != null ? cellCodes[i] : (short)numbers[4], tabCounts[numbers[2]], extra, layer));
                        tabCounts[numbers[2]] = tabCounts[numbers[2]] + numbers[2];
                        continue;
                    }
                    if (item.flags == numbers[25] || item.flags == numbers[36] || item.flags == numbers[11]) {
                        tabItems[numbers[3]].addElement(new TowerSlot(this, buttonLabel, new ButtonAction(this, item, cellCodes != null ? cellCodes[i] : (short)numbers[4], layer, itemLabel, extra, tabCounts[numbers[3]]), item, cellCodes != null ? cellCodes[i] : (short)numbers[4], tabCounts[numbers[3]], extra, layer));
                        tabCounts[numbers[3]] = tabCounts[numbers[3]] + numbers[2];
                        continue;
                    }
                    if (item.flags == numbers[5]) {
                        tabItems[numbers[15]].addElement(new TowerSlot(this, buttonLabel, new ButtonAction(this, item, cellCodes != null ? cellCodes[i] : (short)numbers[4], layer, itemLabel, extra, tabCounts[numbers[15]]), item, cellCodes != null ? cellCodes[i] : (short)numbers[4], tabCounts[numbers[15]], extra, layer));
                        tabCounts[numbers[15]] = tabCounts[numbers[15]] + numbers[2];
                        continue;
                    }
                    if (item.flags == numbers[48]) {
                        tabItems[numbers[9]].addElement(new TowerSlot(this, buttonLabel, new ButtonAction(this, item, cellCodes != null ? cellCodes[i] : (short)numbers[4], layer, itemLabel, extra, tabCounts[numbers[9]]), item, cellCodes != null ? cellCodes[i] : (short)numbers[4], tabCounts[numbers[9]], extra, layer));
                        tabCounts[numbers[9]] = tabCounts[numbers[9]] + numbers[2];
                        continue;
                    }
                    // Any kind not matched above falls into the tab at entry 11, the same tab that
                    // later receives the Entry tooltip rows.
                    tabItems[numbers[11]].addElement(new TowerSlot(this, buttonLabel, new ButtonAction(this, item, cellCodes != null ? cellCodes[i] : (short)numbers[4], layer, itemLabel, extra, tabCounts[numbers[11]]), item, cellCodes != null ? cellCodes[i] : (short)numbers[4], tabCounts[numbers[11]], extra, layer));
                    tabCounts[numbers[11]] = tabCounts[numbers[11]] + numbers[2];
                }
                int tabCount = numbers[0];
                for (int i = numbers[0]; i < tabItems.length; ++i) {
                    // First pass counts the visible tabs: empty tabs are hidden, but the tab at
                    // entry 11 always counts so the tooltip rows have a place.
                    if (tabItems[i].size() <= 0 && i != numbers[11]) continue;
                    ++tabCount;
                }
                String[] tabTitles = new String[numbers[22]];
                tabTitles[numbers[0]] = tabLabelA;
                tabTitles[numbers[2]] = tabLabelB;
                tabTitles[numbers[3]] = tabLabelC;
                tabTitles[numbers[15]] = tabLabelD;
                tabTitles[numbers[9]] = tabLabelE;
                tabTitles[numbers[11]] = tabLabelF;
                byte[] tabIds = new byte[numbers[22]];
                tabIds[numbers[0]] = (byte)numbers[0];
                tabIds[numbers[2]] = (byte)numbers[2];
                tabIds[numbers[3]] = (byte)numbers[3];
                tabIds[numbers[15]] = (byte)numbers[15];
                tabIds[numbers[9]] = (byte)numbers[9];
                tabIds[numbers[11]] = (byte)numbers[11];
                Vector[] shownTabs = new Vector[tabCount];
                byte[] tipStates = new byte[tabCount];
                String[] shownTitles = new String[tabCount];
                tabCount = numbers[0];
                int tab = numbers[0];
                // Second pass packs the visible tabs, their titles and ids into arrays of exactly
                // tabCount, keeping the original tab order.
                while (tab < tabItems.length) {
                    if (tabItems[tab].size() > 0 || tab == numbers[11]) {
                        if (tab == numbers[11]) {
                            // Tooltip rows go after the item rows, and entryOffset records how
                            // many item rows came first; with three item rows, the tooltips start
                            // at offset 3.
                            int entryOffset = tabItems[numbers[11]].size();
                            for (int i = numbers[0]; i < entries.size(); ++i) {
                                Entry entry = (Entry)entries.elementAt(i);
                                tabItems[numbers[11]].addElement(new TooltipPanel(this, Strings.partnerText, new DelayedFlushAction(this, i, entry.startCol), i, entry, entryOffset));
                            }
                        }
                        shownTabs[tabCount] = tabItems[tab];
                        tipStates[tabCount] = tabIds[tab];
                        shownTitles[tabCount] = tabTitles[tab];
                        ++tabCount;
                    }
                    ++tab;
                }
                // TabScreen is shown before setTabs, and Console.active is set from table entry 2
                // in between.
                TabScreen.getInstance().show();
                Console.active = numbers[2] != 0;
                TabScreen.getInstance().setTabs(shownTitles, shownTabs, null);
            } else {
                Vector slots = new Vector();
                for (int i = numbers[0]; i < items.size(); ++i) {
                    item = (Sprite2)items.elementAt(i);
                    String itemLabel = "";
                    if (labelArray != null && labelArray.length > 0) {
                        itemLabel = labelArray[i];
                    }
                    // Layer entry 7 uses the buy label, layer entry 16 the unit label and every
                    // other layer the view label.
                    String buttonLabel = layer == numbers[7] ? Strings.buyLabel : (layer == numbers[16] ? unitLabel : Strings.viewLabel);
                    slots.addElement(new TowerSlot(this, buttonLabel, new ButtonAction(this, item, cellCodes != null ? cellCodes[i] : (short)numbers[4], layer, itemLabel, extra, i), item, cellCodes != null ? cellCodes[i] : (short)numbers[4], i, extra, layer));
                }
                // With no matching items the single-tab browser is not opened at all.
                if (slots.size() > 0) {
                    TabScreen.getInstance().show();
                    Console.active = numbers[2] != 0;
                    TabScreen clientInfo = TabScreen.getInstance();
                    String[] titles = new String[numbers[2]];
                    titles[numbers[0]] = label;
                    Vector[] tabs = new Vector[numbers[2]];
                    tabs[numbers[0]] = slots;
                    clientInfo.setTabs(titles, tabs, null);
                }
            }
            GameState.stopWaiting();
        }
    }

    /**
     * Signals.handleList may consume the list first. Otherwise the list is stored as the current
     * trade items and the matching view is refreshed: the settings view when the item grid
     * backdrop is visible, else the trade tabs through onSelectMenu.
     */
    public final void showTradeItems(Vector vector) {
        if (Signals.handleList(vector)) {
            return;
        }
        GameMidlet.tradeItems = vector;
        if (ItemGridMenu.getInstance().backdropVisible) {
            ItemGridMenu.getInstance();
            ItemGridMenu.showSettings();
        } else {
            this.onSelectMenu();
        }
    }

    /**
     * Sets up a duel scene between two unit ids. It closes any open TabScreen, sorts the placement
     * spots and units, moves both duelists to the scene's starting spots, spreads every other unit
     * over the sorted spots and restores draw order by Y. The cutscene itself runs later in
     * update, driven by sceneState.
     */
    public final void startBattle(int leftId, int rightId) {
        if (GameState.currentScreen == TabScreen.instance) {
            TabScreen.getInstance().handleBack();
        }
        System.out.println(battleStartLog);
        GameState.introStep = numbers[2];
        GameScreen2.leftEntityId = leftId;
        rightEntityId = rightId;
        inBattle = numbers[2] != 0;
        this.sceneState = (byte)numbers[0];
        int i;
        // Exchange sort into ascending depth: each position i is compared with every later j and
        // swapped when i is deeper. placedObject is updated after a swap so later comparisons use
        // the element now at i.
        for (i = numbers[0]; i < objectList.size() - numbers[2]; ++i) {
            Position placedObject = (Position)objectList.elementAt(i);
            for (int j = i + numbers[2]; j < objectList.size(); ++j) {
                Position placedObject2 = (Position)objectList.elementAt(j);
                if (placedObject.depth <= placedObject2.depth) continue;
                objectList.setElementAt(placedObject2, i);
                objectList.setElementAt(placedObject, j);
                placedObject = placedObject2;
            }
        }
        // Same exchange sort by turnCount, but only between unit sprites (kind zero); non-unit
        // sprites keep their positions in the list.
        for (i = numbers[0]; i < LevelMap.sprites.size() - numbers[2]; ++i) {
            Sprite sprite = (Sprite)LevelMap.sprites.elementAt(i);
            if (sprite.kind != 0) continue;
            for (int j = i + numbers[2]; j < LevelMap.sprites.size(); ++j) {
                Sprite other = (Sprite)LevelMap.sprites.elementAt(j);
                if (other.kind != 0 || ((Unit)sprite).turnCount <= ((Unit)other).turnCount) continue;
                LevelMap.sprites.setElementAt(other, i);
                LevelMap.sprites.setElementAt(sprite, j);
                sprite = other;
            }
        }
        for (i = numbers[0]; i < LevelMap.sprites.size(); ++i) {
            Unit unit;
            Sprite sprite = (Sprite)LevelMap.sprites.elementAt(i);
            if (sprite.kind != 0) continue;
            unit = (Unit)sprite;
            // Every unit's queued moves are cleared so no earlier path runs on during the scene.
            unit.moveQueue.removeAllElements();
            if (unit.turnCount == rightId) {
                unit.posX = unit.startX = numbers[0];
                ((Sprite)unit).posY = unit.startY = numbers[6] * LevelMap.tileSize + LevelMap.tileSize / numbers[3] - LevelMap.tileSize / numbers[3];
                unit.stepSize = numbers[3];
                this.sceneState = (byte)numbers[2];
                // The right duelist's path node slots are replaced by four fixed items and then
                // sorted; the left duelist gets two replacements.
                unit.replacePathNode(numbers[59], numbers[20]);
                unit.replacePathNode(numbers[60], numbers[24]);
                unit.replacePathNode(numbers[61], numbers[5]);
                unit.replacePathNode(numbers[62], numbers[48]);
                unit.sortPathNodes();
                continue;
            }
            if (unit.turnCount != leftId) continue;
            unit.posX = unit.startX = numbers[0];
            ((Sprite)unit).posY = unit.startY = numbers[6] * LevelMap.tileSize + LevelMap.tileSize / numbers[3] + LevelMap.tileSize / numbers[3];
            unit.stepSize = numbers[3];
            this.sceneState = (byte)numbers[2];
            unit.replacePathNode(numbers[63], numbers[20]);
            unit.replacePathNode(numbers[64], numbers[24]);
            unit.sortPathNodes();
        }
        // Both duelists are looked up before removal, so the bystander loop below skips them and
        // they can be appended again at the end.
        Unit leftUnit = LevelMap.findSpriteById(leftId);
        Unit rightUnit = LevelMap.findSpriteById(rightId);
        LevelMap.sprites.removeElement(leftUnit);
        LevelMap.sprites.removeElement(rightUnit);
        int offset = numbers[0];
        for (int index = numbers[0]; index < LevelMap.sprites.size(); ++index) {
            Unit bystander;
            Sprite sprite = (Sprite)LevelMap.sprites.elementAt(index);
            // The unit with id entry 13 also stays where it is; update later makes it speak the
            // duel lines.
            if (sprite.kind != 0 || (bystander = (Unit)sprite).turnCount == numbers[13]) continue;
            // offset divided by entry 3 picks the spot, so when entry 3 exceeds one, that many
            // consecutive bystanders share a spot and are spread by index modulo entry 3 in the y
            // formula.
            Position spot = (Position)objectList.elementAt(offset / numbers[3]);
            // Spot coordinates are first turned into screen space relative to the camera and kept
            // in the cursor and pointer globals; setPosition below adds the camera back to get
            // world coordinates.
            GameState.cursorX = GameState.pointerX = spot.row - Camera.getInstance().currentX + LevelMap.tileSize / numbers[3];
            GameState.cursorY = GameState.pointerY = spot.col - Camera.getInstance().currentY + LevelMap.tileSize / numbers[3] + index % numbers[3] * (LevelMap.tileSize - numbers[11]);
            ++offset;
            bystander.setPosition(GameState.cursorX + Camera.getInstance().currentX, GameState.cursorY + Camera.getInstance().currentY);
        }
        // The duelists go back at the end of the list, and sortByY then restores the normal
        // drawing order.
        LevelMap.sprites.addElement(leftUnit);
        LevelMap.sprites.addElement(rightUnit);
        LevelMap.sortByY(LevelMap.sprites);
        GameState.stopWaiting();
        System.out.println(battleLogPrefix + inBattle + battleLogSeparator + this.sceneState);
    }

    /**
     * Draws a labelled progress bar. The fill width is value times the usable bar width divided by
     * table entry 7, clamped to the bar, so a value equal to entry 7 fills it completely. Larger
     * values stop at the full width and negative results are replaced by entry 0.
     */
    public static void drawStatusBar(Graphics g, String label, int x, int y, int value) {
        g.drawImage(progressBarImage, x, y + numbers[3], numbers[41]);
        int barWidth = progressBarImage.getWidth() - numbers[9] * BaseScreen3.stepSize;
        int fillWidth;
        if ((fillWidth = value * barWidth / numbers[7]) > barWidth) {
            fillWidth = barWidth;
        }
        if (fillWidth < 0) {
            fillWidth = numbers[0];
        }
        // The label is drawn to the left of the bar position and vertically centred using
        // keyRepeat divided by entry 3.
        GameState.smallFont.drawText(g, label, x - numbers[42] * BaseScreen3.stepSize, y + numbers[9] * BaseScreen3.stepSize - BaseScreen3.keyRepeat / numbers[3], numbers[2]);
        int barX = x - numbers[43] * BaseScreen3.stepSize;
        // Three rectangles make up the bar: the filled body, a thinner stripe near its lower edge
        // and an edge mark of width entry 2 at the end of the fill.
        TextPicker.fillRectColor(barX, y + numbers[9] * BaseScreen3.stepSize - numbers[2], fillWidth, numbers[9] * BaseScreen3.stepSize, numbers[44], g);
        TextPicker.fillRectColor(barX, y + numbers[11] * BaseScreen3.stepSize - numbers[2], fillWidth, numbers[2] * BaseScreen3.stepSize, numbers[45], g);
        TextPicker.fillRectColor(barX + fillWidth, y + numbers[9] * BaseScreen3.stepSize - numbers[2], numbers[2], numbers[9] * BaseScreen3.stepSize, numbers[46], g);
        // The numeric value is drawn only when a label is given, placed past the width of
        // statusLabelSuffix.
        if (!label.equals("")) {
            GameState.smallFont.drawText(g, String.valueOf(value), x + numbers[47] * BaseScreen3.stepSize + GameState.smallFont.measureWidth(statusLabelSuffix), y + numbers[9] * BaseScreen3.stepSize - BaseScreen3.keyRepeat / numbers[3], numbers[2]);
        }
    }

    /**
     * The GameScreen menu hook sees the key first, then the base screen's handling runs.
     */
    @Override
    public final void onKeyDown(int keyCode) {
        GameScreen.getInstance().openMenu(keyCode, this);
        super.onKeyDown(keyCode);
    }

    /**
     * Opens a shop for the unit in TabScreen, with the layout chosen by nextState. States 1 and 6
     * and states 2 and 7 each give two tabs split by item kind and limited to two layers; any
     * other state gives one shop tab. An item is listed when it has a price, its variant is zero
     * or matches the unit's, its layer is one of the two shop layers and its frameIndex is above
     * entry 37. shopMode is stored after the tabs are set.
     */
    private void openShop(Unit unit, int shopMode) {
        GameScreen2.copyUnit(unit);
        byte[] tabKinds = null;
        byte[] shopLayers = new byte[numbers[3]];
        // Preset layers used only by the single-tab default branch; when nextState is not entry 15
        // both layer slots keep the zero values of a new byte array.
        if (nextState == numbers[15]) {
            shopLayers[numbers[0]] = (byte)numbers[15];
            shopLayers[numbers[2]] = (byte)numbers[6];
        }
        System.out.println(menuLogPrefix + nextState);
        Vector[] tabs;
        String[] tabTitles;
        byte[] counters;
        switch (nextState) {
            case 1: 
            case 6: {
                tabKinds = new byte[numbers[3]];
                tabKinds[numbers[0]] = (byte)numbers[24];
                tabKinds[numbers[2]] = (byte)numbers[20];
                tabs = new Vector[numbers[3]];
                tabs[numbers[0]] = new Vector();
                tabs[numbers[2]] = new Vector();
                tabTitles = new String[numbers[3]];
                tabTitles[numbers[0]] = Strings.firstShopTab;
                tabTitles[numbers[2]] = Strings.secondShopTab;
                shopLayers[numbers[0]] = (byte)numbers[2];
                shopLayers[numbers[2]] = (byte)numbers[22];
                counters = new byte[numbers[3]];
                break;
            }
            case 2: 
            case 7: {
                tabKinds = new byte[numbers[3]];
                tabKinds[numbers[0]] = (byte)numbers[40];
                tabKinds[numbers[2]] = (byte)numbers[34];
                tabs = new Vector[numbers[3]];
                tabs[numbers[0]] = new Vector();
                tabs[numbers[2]] = new Vector();
                tabTitles = new String[numbers[3]];
                tabTitles[numbers[0]] = Strings.thirdShopTab;
                tabTitles[numbers[2]] = Strings.fourthShopTab;
                counters = new byte[numbers[3]];
                shopLayers[numbers[0]] = (byte)numbers[3];
                shopLayers[numbers[2]] = (byte)numbers[10];
                break;
            }
            default: {
                tabs = new Vector[numbers[2]];
                tabs[numbers[0]] = new Vector();
                tabTitles = new String[numbers[2]];
                tabTitles[numbers[0]] = Strings.shopTitle;
                counters = new byte[numbers[2]];
                break;
            }
        }
        for (int i = numbers[0]; i < GameData.items.length; ++i) {
            if (GameData.items[i] == null || GameData.items[i].frameIndex == numbers[37]) continue;
            Sprite2 item = GameData.items[i];
            // A non-negative frameIndex points at another entry in GameData.items whose variant
            // applies; otherwise the item's own variant is used. Both casts need the entry to be a
            // SpriteLayer.
            byte variant = item.frameIndex >= 0 ? ((SpriteLayer)GameData.items[item.frameIndex]).variant : ((SpriteLayer)item).variant;
            if (item == null || item.slots[numbers[0]] <= 0 && item.slots[numbers[2]] <= 0 || unit.selectedVariant != variant && variant != 0 || shopLayers[numbers[0]] != item.layer && shopLayers[numbers[2]] != item.layer || item.frameIndex <= numbers[37]) continue;
            // Single-tab shops add InfoPanel rows; multi-tab shops add a UnitInfoItem row to every
            // tab whose kind matches the item's flags, each with its own counter as the slot
            // index.
            if (tabKinds == null) {
                byte slot = counters[numbers[0]];
                tabs[numbers[0]].addElement(new InfoPanel(this, StringTable.selectLabel, new FlushAction(this, item), item, slot));
                counters[numbers[0]] += numbers[2];
                continue;
            }
            for (int j = numbers[0]; j < tabs.length; ++j) {
                if (tabKinds[j] != item.flags) continue;
                byte slotIndex = counters[j];
                tabs[j].addElement(new UnitInfoItem(this, StringTable.selectLabel, new RefreshAction3(this, item), item, slotIndex));
                counters[j] += numbers[2];
            }
        }
        // After the tabs are set, the shop mode is stored and the first row selected before the
        // waiting indicator stops.
        TabScreen.getInstance().show();
        Console.active = numbers[2] != 0;
        TabScreen.getInstance().setTabs(tabTitles, tabs, null);
        TabScreen.shopMode = shopMode;
        TabScreen.getInstance().selectFirst();
        GameState.stopWaiting();
        // On level entry 54 in tutorial mode a tutorial sequence starts on top of the shop screen.
        if (LevelMap.levelIndex == numbers[54] && GameState.tutorialMode) {
            MapScreen tutorialScreen;
            GameState.tutorial = tutorialScreen = new MapScreen();
            tutorialScreen.startSequenceC(TabScreen.instance);
        }
    }

    /**
     * Creates a swaying effect sprite, places it relative to its owner and adds it to the sprite
     * list; the sort is applied to drawList, not to the sprites list it was added to.
     */
    public static void addEntity(byte entityType, int ownerId, short peerId, int uid, short actionId, short extra) {
        SwayingSprite spriteEffect = new SwayingSprite(entityType, peerId, uid);
        spriteEffect.place(ownerId, actionId, extra);
        LevelMap.sprites.addElement(spriteEffect);
        LevelMap.sortByY(LevelMap.drawList);
    }

    /**
     * Lists a unit's items for display using a throwaway copy of the unit. Path nodes whose item
     * is unknown or whose kind equals entry 39 or 40 are left out, and a unit with a target gets
     * one extra record for it. The rows come from makeItemList with list kind entry 0.
     */
    public final Vector buildUnitMenu(Unit unit, int n) {
        Unit copy = new Unit();
        ((Mover)copy).label = ((Mover)unit).label;
        copy.setStat(unit.getCurrentStat());
        copy.turnCount = unit.turnCount;
        copy.targetX = unit.targetX;
        copy.offsetX = unit.offsetX;
        for (int i = numbers[0]; i < unit.pathNodes.size(); ++i) {
            Sprite2 item;
            DataRecord elementRecord = (DataRecord)unit.pathNodes.elementAt(i);
            // getItem returning null skips the record instead of failing.
            if ((item = GameData.getItem(elementRecord.value)) == null || item.flags == numbers[39] || item.flags == numbers[40]) continue;
            copy.appendPathNode(elementRecord);
        }
        if (copy.targetX != numbers[4]) {
            DataRecord elementRecord2 = new DataRecord(copy.targetX);
            // The target record's type is entry 7 minus offsetX; with offsetX 2 it becomes entry 7
            // minus 2.
            elementRecord2.type = (byte)(numbers[7] - copy.offsetX);
            copy.pathNodes.addElement(elementRecord2);
        }
        new Vector();
        return this.makeItemList(copy.pathNodes, copy.turnCount, numbers[0]);
    }

    /**
     * Builds the gold line from player stat slot entry 0, formatted by GameState, followed by the
     * currency suffix.
     */
    public static String getStatusText() {
        return Strings.goldLabel + ": " + GameState.formatNumber(GameMidlet.player.stats[numbers[0]]) + Strings.currencySuffix;
    }

    /**
     * Lists every record in GameData.dfList of the given type as PortraitRow entries in one titled
     * tab; the row index counts within the filtered list, not within dfList.
     */
    public final void showListDialog(String title, int recordType) {
        int index;
        Record record;
        Vector records = new Vector();
        for (index = numbers[0]; index < GameData.dfList.size(); ++index) {
            record = (Record)GameData.dfList.elementAt(index);
            if (record.type != recordType) continue;
            records.addElement(record);
        }
        Vector rows = new Vector();
        for (int i = numbers[0]; i < records.size(); ++i) {
            record = (Record)records.elementAt(i);
            rows.addElement(new PortraitRow(this, Strings.viewLabel, new ApplyItemAction(this, record), record, i));
        }
        TabScreen.getInstance().show();
        TabScreen clientInfo = TabScreen.getInstance();
        String[] titles = new String[numbers[2]];
        titles[numbers[0]] = title;
        Vector[] tabs = new Vector[numbers[2]];
        tabs[numbers[0]] = rows;
        clientInfo.setTabs(titles, tabs, null);
    }

    /**
     * Installs a new tile map. The mapCode argument becomes the map width and the row count is the
     * byte count divided by it, so 600 bytes with mapCode 30 give 20 rows. The mapWidth argument
     * is stored in turnState. When mapHeight differs from LevelMap.loadState another map is
     * requested and the view is not marked ready.
     */
    public static void loadMap(byte[] dataArray, byte mapWidth, byte mapHeight, byte mapCode, Image bg, short[] mapType, Vector mapObjects, Vector mapLinks) {
        GameScreen2.cellTypes = mapType;
        GameState.introStep = numbers[0];
        turnState = mapWidth;
        LevelMap.mapObjects = mapObjects;
        LevelMap.mapLinks = mapLinks;
        ByteArrayInputStream bais = new ByteArrayInputStream(dataArray);
        LevelMap.tiles = new short[dataArray.length];
        LevelMap.mapWidth = (short)mapCode;
        LevelMap.mapHeight = (short)(dataArray.length / mapCode);
        LevelMap.background = bg;
        if (bg != null) {
            // A small block of pixels is read from the background image and the first one becomes
            // the fill colour behind the map.
            int[] rgb = new int[numbers[9]];
            bg.getRGB(rgb, numbers[0], numbers[3], numbers[0], numbers[0], numbers[3], numbers[3]);
            LevelMap.backgroundColor = rgb[numbers[0]];
        }
        try {
            // ByteArrayInputStream.read returns each byte as 0 to 255, so tiles hold unsigned
            // values; a failure is only printed and leaves the remaining tiles as they are.
            for (int k = numbers[0]; k < LevelMap.tiles.length; ++k) {
                LevelMap.tiles[k] = (short)bais.read();
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        if (mapHeight != LevelMap.loadState) {
            Commands.getInstance().requestMap(mapHeight);
            return;
        }
        GameState.mapView.ready();
    }

    /**
     * Each option becomes a menu item whose ValueAction carries the menu type, the current
     * selection and the option's index.
     */
    public final void showChoiceMenu(int menuType, int selected, String title, String[] options) {
        Vector items = new Vector();
        for (int i = numbers[0]; i < options.length; ++i) {
            items.addElement(new MenuItem(options[i], new ValueAction(this, menuType, selected, i)));
        }
        GameState.showMenu(title, items);
    }

    /**
     * Equips the item stored in the unit's actionId: a path node of the same kind is overwritten
     * in place, otherwise a new node is appended and the list sorted. The item must be a
     * SpriteLayer.
     */
    public static void equipItem(Unit unit) {
        DataRecord elementRecord;
        if ((elementRecord = GameData.findElementByKind(((SpriteLayer)GameData.getItem((short)unit.actionId)).flags, unit.pathNodes)) == null) {
            unit.appendPathNode(new DataRecord((short)unit.actionId));
            unit.sortPathNodes();
        } else {
            elementRecord.value = (short)unit.actionId;
        }
    }

    /**
     * Opens a price dialog from the item's two price slots, with SelectAction and RefreshAction2
     * bound to the item as its two choices.
     */
    public static void showUnitDetails(Sprite2 item) {
        GameState.showPriceDialog(item.slots[numbers[0]], item.slots[numbers[2]], new SelectAction(item), new RefreshAction2(item), null);
    }

    /**
     * An empty list shows nothing; otherwise each ScrollText becomes a SpriteItem titled with its
     * text and laid out in the item grid.
     */
    public final void confirmItems(Vector texts) {
        if (texts.size() == 0) {
            return;
        }
        Vector items = new Vector();
        for (int i = numbers[0]; i < texts.size(); ++i) {
            ScrollText scrollText = (ScrollText)texts.elementAt(i);
            items.addElement(new SpriteItem(this, scrollText.title, new NotifyAction(this, scrollText), scrollText));
        }
        ItemGridMenu.getInstance().layoutItems(items);
    }

    /**
     * Maps menuState 0 to 5 to a track id and asks the server to play it. States 2 and 4 share a
     * track, as do 3 and 5, and any other state plays entry 0.
     */
    public static void playMusicForState() {
        int trackId = numbers[0];
        switch (menuState) {
            case 0: {
                trackId = numbers[15];
                break;
            }
            case 1: {
                trackId = numbers[10];
                break;
            }
            case 2: {
                trackId = numbers[21];
                break;
            }
            case 3: {
                trackId = numbers[32];
                break;
            }
            case 4: {
                trackId = numbers[21];
                break;
            }
            case 5: {
                trackId = numbers[32];
                break;
            }
            default:
                break;
        }
        Commands.getInstance().playMusic(trackId);
    }

    /**
     * Ignored while a state is already pending, meaning nextState differs from entry 4; onBack and
     * resetDeath clear it. The player's position is sent first, then waiting starts and the
     * request goes out with the new state recorded.
     */
    public final void setNextState(byte state) {
        if (GameScreen2.nextState != numbers[4]) {
            return;
        }
        this.refreshView();
        System.out.println(stateLogPrefix + state);
        GameState.startWaiting();
        GameScreen2.nextState = state;
        Commands.getInstance().request(numbers[6]);
    }

    /**
     * Switches to the level selected by levelCode and fills it with the received sprites.
     * levelCode indexes a local table of size entry 10, so it must be within it. Units other than
     * the player get their start point, facing and terrain variant and are added; sprites of kind
     * entry 11 get their targets set to their current position so they do not move. The player is
     * then re-reported, the camera frame set, and a tutorial sequence may start.
     */
    public final void startTurn(byte levelCode, Vector sprites, Vector mapObjects, Vector mapLinks) {
        byte[] mapCoords = new byte[numbers[10]];
        mapCoords[numbers[0]] = (byte)numbers[55];
        mapCoords[numbers[2]] = (byte)numbers[5];
        mapCoords[numbers[3]] = (byte)numbers[56];
        mapCoords[numbers[15]] = (byte)numbers[57];
        mapCoords[numbers[9]] = (byte)numbers[58];
        mapCoords[numbers[11]] = (byte)numbers[19];
        mapCoords[numbers[22]] = (byte)numbers[23];
        LevelMap.mapObjects = mapObjects;
        LevelMap.mapLinks = mapLinks;
        GameState.mapView.changeLevel(mapCoords[levelCode]);
        if (mapObjects != null) {
            LevelMap.buildObjects();
        }
        for (int i = numbers[0]; i < sprites.size(); ++i) {
            Sprite sprite = (Sprite)sprites.elementAt(i);
            if (sprite.kind == 0) {
                Unit unit = (Unit)sprite;
                unit.startX = unit.posX;
                unit.startY = ((Sprite)unit).posY;
                unit.facing2 = ((Mover)unit).lastState;
                unit.sortPathNodes();
                if (unit.turnCount != GameMidlet.player.turnCount) {
                    GameScreen2.applyTerrain(unit);
                    LevelMap.addUnit(unit);
                }
                continue;
            }
            if (sprite.kind != numbers[11]) continue;
            SwayingSprite swayingSprite = (SwayingSprite)sprite;
            swayingSprite.targetX = swayingSprite.posX;
            swayingSprite.targetY = ((Sprite)swayingSprite).posY;
            LevelMap.sprites.addElement(swayingSprite);
        }
        if (Player2.active) {
            GameScreen2.sendCursor(Player2.camera.row, Player2.camera.col, ((Mover)GameMidlet.player).lastState, GameMidlet.player.speed);
        } else {
            ((Sprite)GameMidlet.player).posY += numbers[2];
            this.refreshView();
        }
        GameScreen2.centerCamera(GameMidlet.player.frame);
        if (GameState.tutorialMode && mapCoords[levelCode] == numbers[19]) {
            GameState.tutorial = new MapScreen();
            GameState.tutorial.advanceSequenceE();
        }
    }

    // Each table entry is packed big-endian into four characters.
    private static void initNumbers() {
        String numTable = numberTableData;
        // Trailing characters that do not fill four are ignored; the characters 0x00 0x00 0x01
        // 0x02 give the value 258.
        int count = numTable.length() / 4;
        numbers = new int[count];
        for (int j = 0; j < count; ++j) {
            numbers[j] = (numTable.charAt(j * 4) << 24) | (numTable.charAt(j * 4 + 1) << 16) | (numTable.charAt(j * 4 + 2) << 8) | numTable.charAt(j * 4 + 3);
        }
    }

    /**
     * Entering the screen activates the exit item created in onShow.
     */
    @Override
    public final void onEnter() {
        this.nextButton.activate();
    }

    /**
     * Opens a form with entry 15 text editors, all using input mode entry 3 and the first one
     * focused. The confirm item gets the editors through SwapItemsAction, and ListMenu becomes the
     * active menu.
     */
    protected final void showTeamSelect() {
        TextEditor[] teamInputs = new TextEditor[numbers[15]];
        int letterIdx = numbers[0];
        while (letterIdx < numbers[15]) {
            teamInputs[letterIdx] = new TextEditor();
            teamInputs[letterIdx].setInputMode(numbers[3]);
            ++letterIdx;
        }
        teamInputs[numbers[0]].setFocused(numbers[2] != 0);
        MenuItem menuItem = new MenuItem(Strings.confirmLabel, new SwapItemsAction(this, teamInputs));
        ListMenu.getInstance().setup(teamInputs, Strings.teamTitle, Strings.teamHint, menuItem);
        GameState.activeMenu = ListMenu.getInstance();
    }

    /**
     * Decodes every string field once during class initialisation; initNumbers reads
     * numberTableData, so it has to run after this.
     */
    private static void initStrings() {
        sceneLogPrefix = decodeString(new byte[]{});
        sceneLogMessage = decodeString(new byte[]{});
        stateLogPrefix = decodeString(new byte[]{(byte)4, (byte)122, (byte)117, (byte)0, (byte)-81, (byte)44, (byte)-40, (byte)-36, (byte)19, (byte)-33, (byte)-117, (byte)-13, (byte)-75, (byte)81});
        commandMarker = decodeString(new byte[]{});
        commandPrefix = decodeString(new byte[]{});
        hitLogPrefix = decodeString(new byte[]{});
        actionSeparator = decodeString(new byte[]{});
        statusLabelSuffix = decodeString(new byte[]{});
        unitLabel = decodeString(new byte[]{});
        tabLabelA = decodeString(new byte[]{});
        tabLabelB = decodeString(new byte[]{});
        tabLabelC = decodeString(new byte[]{});
        tabLabelD = decodeString(new byte[]{});
        tabLabelE = decodeString(new byte[]{});
        tabLabelF = decodeString(new byte[]{});
        mapResourceSuffix = decodeString(new byte[]{});
        menuLogPrefix = decodeString(new byte[]{(byte)20, (byte)0, (byte)27, (byte)10, (byte)-50, (byte)45, (byte)-58, (byte)-42, (byte)72, (byte)-113, (byte)-23, (byte)-86});
        battleStartLog = decodeString(new byte[]{});
        battleLogPrefix = decodeString(new byte[]{(byte)17, (byte)123, (byte)98, (byte)10, (byte)-88, (byte)34, (byte)-58, (byte)-42, (byte)27, (byte)-6, (byte)-63, (byte)60, (byte)18, (byte)120, (byte)47, (byte)38, (byte)6, (byte)111, (byte)-83, (byte)-105, (byte)-26, (byte)-128, (byte)-17, (byte)-30, (byte)0, (byte)-83, (byte)83, (byte)29, (byte)34, (byte)-22, (byte)97, (byte)118, (byte)118, (byte)31, (byte)-27, (byte)-79, (byte)-19, (byte)-91});
        battleLogSeparator = decodeString(new byte[]{});
        numberTableData = decodeString(new byte[]{(byte)-96, (byte)-119, (byte)-117, (byte)113, (byte)4, (byte)-98, (byte)109, (byte)-73, (byte)-126, (byte)-81, (byte)77, (byte)-100, (byte)-124, (byte)-20, (byte)15, (byte)22, (byte)-75, (byte)26, (byte)62, (byte)96, (byte)121, (byte)13, (byte)120, (byte)23, (byte)-46, (byte)-97, (byte)-99, (byte)7, (byte)116, (byte)60, (byte)63, (byte)76, (byte)0, (byte)41, (byte)43, (byte)-11, (byte)-28, (byte)62, (byte)-51, (byte)27, (byte)-30, (byte)-49, (byte)-19, (byte)63, (byte)36, (byte)12, (byte)-17, (byte)-67, (byte)-48, (byte)-7, (byte)27, (byte)-38, (byte)13, (byte)35, (byte)-33, (byte)-96, (byte)50, (byte)-6, (byte)126, (byte)46, (byte)-41, (byte)27, (byte)94, (byte)-90, (byte)12, (byte)-55, (byte)-53, (byte)49, (byte)6, (byte)-76, (byte)-83, (byte)100, (byte)66, (byte)106, (byte)13, (byte)-45, (byte)-60, (byte)-110, (byte)-126, (byte)-107, (byte)117, (byte)-38, (byte)-2, (byte)-96, (byte)57, (byte)73, (byte)125, (byte)-108, (byte)-110, (byte)-102, (byte)-59, (byte)-125, (byte)-76, (byte)-4, (byte)20, (byte)4, (byte)64, (byte)105, (byte)95, (byte)81, (byte)36, (byte)-2, (byte)-6, (byte)-60, (byte)-94, (byte)-113, (byte)-73, (byte)115, (byte)100, (byte)-52, (byte)69, (byte)116, (byte)16, (byte)57, (byte)101, (byte)-127, (byte)-44, (byte)46, (byte)9, (byte)-12, (byte)-14, (byte)-1, (byte)-17, (byte)35, (byte)84, (byte)28, (byte)-17, (byte)-92, (byte)32, (byte)9, (byte)36, (byte)-15, (byte)-124, (byte)30, (byte)-26, (byte)36, (byte)2, (byte)47, (byte)-26, (byte)19, (byte)4, (byte)108, (byte)27, (byte)-108, (byte)-16, (byte)-39, (byte)-47, (byte)-28, (byte)-11, (byte)-111, (byte)-4, (byte)-109, (byte)19, (byte)-38, (byte)88, (byte)-61, (byte)-12, (byte)-68, (byte)-31, (byte)-60, (byte)-128, (byte)-87, (byte)-125, (byte)17, (byte)100, (byte)-66, (byte)-102, (byte)67, (byte)35, (byte)-118, (byte)46, (byte)126, (byte)103, (byte)-53, (byte)-83, (byte)52, (byte)80, (byte)121, (byte)-89, (byte)65, (byte)20, (byte)-18, (byte)-29, (byte)-76, (byte)-78, (byte)-65, (byte)-123, (byte)99, (byte)-108, (byte)-36, (byte)32, (byte)100, (byte)96, (byte)73, (byte)107, (byte)-79, (byte)-60, (byte)-34, (byte)-48, (byte)-28, (byte)-62, (byte)45, (byte)-58, (byte)-98, (byte)-24, (byte)44, (byte)1, (byte)-42, (byte)-11, (byte)-74, (byte)126, (byte)43, (byte)-12, (byte)14, (byte)41, (byte)83, (byte)18, (byte)-33, (byte)-35, (byte)96, (byte)52, (byte)124, (byte)-1, (byte)74, (byte)-64, (byte)-23, (byte)-21, (byte)-62, (byte)-92, (byte)126, (byte)-120, (byte)48, (byte)34, (byte)15, (byte)45, (byte)-99, (byte)-28, (byte)76, (byte)-81, (byte)59, (byte)-112, (byte)-71, (byte)-34, (byte)52, (byte)84, (byte)-82, (byte)93, (byte)61, (byte)114, (byte)127, (byte)125, (byte)-26, (byte)-44, (byte)-100, (byte)95, (byte)30, (byte)-96, (byte)-119, (byte)-117, (byte)9, (byte)4, (byte)-98, (byte)109, (byte)-35, (byte)-126, (byte)-81, (byte)84, (byte)93, (byte)43, (byte)-20, (byte)15, (byte)31, (byte)-74, (byte)-27, (byte)123, (byte)-95, (byte)55, (byte)-70, (byte)61, (byte)-44, (byte)-47, (byte)-79, (byte)-99, (byte)67, (byte)125, (byte)122, (byte)-20, (byte)68, (byte)0, (byte)48, (byte)109, (byte)35, (byte)-74, (byte)-95});
    }

    /**
     * Sets the level of a unit found by id; unknown ids are ignored.
     */
    public static void setUnitLevel(int unitId, short level) {
        Unit unit;
        if ((unit = LevelMap.findSpriteById(unitId)) != null) {
            unit.level = level;
        }
    }

    /**
     * Replaces the unit's effect queue with the given vector and restarts its tick counter at
     * entry 0.
     */
    public static void setUnitPath(int unitId, Vector effects) {
        Unit unit;
        if ((unit = LevelMap.findSpriteById(unitId)) != null) {
            unit.effectQueue = effects;
            unit.effectTicks = (short)numbers[0];
        }
    }

    /**
     * Rebuilds the soft-key items before the base show, so the current GameState flags choose the
     * labels.
     */
    @Override
    public final void show() {
        this.onShow();
        super.show();
    }

    /**
     * Queues a banner line. The timer starts only when idle, so a line added while another is
     * shown waits its turn; with a duration of 40, a second line added when 10 frames are left
     * shows after those 10 run out.
     */
    private void addLogLine(String line) {
        this.messageLog.addElement(line);
        if (this.messageTimer == 0) {
            this.messageTimer = this.messageDuration;
        }
    }

    /**
     * Asks the sound manager to play the audio that belongs to the current screen.
     */
    protected static void resumeSession() {
        SoundManager.getInstance().playFor(GameState.currentScreen);
    }

    /**
     * Sends the active unit's id with byte code entry 0; nothing is sent without an active unit.
     */
    protected static void notifyUnitSelected() {
        if (activeUnit != null) {
            PacketSender.getInstance().sendByteInt(numbers[0], activeUnit.turnCount);
        }
    }

    /**
     * Event 0 opens the main menu, 1 opens the action menu only outside a duel, 2 goes back
     * through onBack and 3 resets the whole game.
     */
    @Override
    public final void onEvent(int eventId) {
        switch (eventId) {
            case 0: {
                MenuFactory.buildMainMenu();
                return;
            }
            case 1: {
                if (!inBattle) {
                    ItemGridMenu.getInstance().showActionMenu();
                    return;
                }
                break;
            }
            case 2: {
                this.onBack();
                return;
            }
            case 3: {
                GameScreen2.resetGame();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Copies the variant of the unit's first item of kind entry 34 into selectedVariant; when
     * there is none the variant stays as it was.
     */
    private static void applyTerrain(Unit unit) {
        SpriteLayer spriteLayer;
        if ((spriteLayer = GameData.findItemByKind(unit.pathNodes, numbers[34])) != null) {
            unit.selectedVariant = spriteLayer.variant;
        }
    }

    /**
     * When asked, clears the item list cache before showing the toast.
     */
    public static void showNotice(boolean refresh, String title) {
        if (refresh) {
            ItemListScreen2.getInstance();
            ItemListScreen2.clearCache();
        }
        GameState.showToast(title);
    }

    /**
     * BotScheduler may take the request; otherwise a dialog with accept and decline items is built
     * from the text and added to the sound manager. When that manager is not the current screen,
     * BaseScreen.scrollOffset grows by entry 2.
     */
    public final void showConfirm(Unit unit, String text) {
        if (BotScheduler.handleRequest(unit.turnCount)) {
            return;
        }
        LogView snapshot = new LogView(Strings.friendTitle, numbers[37], new MenuItem(Strings.acceptLabel, new ResumeGameTask(this, unit)), new MenuItem(Strings.declineLabel, new PrepareTask(this, unit)), numbers[0] != 0);
        snapshot.addLines(text);
        SoundManager session = SoundManager.getInstance();
        snapshot.needsRedraw = numbers[2] != 0;
        session.addDialog(snapshot);
        if (GameState.currentScreen != SoundManager.getInstance()) {
            BaseScreen.scrollOffset += numbers[2];
        }
    }

    /**
     * Signals may consume the touch data first; otherwise it becomes the grid menu's items and
     * this screen its content.
     */
    public final void handleTouch(int[] touchEvent) {
        if (Signals.handleTouch(touchEvent)) {
            return;
        }
        GridMenu.getInstance().setItems(touchEvent);
        GridMenu.getInstance().setContent(this);
    }

    /**
     * Shows one Info tab whose content is a single stats panel for the cell data; the tab Vector
     * is left null and the panel is passed as the detail list. TabScreen is shown only if it is
     * not already current.
     */
    public final void showSummary(CellData cellData) {
        Vector detail = new Vector();
        detail.addElement(this.createSummaryItem(cellData));
        TabScreen.getInstance().showTabs = numbers[2] != 0;
        TabScreen clientInfo = TabScreen.getInstance();
        String[] titles = new String[numbers[2]];
        titles[numbers[0]] = Strings.infoTab;
        clientInfo.setTabs(titles, new Vector[numbers[2]], detail);
        if (GameState.currentScreen != TabScreen.getInstance()) {
            TabScreen.getInstance().show();
        }
    }

    // The last two bytes hold a checksum of the decoded text; a mismatch yields an empty string.
    private static String decodeString(byte[] encData) {
        int dataLength = encData.length - 2;
        byte[] dataBuf = new byte[dataLength];
        byte[] keyBytes = new byte[]{};
        for (int i = 0; i < dataLength; ++i) {
            int v = (encData[i] & 255) ^ ((i * 13) & 255) ^ (keyBytes[(i * 7 + 3) & 15] & 255);
            v = (v - (keyBytes[i & 15] & 255)) & 255;
            dataBuf[i] = (byte) v;
        }
        // A 16-bit rolling hash, h times 31 plus each byte, kept modulo 65536: the bytes 1 and 2
        // give 1 times 31 plus 2, which is 33.
        int hash = 0;
        for (int i = 0; i < dataLength; ++i) {
            hash = (hash * 31 + (dataBuf[i] & 255)) & 0xffff;
        }
        // The stored hash is big-endian, with the high byte first.
        int storedHash = ((encData[dataLength] & 255) << 8) | (encData[dataLength + 1] & 255);
        if (hash != storedHash) {
            return "";
        }
        // Text that passes the check is read as UTF-8; a decoding error also yields the empty
        // string.
        try {
            return new String(dataBuf, 0, dataLength, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Removes the path node with the given uid from another unit; calls naming the player or an
     * unknown unit or uid are ignored.
     */
    public static void removeItem(int unitId, int uid) {
        Unit unit;
        DataRecord elementRecord;
        if (unitId != GameMidlet.player.turnCount && (unit = LevelMap.findSpriteById(unitId)) != null && (elementRecord = GameData.findElement(unit.pathNodes, uid)) != null) {
            unit.pathNodes.removeElement(elementRecord);
        }
    }

    /**
     * Shows a progress notice and asks the server about the active unit; nothing happens without
     * one.
     */
    protected static void showHeroInfo() {
        if (activeUnit != null) {
            GameState.showProgress(Strings.requestText);
            PacketSender.getInstance().sendId(activeUnit.turnCount);
        }
    }

    /**
     * Builds a preview of the player wearing the item. The player's nodes are copied into
     * scratchUnit, and each node whose item has the same kind flags is swapped for the new item's
     * kind. If no node matched, the item is appended and the list sorted; the sort runs only in
     * that case.
     */
    public static void replaceUnit(Sprite2 item) {
        GameScreen2.scratchUnit = new Unit();
        ((Mover)GameScreen2.scratchUnit).lastState = (byte)numbers[0];
        GameScreen2.scratchUnit.pathNodes = new Vector();
        int itemReplaced = numbers[0];
        for (int i = numbers[0]; i < GameMidlet.player.pathNodes.size(); ++i) {
            DataRecord dataRecord = new DataRecord();
            dataRecord.value = ((DataRecord)GameMidlet.player.pathNodes.elementAt(i)).value;
            if (GameData.getItem(dataRecord.value).flags == item.flags) {
                dataRecord.value = item.kind;
                itemReplaced = numbers[2];
            }
            GameScreen2.scratchUnit.appendPathNode(dataRecord);
        }
        if (itemReplaced == 0) {
            DataRecord dataRecord = new DataRecord();
            dataRecord.value = item.kind;
            GameScreen2.scratchUnit.appendPathNode(dataRecord);
            GameScreen2.scratchUnit.sortPathNodes();
        }
    }

    /**
     * Returns to the login screen with a fresh player. Player items and map data are cleared, the
     * world reset and login resources loaded, then listeners, cached lists, sprites, notices and
     * context handlers are dropped, and the player and its stats are replaced with new objects.
     */
    public static void resetGame() {
        if (GameMidlet.player.pathNodes != null) {
            GameMidlet.player.pathNodes.removeAllElements();
        }
        LevelMap.mapId = numbers[4];
        LevelMap.mapData = null;
        LevelMap.tileSize = numbers[35];
        GameFacade4.getInstance().resetWorld();
        LoginScreen.getInstance().show();
        LoginScreen.getInstance().loadResources();
        BoardScreen.listening = numbers[0] != 0;
        BoardScreen.lastMode = numbers[0];
        ItemListScreen2.currentItems = null;
        LevelMap.sprites.removeAllElements();
        GameMidlet.player = new Unit();
        GameMidlet.playerStats = new CellData();
        GameState.notices.removeAllElements();
        Context.getInstance().handler = null;
        Context.getInstance().packetHandler = null;
    }

    /**
     * Marks the unit for removal rather than removing it, stops its current move, and drops the
     * rope that BattleScene.findAction returns for its id.
     */
    public static void removeUnitEffect(int unitId) {
        Unit unit;
        RopeBody ropeBody;
        if ((unit = LevelMap.findSpriteById(unitId)) != null) {
            unit.resetMove();
            unit.pendingRemoval = numbers[2] != 0;
            if ((ropeBody = BattleScene.findAction(unitId)) != null) {
                ropes.removeElement(ropeBody);
            }
        }
    }

    /**
     * Ends waiting and flags a pending use. The record is looked up in GameData.dfList by code;
     * type entry 11 also sends the player's count, and the unitId argument is then applied to the
     * player as a stat value.
     */
    public static void useItem(short uid, int unitId) {
        Record record;
        GameState.stopWaiting();
        TabScreen.pendingUse = numbers[2] != 0;
        if ((record = Record.findByCode(GameData.dfList, uid)) != null) {
            if (record.type == numbers[11]) {
                NetworkSender2.getInstance().sendCount(GameMidlet.player.turnCount);
            }
            GameMidlet.player.setStat(unitId);
        }
    }

    /**
     * Builds entry 9 action items from Strings.menuOptions, each with icon index option plus entry
     * 10 and a StateCheckAction carrying its option. The handler is cleared before layout.
     */
    protected final void buildMenu() {
        Vector items = new Vector();
        int option = numbers[0];
        while (option < numbers[9]) {
            items.addElement(ItemGridMenu.getInstance().createActionItem(Strings.menuOptions[option], new StateCheckAction(this, option), option + numbers[10]));
            ++option;
        }
        ItemGridMenu.getInstance().handler = null;
        ItemGridMenu.getInstance().layoutItems(items);
    }

    /**
     * Action 0 asks the player to confirm and sends the position on accept; action entry 2 stores
     * the unit as pending target and requests entry 8 from the server. Unknown units only stop the
     * waiting indicator.
     */
    public final void onUnitAction(byte action, int unitId) {
        Mover unit;
        GameState.stopWaiting();
        if ((unit = LevelMap.findSpriteById(unitId)) != null) {
            if (action == 0) {
                String prompt = Strings.confirmPrefix + unit.label + ". " + Strings.confirmSuffix;
                GameState.showConfirm(prompt, new SendPositionAction(this, unitId));
            } else if (action == numbers[2]) {
                pendingTargetId = unitId;
                Commands.getInstance().request(numbers[8]);
                GameState.startWaiting();
            }
        }
    }

    /**
     * Sends the stored turnState with entry 4 and clears the pending state so setNextState accepts
     * a new one.
     */
    public static void resetDeath() {
        PacketSender.getInstance().sendMove(turnState, numbers[4]);
        nextState = (byte)numbers[4];
    }

    /**
     * Runs its work once after needsRefresh is set. MapScreen2 mode entry 3 sends a mode change;
     * any other mode is turned into a move code from a local table indexed by the mode, so the
     * mode must be within that table's size of entry 10.
     */
    public final void onTimer() {
        if (this.needsRefresh) {
            this.needsRefresh = numbers[0] != 0;
            GameState.startWaiting();
            if (MapScreen2.getInstance().mode == numbers[3]) {
                Commands.getInstance().sendMode((byte)numbers[4]);
                return;
            }
            byte[] moveCodes = new byte[numbers[10]];
            moveCodes[numbers[0]] = (byte)numbers[0];
            moveCodes[numbers[2]] = (byte)numbers[49];
            moveCodes[numbers[3]] = (byte)numbers[20];
            moveCodes[numbers[15]] = (byte)numbers[29];
            moveCodes[numbers[9]] = (byte)numbers[30];
            moveCodes[numbers[11]] = (byte)numbers[8];
            moveCodes[numbers[22]] = (byte)numbers[41];
            PacketSender.getInstance().sendMove(moveCodes[MapScreen2.getInstance().mode], numbers[4]);
        }
    }

    /**
     * Drawing order is map back layer, ropes, map front layer, the banner, then the HUD, with the
     * clip reset between groups.
     */
    @Override
    public final void drawContent(Graphics graphics) {
        GameState.resetClip(graphics);
        GameState.mapView.drawBack(graphics);
        if (ropes.size() > 0) {
            for (int j = numbers[0]; j < ropes.size(); ++j) {
                ((RopeBody)ropes.elementAt(j)).draw(graphics);
            }
        }
        GameState.mapView.drawFront(graphics);
        GameState.resetClip(graphics);
        if (this.messageLog.size() != 0) {
            String message = (String)this.messageLog.elementAt(numbers[0]);
            int shift;
            // shift counts frames since the head line started, capped at entry 24.
            if ((shift = this.messageDuration - this.messageTimer) > numbers[24]) {
                shift = numbers[24];
            }
            int textX = GameState.screenWidth;
            // The start x halves once per elapsed frame, so the line slides in from the right: a
            // 240-pixel screen gives 120, 60 and then 30 after three frames, plus entry 15.
            for (int step = numbers[0]; step < shift; ++step) {
                textX >>= numbers[2];
            }
            GameState.largeFont.drawText(graphics, message, textX + numbers[15], numbers[3], numbers[0]);
        }
        GameState.resetClip(graphics);
        HudRenderer.paint(graphics);
    }

    /**
     * The use item opens target selection for the entries; with broadcast set it is wrapped in a
     * menu item whose BroadcastAction holds both the inner item and the entries.
     */
    public final MenuItem makeMenuItem(Vector entries, int listMode, int m, boolean broadcast) {
        MenuItem menuItem = new MenuItem(Strings.useLabel, new TargetSelectAction(this, entries, listMode, m));
        if (broadcast) {
            return new MenuItem(StringTable.menuLabel, new BroadcastAction(this, menuItem, entries));
        }
        return menuItem;
    }

    /**
     * Aborts the duel scene: the battle flag and sceneState are reset and every unit's step size
     * goes back to entry 9.
     */
    private void resetTurnFlags() {
        inBattle = numbers[0] != 0;
        this.sceneState = (byte)numbers[0];
        for (int i = numbers[0]; i < LevelMap.sprites.size(); ++i) {
            Sprite sprite = (Sprite)LevelMap.sprites.elementAt(i);
            if (sprite.kind == 0) {
                ((Unit)sprite).stepSize = numbers[9];
            }
        }
    }

    /**
     * Opens the sound manager's view for the active unit with its label and returns to this
     * screen; activeUnit must be set.
     */
    protected final void refreshHud() {
        SoundManager.getInstance().open(activeUnit.turnCount, ((Mover)activeUnit).label);
        SoundManager.getInstance().setReturnScreen(this);
    }

    /**
     * Applies a level change sent by the server. A targetId of entry 4 only shows an error prompt.
     * Otherwise the current level is either cleared in place or switched through changeLevel,
     * spawn and teleport overrides move the player, the screen is shown, received sprites are
     * added, and the camera, soft keys, tutorial and player movement state are reset.
     * Signals.flush and AccessGuard.report run in both cases.
     */
    public final void changeState(byte actor, byte targetId, short entityId, short a, Vector entities, Vector mapObjects, Vector mapLinks) {
        if (targetId == numbers[4]) {
            GameState.showPrompt(Strings.errorText, numbers[25], null);
        } else {
            // Map objects and links are stored only while no map is loading, meaning loadState
            // equals entry 4.
            if (LevelMap.loadState == numbers[4]) {
                LevelMap.mapObjects = mapObjects;
                LevelMap.mapLinks = mapLinks;
            }
            GameState.closeDialog();
            turnState = actor;
            lastState = targetId;
            activeUnit = null;
            LevelMap.selected = null;
            GameMidlet.player.mode = numbers[0];
            // Because actor must equal levelIndex, the condition reduces to not being in tutorial
            // mode and loadState differing from entry 4; then the current level is cleared in
            // place and only the player is added back.
            if (!GameState.tutorialMode && actor == LevelMap.levelIndex && (actor != LevelMap.levelIndex || LevelMap.loadState != numbers[4]) && (LevelMap.loadState != numbers[4] || LevelMap.levelIndex != numbers[26] && LevelMap.levelIndex != numbers[1] && LevelMap.levelIndex != numbers[27])) {
                ropes.removeAllElements();
                LevelMap.sprites.removeAllElements();
                LevelMap.projectiles.removeAllElements();
                GameState.particles.removeAllElements();
                LevelMap.addUnit(GameMidlet.player);
            } else {
                ((Mover)GameMidlet.player).flagged = numbers[0] != 0;
                // On a real level change the player is moved to the given coordinates before the
                // new level, actor plus entry 2, is loaded.
                if (actor != LevelMap.levelIndex) {
                    ((Sprite)GameMidlet.player).posX = entityId;
                    ((Sprite)GameMidlet.player).posY = a;
                }
                LevelMap.drawList.removeAllElements();
                GameState.mapView.changeLevel(actor + numbers[2]);
            }
            if (mapObjects != null) {
                LevelMap.buildObjects();
            }
            // A pending spawn point wins over the coordinates above and is cleared after use.
            if (LevelMap.spawnX != numbers[4]) {
                GameMidlet.player.setPosition(LevelMap.spawnX, LevelMap.spawnY);
                LevelMap.spawnY = numbers[4];
                LevelMap.spawnX = numbers[4];
            }
            // A pending teleport sets the position directly, is cleared after use and is reported
            // to the server with motion entry 0.
            if (LevelMap.teleportX != numbers[4]) {
                ((Sprite)GameMidlet.player).posX = LevelMap.teleportX;
                ((Sprite)GameMidlet.player).posY = LevelMap.teleportY;
                LevelMap.teleportY = numbers[4];
                LevelMap.teleportX = numbers[4];
                GameScreen2.sendCursor(((Sprite)GameMidlet.player).posX, ((Sprite)GameMidlet.player).posY, ((Mover)GameMidlet.player).lastState, numbers[0]);
            }
            GameState.instance.refresh();
            if (GameState.currentScreen != this) {
                // BoardScreen.lastMode zero shows this screen; any other value is set to entry 3
                // and the intro scene is shown instead.
                if (BoardScreen.lastMode == 0) {
                    GameScreen2.getInstance().show();
                } else {
                    BoardScreen.lastMode = numbers[3];
                    IntroScene.getInstance().show();
                }
            }
            // Same handling of received sprites as startTurn: units other than the player are
            // added with their start point and terrain variant, swaying sprites stay where they
            // are.
            for (int i = numbers[0]; i < entities.size(); ++i) {
                Sprite sprite = (Sprite)entities.elementAt(i);
                if (sprite.kind == 0) {
                    Unit unit = (Unit)sprite;
                    unit.startX = unit.posX;
                    unit.startY = ((Sprite)unit).posY;
                    unit.facing2 = ((Mover)unit).lastState;
                    unit.sortPathNodes();
                    if (unit.turnCount != GameMidlet.player.turnCount) {
                        GameScreen2.applyTerrain(unit);
                        LevelMap.addUnit(unit);
                    }
                } else if (sprite.kind == numbers[11]) {
                    SwayingSprite swayingSprite = (SwayingSprite)sprite;
                    swayingSprite.targetX = swayingSprite.posX;
                    swayingSprite.targetY = ((Sprite)swayingSprite).posY;
                    LevelMap.sprites.addElement(swayingSprite);
                }
            }
            if (Player2.active) {
                GameScreen2.sendCursor(Player2.camera.row, Player2.camera.col, ((Mover)GameMidlet.player).lastState, GameMidlet.player.speed);
            } else {
                ((Sprite)GameMidlet.player).posY += numbers[2];
                this.refreshView();
            }
            GameScreen2.centerCamera(GameMidlet.player.frame);
            if (GameState.overlayCount == 0 && GameState.tutorial == null) {
                this.primaryItem = this.leftButton;
            }
            activeUnit = null;
            // On level entry 28 the waiting indicator stays up; that level can start tutorial
            // sequence D below.
            if (LevelMap.levelIndex != numbers[28]) {
                GameState.stopWaiting();
            }
            GameState.instance.sizeChanged(numbers[0], numbers[0]);
            // In tutorial mode the level and progress flags pick at most one sequence, and both
            // soft-key slots are cleared so the tutorial controls input.
            if (GameState.tutorialMode) {
                if (LevelMap.levelIndex == numbers[29] && MapScreen.stepA != 0) {
                    GameState.tutorial = new MapScreen();
                    GameState.tutorial.advanceSequenceA();
                } else if (!Player2.active && LevelMap.levelIndex == numbers[30]) {
                    GameState.tutorial = new MapScreen();
                    GameState.tutorial.advanceSequenceB();
                } else if (LevelMap.levelIndex == numbers[28] && MapScreen.stepD > 0) {
                    GameState.tutorial = new MapScreen();
                    GameState.tutorial.startSequenceD(instance);
                }
                this.primaryItem = null;
                super.secondaryItem = null;
            }
            ((Mover)GameMidlet.player).blocked = numbers[0] != 0;
            GameMidlet.player.speed = (short)numbers[0];
            GameMidlet.player.stepSize = numbers[9];
            inputLocked = numbers[0] != 0;
            inBattle = numbers[0] != 0;
            GameState.activeMenu = null;
            if (LevelMap.levelIndex == numbers[31]) {
                Camera.getInstance().snapPosition();
                Camera.getInstance().followTarget();
            }
            // An intro step of zero is moved on to entry 2.
            if (GameState.introStep == 0) {
                GameState.introStep = numbers[2];
            }
        }
        Signals.instance.flush();
        AccessGuard.report(LevelMap.levelIndex, GameActions.instance.getLastState());
    }

    /**
     * Rebuilds scratchUnit from the unit's variant, radius and node values. Each node is a new
     * DataRecord holding only the value, so changes to the copy do not reach the source unit's
     * records.
     */
    public static void copyUnit(Unit unit) {
        GameScreen2.scratchUnit = new Unit();
        GameScreen2.scratchUnit.pathNodes = new Vector();
        ((Mover)GameScreen2.scratchUnit).lastState = (byte)numbers[0];
        GameScreen2.scratchUnit.selectedVariant = unit.selectedVariant;
        GameScreen2.scratchUnit.radius = unit.radius;
        for (int i = numbers[0]; i < unit.pathNodes.size(); ++i) {
            DataRecord dataRecord = new DataRecord();
            dataRecord.value = ((DataRecord)unit.pathNodes.elementAt(i)).value;
            GameScreen2.scratchUnit.appendPathNode(dataRecord);
        }
    }

    /**
     * Applies a position update to another unit. The player, any update during a duel and unknown
     * ids are ignored. A unit that is flagged and idle jumps straight to the position; otherwise
     * the position is queued as a waypoint, and only while the unit is idle.
     */
    public static void setEntityState(int unitId, int x, int y, int typeId, short mapIdx) {
        Position waypoint;
        Unit unit = LevelMap.findSpriteById(unitId);
        if (unitId == GameMidlet.player.turnCount || GameScreen2.inBattle || unit == null) {
            return;
        }
        // replaceRoom sets flagged, so the first update after a unit is re-added places it
        // directly instead of walking it there.
        if (((Mover)unit).flagged && unit.mode == 0) {
            ((Mover)unit).flagged = numbers[0] != 0;
            unit.setPosition(x, y);
            unit.speed = mapIdx;
        }
        if (((Mover)unit).state == numbers[33]) {
            ((Mover)unit).state = (byte)numbers[0];
        }
        unit.stance = numbers[4];
        if (unit.mode == 0) {
            waypoint = new Position(x, y, typeId);
            waypoint.shortX = mapIdx;
            unit.moveQueue.addElement(waypoint);
        }
    }

    /**
     * Only screen modes entry 29 and entry 8 send positions, and nothing is sent during a duel.
     * The player's start point is updated to the sent position.
     */
    public static void sendCursor(int x, int y, int direction, int motion) {
        if (GameMidlet.screenMode != numbers[29] && GameMidlet.screenMode != numbers[8]) {
            return;
        }
        if (GameScreen2.inBattle) {
            return;
        }
        GameMidlet.player.startX = x;
        GameMidlet.player.startY = y;
        PacketSender.getInstance().sendQuad(x, y, direction, motion);
    }

    /**
     * Reports the player's current position, facing and speed through sendCursor, so its mode and
     * battle checks apply.
     */
    public final void refreshView() {
        GameScreen2.sendCursor(((Sprite)GameMidlet.player).posX, ((Sprite)GameMidlet.player).posY, ((Mover)GameMidlet.player).lastState, GameMidlet.player.speed);
    }

    /**
     * Shows the change as floating text above the player; a gain gets an explicit plus, so 10 to
     * 15 shows "+5" and 10 to 7 shows "-3". Equal values show nothing.
     */
    private static void showStatDelta(int oldVal, int newVal) {
        if (oldVal != newVal) {
            GameState.addFloatText((newVal - oldVal > 0 ? "+" : "") + (newVal - oldVal), ((Sprite)GameMidlet.player).posX, ((Sprite)GameMidlet.player).posY - numbers[40], numbers[4], numbers[0], numbers[4]);
        }
    }

    /**
     * Sets the player's frame and sends it as group action x plus entry 7; setUnitMove on other
     * clients subtracts the same entry 7 to recover the frame.
     */
    public static void centerCamera(int x) {
        GameMidlet.player.setFrame(x);
        Unit player = GameMidlet.player;
        player.lastInput = player.frame;
        GameMidlet.player.flashTimer = (short)numbers[0];
        NetworkSender2.getInstance().sendGroupAction(x + numbers[7]);
    }

    /**
     * Option 0 asks the server to wait, 1 lists player items, 2 views the given unit, and 3 and 4
     * open the player's shop in shop mode entry 0 or entry 2.
     */
    @Override
    public final void onSelect(int option, int unitId) {
        switch (option) {
            case 0: {
                NetworkSender2.getInstance().sendWait(GameMidlet.player.turnCount);
                GameState.startWaiting();
                return;
            }
            case 1: {
                MapEditor.getInstance().showPlayerItems();
                return;
            }
            case 2: {
                Commands.getInstance().viewUnit(unitId);
                return;
            }
            case 3: {
                GameScreen2.getInstance().openShop(GameMidlet.player, numbers[0]);
                return;
            }
            case 4: {
                GameScreen2.getInstance().openShop(GameMidlet.player, numbers[2]);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Stores the index as the editor's mode. When it is the player's own icon index, or the player
     * has none (entry 4), a join and leave menu is shown; otherwise the player's items are listed.
     */
    public static void setMenuIndex(int index) {
        MapEditor.getInstance().mode3 = (byte)index;
        if (GameMidlet.player.iconIndex == index || GameMidlet.player.iconIndex == numbers[4]) {
            Vector items = new Vector();
            items.addElement(new MenuItem(StringTable.joinLabel, numbers[0]));
            items.addElement(new MenuItem(StringTable.leaveLabel, numbers[2]));
            ScrollMenu2.getInstance().setItemsList(items, numbers[3]);
        } else {
            MapEditor.getInstance().showPlayerItems();
        }
    }

    /**
     * Move codes of entry 7 and above carry a frame number offset by entry 7, matching what
     * centerCamera sends; smaller codes are applied as actions.
     */
    public static void setUnitMove(int unitId, byte moveType) {
        Unit unit;
        if ((unit = LevelMap.findSpriteById(unitId)) != null) {
            if (moveType >= numbers[7]) {
                unit.setFrame(moveType - numbers[7]);
                unit.lastInput = unit.frame;
                unit.flashTimer = (short)numbers[0];
            } else {
                unit.applyAction(moveType);
            }
        }
    }

    /**
     * A press inside the hit area at the top of the screen is consumed and sends a ping. Base
     * input is skipped while a tutorial scene is active, but the map view and the player's keys
     * still update on every call.
     */
    @Override
    public final void handleInput() {
        TouchJoystick.update();
        if (GameState.pointerPressed && GameState.hitTest(numbers[0], numbers[0], GameState.screenWidth, numbers[0])) {
            GameState.pointerPressed = numbers[0] != 0;
            Commands.getInstance().sendPing(GameMidlet.player.turnCount);
        }
        if (GameState.tutorial == null || !MapScreen.sceneActive) {
            super.handleInput();
        }
        GameState.mapView.update();
        GameMidlet.player.handleKeys();
        GameMidlet.player.reset();
    }

    /**
     * Attaches the item to the first swaying sprite whose spawnTime equals targetId; if none
     * matches, nothing happens.
     */
    public static void setTargetItem(int targetId, int itemCode) {
        SwayingSprite found = null;
        for (int i = numbers[0]; i < LevelMap.sprites.size(); ++i) {
            Sprite sprite = (Sprite)LevelMap.sprites.elementAt(i);
            if (sprite.kind != numbers[11] || ((SwayingSprite)sprite).spawnTime != targetId) continue;
            found = (SwayingSprite)sprite;
            break;
        }
        if (found != null) {
            found.attachTo(itemCode);
        }
    }

    /**
     * Creates the timer list on first use and appends to it.
     */
    public static void addTimer(PlayerStats turnState) {
        if (LevelMap.timers == null) {
            LevelMap.timers = new Vector();
        }
        LevelMap.timers.addElement(turnState);
    }

    /**
     * With no variant chosen, the item select screen opens unless a message is pending. Otherwise,
     * if needsRefresh is clear the server is asked for the world state; if it is set the world map
     * is built locally from a resource and shown in MapScreen2.
     */
    public final void onRetreat() {
        if (GameMidlet.player.selectedVariant == 0) {
            if (!MessageHandler.waiting) {
                ItemSelectScreen.getInstance().show();
                GameState.stopWaiting();
            }
        } else {
            if (GameState.currentScreen != SoundManager.instance && GameState.currentScreen != GridScreen.instance) {
                GameState.introStep = numbers[0];
            }
            if (!this.needsRefresh) {
                Commands.getInstance().request(numbers[29]);
                Commands.getInstance().sendMode((byte)numbers[0]);
            } else {
                // The map surface is square, entry 27 steps wide and high.
                int mapSize = numbers[27] * BaseScreen3.stepSize;
                LevelMap.loadState = numbers[4];
                ImageArchive.open(StringTable.mapArchive);
                SpriteSheet surface = SpriteSheet.load("", mapSize, mapSize);
                ImageArchive.instance.close();
                Vector markers = new Vector();
                byte[] mapCells = new byte[numbers[50]];
                int markerCount = numbers[0];
                String mapResource = Strings.getMapPath() + mapResourceSuffix;
                InputStream inputStream = MathUtils.getResourceStream(mapResource);
                try {
                    // Reads entry 16 rows of entry 51 cells each into mapCells, which must hold at
                    // least that many. Cells equal to entry 52 become markers, named from
                    // Strings.mapNames in reading order.
                    for (int i = numbers[0]; i < numbers[16]; ++i) {
                        for (int j = numbers[0]; j < numbers[51]; ++j) {
                            mapCells[i * numbers[51] + j] = (byte)inputStream.read();
                            if (mapCells[i * numbers[51] + j] != numbers[52]) continue;
                            UnitStats marker = new UnitStats();
                            marker.tier = (byte)j;
                            marker.slot = (byte)i;
                            // Marker levels count up from entry 53 in reading order, so the third
                            // marker found gets entry 53 plus 2.
                            marker.level = (short)(markerCount + numbers[53]);
                            marker.name = Strings.mapNames[markerCount];
                            markers.addElement(marker);
                            ++markerCount;
                        }
                    }
                    inputStream.close();
                }
                catch (IOException iOException) {
                    iOException.printStackTrace();
                }
                LevelMap.levelIndex = numbers[4];
                MapScreen2.usePanelMode = numbers[2] != 0;
                MapScreen2.getInstance().loadLevel(surface, mapCells, markers, (byte)numbers[51], numbers[27] * BaseScreen3.stepSize, new MenuItem(StringTable.selectLabel, new StatusMessageCommand(this)));
                MapScreen2.getInstance().activeCommand = new PlayerStateCommand(this);
                MapScreen2.getInstance().mode = numbers[15];
                MapScreen2.getInstance().show();
                GameState.stopWaiting();
                // The pending dialog runs only once, because gameMode is moved off zero right
                // after it runs.
                if (MapScreen2.pendingDialog != null && MapScreen2.gameMode == 0 && !GameState.tutorialMode) {
                    MapScreen2.pendingDialog.execute();
                    MapScreen2.gameMode = (byte)numbers[2];
                }
            }
        }
    }

    /**
     * Toggles an item on a unit. An item of kind entry 4 that is the current target is dropped
     * together with its placeholder sprite, while a new one becomes the target and its count is
     * sent. Any other item is removed if present and otherwise added through replaceNode and
     * sorted. For the player, an open TabScreen is closed and trade items and waiting cleared.
     */
    public static void setUnitItem(int unitId, short itemId) {
        Unit unit;
        if ((unit = LevelMap.findSpriteById(unitId)) != null) {
            if (GameData.getItem(itemId).flags == numbers[4]) {
                if (unit.targetX == itemId) {
                    MovingCharacter pet;
                    if ((pet = LevelMap.findPlaceholder(unit.turnCount)) != null) {
                        LevelMap.sprites.removeElement(pet);
                        // targetX is reset only when the placeholder sprite was found and removed.
                        unit.targetX = (short)numbers[4];
                    }
                } else {
                    unit.setTargetX(itemId);
                    NetworkSender2.getInstance().sendCount(unit.turnCount);
                }
            } else {
                DataRecord elementRecord;
                if ((elementRecord = GameData.findElement(unit.pathNodes, itemId)) != null) {
                    unit.pathNodes.removeElement(elementRecord);
                } else {
                    unit.replaceNode(new DataRecord(itemId));
                    unit.sortPathNodes();
                }
            }
            if (unitId == GameMidlet.player.turnCount) {
                if (GameState.currentScreen == TabScreen.getInstance()) {
                    TabScreen.getInstance().handleBack();
                }
                GameMidlet.tradeItems = null;
                GameState.stopWaiting();
            }
            inputLocked = numbers[0] != 0;
        }
    }

    /**
     * Wraps the cell data in a stats panel with no label or action.
     */
    private MenuItem createSummaryItem(CellData cellData) {
        return new StatsPanel2(this, null, null, cellData);
    }

    /**
     * Checks the first entry 15 name fields and shows only the last error found: a later empty
     * field replaces an earlier one, a mismatch between fields entry 2 and entry 3 replaces that,
     * and equal fields entry 0 and entry 2 replace everything. With field 2 empty and differing
     * from field 3, the mismatch message is shown.
     */
    public static boolean validateNames(TextEditor[] inputs) {
        int errorType = numbers[4];
        for (int i = numbers[0]; i < numbers[15]; ++i) {
            if (!inputs[i].getText().equals("")) continue;
            errorType = i;
        }
        if (!inputs[numbers[2]].getText().equals(inputs[numbers[3]].getText())) {
            errorType = numbers[15];
        }
        if (inputs[numbers[0]].getText().equals(inputs[numbers[2]].getText())) {
            errorType = numbers[9];
        }
        if (errorType != numbers[4]) {
            GameState.showToast(Strings.nameErrors[errorType]);
            return numbers[0] != 0;
        }
        return numbers[2] != 0;
    }

    /**
     * Like sendMessage, but the pairing goes through the item-use path of moveUnits with mode and
     * wager entry 0; when the player is the sender it is first moved to the three given values.
     */
    public final void sendMessageWithArgs(int fromId, int toId, int kind, String text, int logValue, int first, int second, int third) {
        if (kind == numbers[4]) {
            GameState.showToast(text);
        } else {
            if (fromId == GameMidlet.player.turnCount) {
                System.out.println(hitLogPrefix + logValue);
                GameMidlet.player.setPosition(first, second, third);
            }
            this.moveUnits(numbers[0], fromId, toId, kind, numbers[0]);
        }
    }

    /**
     * activeUnit must be set; onAttack checks it, but other callers are not checked here.
     */
    public static void notifyHeroAction(int action) {
        PacketSender.getInstance().sendTarget(activeUnit.turnCount, action);
    }

    /**
     * Applies the stance to the player locally and sends the same code as a group action.
     */
    public static void applyState(byte stanceId) {
        GameMidlet.player.applyAction(stanceId);
        NetworkSender2.getInstance().sendGroupAction(stanceId);
    }

    /**
     * Shows trade and inventory tabs unless the item grid is current. The trade tab lists
     * GameMidlet.tradeItems, so it must be set. The two tab buttons are placed crosswise: the
     * inventory use item, without broadcast, goes to button slot entry 2, and the broadcast trade
     * item goes to slot entry 0.
     */
    protected final void onSelectMenu() {
        Unit unit = GameMidlet.player;
        if (GameState.currentScreen != ItemGridMenu.instance) {
            TabScreen.getInstance().showTabs = numbers[2] != 0;
            TabScreen clientInfo = TabScreen.getInstance();
            String[] titles = new String[numbers[3]];
            titles[numbers[0]] = Strings.tradeTab;
            titles[numbers[2]] = Strings.inventoryTab;
            Vector[] tabs = new Vector[numbers[3]];
            tabs[numbers[0]] = this.makeItemList(GameMidlet.tradeItems, unit.turnCount, numbers[2]);
            tabs[numbers[2]] = this.buildUnitMenu(unit, numbers[0]);
            clientInfo.setTabs(titles, tabs, null);
            TabScreen.getInstance().setTabButton(this.makeMenuItem(unit.pathNodes, numbers[0], numbers[0], numbers[0] != 0), numbers[2]);
            TabScreen.getInstance().setTabButton(this.makeMenuItem(GameMidlet.tradeItems, numbers[2], numbers[0], numbers[2] != 0), numbers[0]);
            if (GameState.currentScreen != TabScreen.getInstance()) {
                TabScreen.getInstance().show();
            }
        }
    }

    /**
     * Only with an active unit, opens a price dialog for the skill whose two actions are bound to
     * the skill's SpriteLayer.
     */
    public final void showSkillDetail(int id) {
        if (activeUnit != null) {
            SpriteLayer spriteLayer = (SpriteLayer)GameData.getItem((short)id);
            GameState.showPriceDialog(spriteLayer.slots[numbers[0]], spriteLayer.slots[numbers[2]], new ShowBannerAction(this, spriteLayer), new ShowHintAction(this, spriteLayer), null);
        }
    }

    /**
     * Routes through onSelect with option entry 15 and unit id entry 4.
     */
    public final void openPlayerShop() {
        this.onSelect(numbers[15], numbers[4]);
    }

    /**
     * Base painting is skipped during an active tutorial scene, the same condition handleInput
     * uses for base input.
     */
    @Override
    public final void paint(Graphics graphics) {
        this.drawContent(graphics);
        TouchJoystick.paint(graphics);
        if (GameState.tutorial == null || !MapScreen.sceneActive) {
            super.paint(graphics);
        }
        GameState.drawHud(graphics);
    }

    /**
     * Per-frame update. It ticks the map, sets the soft-key slots from the current selection,
     * advances the duel cutscene stage by stage, updates ropes and the banner timer, and reports
     * the time to LicenseGuard.
     */
    @Override
    public final void update() {
        GameState.mapView.tick();
        if (GameState.overlayCount == 0 && LevelMap.selected != null) {
            // The help item appears only for an active unit with id above entry 12 while the
            // selection is not a kind entry 11 sprite.
            if (activeUnit != null && ((Sprite)LevelMap.selected).kind != numbers[11] && activeUnit.turnCount > numbers[12]) {
                super.secondaryItem = this.helpButton;
            } else {
                super.secondaryItem = null;
            }
            this.tertiaryItem = LevelMap.selectionItem;
            if (((Sprite)LevelMap.selected).kind == 0) {
                ((MenuItem)this.tertiaryItem).label = ((Mover)(Unit)LevelMap.selected).label;
                // Unit labels longer than entry 6 characters are cut to that length and end with
                // "..".
                if (((MenuItem)this.tertiaryItem).label.length() > numbers[6]) {
                    ((MenuItem)this.tertiaryItem).label = ((MenuItem)this.tertiaryItem).label.substring(numbers[0], numbers[6]) + "..";
                }
            }
        }
        // Once the selection goes away, the tertiary and secondary slots are cleared so the
        // continue button can return below.
        if (LevelMap.selected == null && this.tertiaryItem == LevelMap.selectionItem) {
            this.tertiaryItem = null;
            super.secondaryItem = null;
        }
        if (inBattle) {
            Unit leftUnit;
            Unit rightUnit;
            Unit narratorUnit;
            // First stage waits for intro step entry 4, then the unit with id entry 13 announces
            // both duelists; if either is missing the duel is aborted.
            if (this.sceneState == numbers[2] && GameState.introStep == numbers[4]) {
                System.out.println(sceneLogPrefix + this.sceneState);
                this.sceneState = (byte)numbers[3];
                narratorUnit = LevelMap.findSpriteById(numbers[13]);
                leftUnit = LevelMap.findSpriteById(leftEntityId);
                rightUnit = LevelMap.findSpriteById(rightEntityId);
                if (leftUnit != null && rightUnit != null) {
                    Camera.getInstance().target = narratorUnit;
                    System.out.println(sceneLogMessage);
                    narratorUnit.queueAction(numbers[14], Strings.introLines[numbers[0]] + ((Mover)leftUnit).label + Strings.introLines[numbers[2]] + ((Mover)rightUnit).label + Strings.introLines[numbers[3]], (byte)numbers[2]);
                } else {
                    this.resetTurnFlags();
                }
            }
            // The next stage is checked only on frames where frameCounter modulo entry 9 equals
            // entry 3, and only once the announcer has no line showing; both duelists then get
            // starting targets and mode entry 17.
            if (this.sceneState == numbers[3] && GameState.frameCounter % numbers[9] == numbers[3] && LevelMap.findSpriteById(numbers[13]).current == null) {
                this.sceneState = (byte)numbers[15];
                leftUnit = LevelMap.findSpriteById(leftEntityId);
                rightUnit = LevelMap.findSpriteById(rightEntityId);
                if (leftUnit != null && rightUnit != null) {
                    rightUnit.startX = numbers[16] * LevelMap.tileSize - LevelMap.tileSize;
                    rightUnit.mode = numbers[17];
                    // The left duelist's target lies further back than the right's by tileSize
                    // shifted left by entry 2, so the two do not share a spot.
                    leftUnit.startX = numbers[16] * LevelMap.tileSize - (LevelMap.tileSize << numbers[2]);
                    leftUnit.mode = numbers[17];
                    Camera.getInstance().target = leftUnit;
                } else {
                    this.resetTurnFlags();
                }
            }
            if (this.sceneState == numbers[15]) {
                leftUnit = LevelMap.findSpriteById(leftEntityId);
                rightUnit = LevelMap.findSpriteById(rightEntityId);
                // Waits until both duelists have arrived and are idle again, then queues the four
                // battle lines on the announcer.
                if (leftUnit != null && rightUnit != null && leftUnit.mode == 0 && rightUnit.mode == 0) {
                    this.sceneState = (byte)numbers[9];
                    narratorUnit = LevelMap.findSpriteById(numbers[13]);
                    Camera.getInstance().target = narratorUnit;
                    narratorUnit.queueAction(numbers[18], Strings.battleLines[numbers[0]] + ((Mover)leftUnit).label + Strings.introLines[numbers[2]] + ((Mover)rightUnit).label, (byte)numbers[2]);
                    narratorUnit.queueAction(numbers[18], Strings.battleLines[numbers[2]], (byte)numbers[2]);
                    narratorUnit.queueAction(numbers[14], Strings.battleLines[numbers[3]], (byte)numbers[2]);
                    narratorUnit.queueAction(numbers[7], Strings.battleLines[numbers[15]], (byte)numbers[2]);
                }
            }
            if (this.sceneState == numbers[9]) {
                Mover left = LevelMap.findSpriteById(leftEntityId);
                Mover right = LevelMap.findSpriteById(rightEntityId);
                if (left != null && right != null) {
                    left.stepSize = numbers[9];
                    right.stepSize = numbers[9];
                }
                Mover narrator;
                // Once the announcer has no current or pending lines, only the client whose player
                // is the left duelist sends the target message, and the final countdown starts at
                // entry 0.
                if ((narrator = LevelMap.findSpriteById(numbers[13])).current == null && narrator.pending.size() == 0) {
                    if (GameScreen2.leftEntityId == GameMidlet.player.turnCount) {
                        PacketSender.getInstance().sendTarget(rightEntityId, numbers[19]);
                    }
                    this.cutsceneTimer = (byte)numbers[0];
                    this.sceneState = (byte)numbers[11];
                }
            }
        }
        // This stage runs outside the battle check, so the countdown finishes even after inBattle
        // is cleared.
        if (this.sceneState == numbers[11] && this.cutsceneTimer >= 0) {
            this.cutsceneTimer = (byte)(this.cutsceneTimer + numbers[2]);
            if (this.cutsceneTimer > numbers[20]) {
                // Exactly when the timer equals entry 21, a particle effect starts and the camera
                // returns to the player.
                if (this.cutsceneTimer == numbers[21]) {
                    ParticleEffect effect = new ParticleEffect(numbers[3], numbers[0]);
                    GameState.particles.addElement(effect);
                    Camera.getInstance().target = GameMidlet.player;
                    GameMidlet.player.stepSize = numbers[9];
                }
                // Clients whose player is not the left duelist end the duel as soon as the timer
                // passes entry 20.
                if (GameMidlet.player.turnCount != leftEntityId) {
                    inBattle = numbers[0] != 0;
                    this.cutsceneTimer = (byte)numbers[4];
                }
                // The left duelist's client waits for its player to be idle, then resets both step
                // sizes, moves to the final stage and sends the closing target code.
                if (GameMidlet.player.mode == 0 && GameMidlet.player.turnCount == leftEntityId) {
                    inBattle = numbers[0] != 0;
                    Mover leftMover = LevelMap.findSpriteById(leftEntityId);
                    Mover rightMover = LevelMap.findSpriteById(rightEntityId);
                    if (leftMover != null && rightMover != null) {
                        leftMover.stepSize = numbers[9];
                        rightMover.stepSize = numbers[9];
                    }
                    this.sceneState = (byte)numbers[22];
                    this.cutsceneTimer = (byte)numbers[4];
                    PacketSender.getInstance().sendTarget(rightEntityId, numbers[23]);
                }
            }
        }
        // The continue button fills an empty secondary slot when no overlay or tutorial is open; a
        // tutorial always clears the slot.
        if (super.secondaryItem == null && GameState.overlayCount == 0 && GameState.tutorial == null) {
            super.secondaryItem = this.continueButton;
        } else if (GameState.tutorial != null) {
            super.secondaryItem = null;
        }
        if (ropes.size() > 0) {
            for (int i = numbers[0]; i < ropes.size(); ++i) {
                ((RopeBody)ropes.elementAt(i)).update();
            }
        }
        // When the head line's time runs out it is removed, and the timer restarts only if more
        // lines are waiting.
        if (this.messageTimer > 0) {
            this.messageTimer -= numbers[2];
            if (this.messageTimer == 0) {
                if (this.messageLog.size() > 0) {
                    this.messageLog.removeElementAt(numbers[0]);
                }
                if (this.messageLog.size() > 0) {
                    this.messageTimer = this.messageDuration;
                }
            }
        }
        LicenseGuard.tick(System.currentTimeMillis());
    }

    protected final void onAttack() {
        if (activeUnit != null) {
            GameScreen2.notifyHeroAction(numbers[7]);
        }
    }

    /**
     * Blank lines are ignored. A line containing commandMarker is whispered to the active unit. A
     * line starting with commandPrefix, while the active unit shows speech, is whispered with that
     * speech appended. Everything else goes out through sendName.
     */
    @Override
    public final void onTextEntered(String line) {
        if (line.trim().equals("")) {
            return;
        }
        if (line.indexOf(commandMarker) != numbers[4]) {
            if (activeUnit != null) {
                Commands.getInstance().sendWhisper(activeUnit.turnCount, line);
            }
            return;
        }
        if (line.indexOf(commandPrefix) == 0 && activeUnit != null && activeUnit.current != null && activeUnit.current.lines != null) {
            // With line "x" and speech lines "a" and "b", the whisper becomes "x ( a b).".
            String whisper = line + " (";
            for (int i = numbers[0]; i < activeUnit.current.lines.length; ++i) {
                whisper = whisper + " " + activeUnit.current.lines[i];
            }
            whisper = whisper + ").";
            Commands.getInstance().sendWhisper(activeUnit.turnCount, whisper);
        } else {
            PacketSender.getInstance().sendName(line);
        }
    }

    /**
     * Handles a unit detail reply. For the player, a floating delta is shown for each of six
     * stats, comparing the stored stats with the cellData argument, which then replaces them. The
     * panel is built only while awaitingAction is set. It holds a stats panel, a reward entry when
     * nextCell is given, and a summary of the cell data for other units, and its tab layout
     * depends on whose unit it is and on nextCell.
     */
    public final void buildSelectionMenu(int unitId, CellData oldCell, Unit nextCell, String fromText, short indexVal, byte x, byte y, String toText, short extra, String extraText) {
        if (unitId == GameMidlet.player.turnCount) {
            GameScreen2.showStatDelta(GameMidlet.playerStats.rowSpan, oldCell.rowSpan);
            GameScreen2.showStatDelta(GameMidlet.playerStats.column, oldCell.column);
            GameScreen2.showStatDelta(GameMidlet.playerStats.state, oldCell.state);
            GameScreen2.showStatDelta(GameMidlet.playerStats.row, oldCell.row);
            GameScreen2.showStatDelta(GameMidlet.playerStats.colSpan, oldCell.colSpan);
            GameScreen2.showStatDelta(GameMidlet.playerStats.kind, oldCell.kind);
            GameMidlet.playerStats = oldCell;
        }
        GameState.stopWaiting();
        Unit unit;
        if ((unit = LevelMap.findSpriteById(unitId)) != null && awaitingAction) {
            awaitingAction = numbers[0] != 0;
            Vector items = new Vector();
            if (unit.turnCount != GameMidlet.player.turnCount) {
                items = this.buildUnitMenu(unit, numbers[0]);
            }
            Vector detailPanel = new Vector();
            // The gold line combines player stat slots entry 0 and entry 3 with the player's
            // verticalOffset.
            String goldText = Strings.goldLabel + ": " + GameState.formatBalance(GameMidlet.player.stats[numbers[0]], GameMidlet.player.stats[numbers[3]], GameMidlet.player.verticalOffset, numbers[2] != 0);
            ScrollText scrollText = new ScrollText(goldText, GameState.smallFont.measureWidth(goldText));
            MovingCharacter pet = LevelMap.findPlaceholder(unit.turnCount);
            StatsPanel statsPanel = new StatsPanel(null, null, unit, pet, scrollText);
            ((Mover)unit).lastState = (byte)numbers[0];
            detailPanel.addElement(statsPanel);
            if (nextCell != null) {
                nextCell.radius = unit.radius;
                detailPanel.addElement(new RewardEntry(this, "", null, fromText, unit, nextCell, indexVal, x, y, toText));
            }
            if (GameMidlet.player.turnCount != unit.turnCount) {
                detailPanel.addElement(this.createSummaryItem(oldCell));
            }
            if (GameState.currentScreen != ItemGridMenu.instance) {
                TabScreen.getInstance().showTabs = numbers[2] != 0;
                if (GameMidlet.player.turnCount == unit.turnCount) {
                    if (nextCell != null) {
                        TabScreen clientInfo = TabScreen.getInstance();
                        String[] titles = new String[numbers[3]];
                        titles[numbers[0]] = Strings.infoTab;
                        titles[numbers[2]] = Strings.itemsTab;
                        clientInfo.setTabs(titles, new Vector[numbers[3]], detailPanel);
                        // A slot-change button is added only when extra differs from entry 4.
                        if (extra != numbers[4]) {
                            TabScreen.getInstance().setTabButton(new MenuItem(extraText, new ChangeSlotCommand(this, extra)), numbers[2]);
                        }
                    } else {
                        TabScreen clientInfo = TabScreen.getInstance();
                        String[] titles = new String[numbers[2]];
                        titles[numbers[0]] = Strings.infoTab;
                        clientInfo.setTabs(titles, new Vector[numbers[2]], detailPanel);
                    }
                } else if (nextCell != null) {
                    TabScreen clientInfo = TabScreen.getInstance();
                    String[] titles = new String[numbers[9]];
                    titles[numbers[0]] = Strings.infoTab;
                    titles[numbers[2]] = Strings.itemsTab;
                    titles[numbers[3]] = Strings.equipTab;
                    titles[numbers[15]] = Strings.infoTab;
                    Vector[] tabs = new Vector[numbers[9]];
                    tabs[numbers[0]] = null;
                    tabs[numbers[2]] = null;
                    tabs[numbers[3]] = null;
                    tabs[numbers[15]] = items;
                    clientInfo.setTabs(titles, tabs, detailPanel);
                    if (extra != numbers[4]) {
                        TabScreen.getInstance().setTabButton(new MenuItem(extraText, new SelectItemCommand(this, extra)), numbers[2]);
                    }
                } else {
                    TabScreen clientInfo = TabScreen.getInstance();
                    String[] titles = new String[numbers[15]];
                    titles[numbers[0]] = Strings.infoTab;
                    titles[numbers[2]] = Strings.equipTab;
                    titles[numbers[3]] = Strings.infoTab;
                    Vector[] tabs = new Vector[numbers[15]];
                    tabs[numbers[0]] = null;
                    tabs[numbers[2]] = null;
                    tabs[numbers[3]] = items;
                    clientInfo.setTabs(titles, tabs, detailPanel);
                }
                if (GameState.currentScreen != TabScreen.getInstance()) {
                    TabScreen.getInstance().show();
                }
            }
        }
    }

    /**
     * Sends the unit's code and shows a toast naming the unit; a null unit is ignored.
     */
    public static void announceUnit(Unit unit) {
        if (unit != null) {
            PacketSender.getInstance().sendCode(unit.turnCount);
            GameState.showToast(Strings.requestText + " " + ((Mover)unit).label + "  " + Strings.acceptLabel);
        }
    }

    /**
     * Clears the pending and music states so setNextState accepts a new request. Screen mode entry
     * 6 retreats locally through onRetreat; any other mode asks the server.
     */
    public final void onBack() {
        GameState.startWaiting();
        nextState = (byte)numbers[4];
        menuState = (byte)numbers[4];
        if (GameMidlet.screenMode == numbers[6]) {
            this.onRetreat();
        } else {
            Commands.getInstance().request(numbers[6]);
        }
    }

    /**
     * Makes one row per record. Only the player's own items get an action label: remove for list
     * kind entry 2 and sell otherwise. Special kinds get a label only when listKind is nonzero,
     * and each row carries its index.
     */
    public final Vector makeItemList(Vector records, int ownerId, int listKind) {
        Vector rows = new Vector();
        for (int i = numbers[0]; i < records.size(); ++i) {
            DataRecord elementRecord = (DataRecord)records.elementAt(i);
            Sprite2 item = GameData.getItem(elementRecord.value);
            String label = null;
            if (ownerId == GameMidlet.player.turnCount && (!GameData.isSpecialKind(item.flags) || listKind != 0)) {
                label = listKind == numbers[2] ? Strings.removeLabel : Strings.sellLabel;
            }
            rows.addElement(new ProgressItem(this, label, new ActionHandler(this, elementRecord, ownerId, listKind, i), elementRecord, i, listKind));
        }
        return rows;
    }

    /**
     * Refreshes a unit's terrain variant and node order and replaces any sprite with the same id;
     * flagged is set so the next setEntityState places the unit directly.
     */
    public final void replaceRoom(Unit unit) {
        GameScreen2.applyTerrain(unit);
        unit.sortPathNodes();
        ((Mover)unit).flagged = numbers[2] != 0;
        Unit existing;
        if ((existing = LevelMap.findSpriteById(unit.turnCount)) != null) {
            LevelMap.sprites.removeElement(existing);
        }
        LevelMap.addUnit(unit);
    }
}
