/*
 * Decodes incoming server packets by their type number and hands the decoded values to the game's
 * screens, scenes and stores. register puts the one shared instance into Context as its handler,
 * and packets then reach handlePacket. There each case reads its fields from the packet's input
 * stream in a fixed order and then makes one or a few calls, so the read order must match what the
 * sender writes. Types that no case names go to Cache.instance when it exists. Any exception, such
 * as a truncated packet, is printed and the rest of that packet is dropped.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class PacketHandler5 implements PacketListener {

    /**
     * Single shared handler: register installs this same object every time, so repeated calls
     * never create new handlers.
     */
    static final PacketHandler5 instance = new PacketHandler5();

    public static void register() {
        // Replaces whatever handler Context held before with this shared instance.
        Context.getInstance().handler = instance;
    }

    // 54, 55 and 76 come through Context (PacketDispatcher, PacketHandler2), and 51, 53, 57-60, 93 and -68 are
    // PacketDispatcher's; the other numbers are unknown: taken from those no switch of any
    // handler uses, between -100 and 100.
    @Override
    public final void handlePacket(Packet packet) {
        // Reads and calls share one try block, so a failed read skips the call of that case. In
        // the cases decoded here, every field is read before the target is called, so a truncated
        // packet changes nothing on screen.
        try {
            // packet.type picks the case, and each case body ends in return, so nothing runs on
            // into the next case.
            switch (packet.type) {
                case 22: {
                    // Fields are read in the order they are passed on. The three lists that follow
                    // are read by Context.readRecords, readObjects and readLinks, in that order.
                    byte actor = packet.getInput().readByte();
                    byte targetId = packet.getInput().readByte();
                    short entityId = packet.getInput().readShort();
                    short a = packet.getInput().readShort();
                    Vector entities = Context.readRecords(packet);
                    Vector mapObjects = readObjects(packet);
                    // readLinks sits in the last argument, and Java evaluates arguments left to
                    // right, so it still reads after mapObjects. Moving it earlier would misalign
                    // the stream.
                    GameScreen2.getInstance().changeState(actor, targetId, entityId, a, entities, mapObjects, readLinks(packet));
                    return;
                }
                case 23: {
                    int unitId = packet.getInput().readInt();
                    int x = packet.getInput().readInt();
                    int y = packet.getInput().readInt();
                    int typeId = packet.getInput().readInt();
                    GameScreen2.setEntityState(unitId, x, y, typeId, packet.getInput().readShort());
                    return;
                }
                case 25: {
                    // The tile data comes first with an int length prefix. Width, height and code
                    // follow as single signed bytes, so a width written as 200 reads back as -56.
                    byte[] dataArray = readBytes(packet);
                    byte mapWidth = packet.getInput().readByte();
                    byte mapHeight = packet.getInput().readByte();
                    byte mapCode = packet.getInput().readByte();
                    byte[] bg = readBytes(packet);
                    short[] mapType = readShorts(packet);
                    Vector mapObjects = readObjects(packet);
                    // An empty background array means no image: loadMap gets null instead of an
                    // image decoded from zero bytes.
                    GameScreen2.loadMap(dataArray, mapWidth, mapHeight, mapCode, bg.length == 0 ? null : MathUtils.createImageFromBytes(bg), mapType, mapObjects, readLinks(packet));
                    return;
                }
                case 26: {
                    byte entityType = packet.getInput().readByte();
                    int ownerId = packet.getInput().readInt();
                    short peerId = packet.getInput().readShort();
                    int uid = packet.getInput().readInt();
                    short actionId = packet.getInput().readShort();
                    GameScreen2.addEntity(entityType, ownerId, peerId, uid, actionId, packet.getInput().readShort());
                    return;
                }
                case 27: {
                    int unitId = packet.getInput().readInt();
                    GameScreen2.setUnitFacing(unitId, packet.getInput().readByte());
                    return;
                }
                case 28: {
                    int unitId = packet.getInput().readInt();
                    GameScreen2.setUnitLevel(unitId, packet.getInput().readShort());
                    return;
                }
                case 29: {
                    int unitId = packet.getInput().readInt();
                    Vector events = new Vector();
                    // The count is a signed short. Bytes FF FF read as -1, the loop adds nothing,
                    // and setUnitPath gets an empty list. The other Vector loops in this switch
                    // behave the same way.
                    short count = packet.getInput().readShort();
                    for (int i = 0; i < count; i++) {
                        FrameEvent event = new FrameEvent();
                        event.delay = packet.getInput().readShort();
                        event.frame = packet.getInput().readShort();
                        events.addElement(event);
                    }
                    GameScreen2.setUnitPath(unitId, events);
                    return;
                }
                case 30: {
                    int unitId = packet.getInput().readInt();
                    GameScreen2.setUnitItem(unitId, packet.getInput().readShort());
                    return;
                }
                case 31: {
                    int targetId = packet.getInput().readInt();
                    GameScreen2.setTargetItem(targetId, packet.getInput().readInt());
                    return;
                }
                case 32:
                    GameScreen2.setMenuIndex(packet.getInput().readInt());
                    return;
                case 33:
                    GameScreen2.enterStage(packet.getInput().readInt());
                    return;
                case 34: {
                    // alpha and state are signed bytes and level is an int; the other stats are
                    // shorts. frames and hitBoxes follow as short-count-prefixed arrays.
                    PlayerStats stats = new PlayerStats();
                    stats.alpha = packet.getInput().readByte();
                    stats.xOffset = packet.getInput().readShort();
                    stats.yOffset = packet.getInput().readShort();
                    stats.zOffset = packet.getInput().readShort();
                    stats.state = packet.getInput().readByte();
                    stats.level = packet.getInput().readInt();
                    stats.agility = packet.getInput().readShort();
                    stats.attackPower = packet.getInput().readShort();
                    stats.width = packet.getInput().readShort();
                    stats.armor = packet.getInput().readShort();
                    stats.velocity = packet.getInput().readShort();
                    stats.maxHealth = packet.getInput().readShort();
                    stats.frames = readShorts(packet);
                    stats.hitBoxes = readShorts(packet);
                    GameScreen2.addTimer(stats);
                    return;
                }
                case 35: {
                    int unitId = packet.getInput().readInt();
                    GameScreen2.removeItem(unitId, packet.getInput().readInt());
                    return;
                }
                case 36: {
                    Vector items = new Vector();
                    short count = packet.getInput().readShort();
                    for (int i = 0; i < count; i++) {
                        // Each record is built from one short, so the list holds count records in
                        // packet order.
                        items.addElement(new DataRecord(packet.getInput().readShort()));
                    }
                    GameScreen2.getInstance().showTradeItems(items);
                    return;
                }
                case 38: {
                    String title = packet.getInput().readUTF();
                    GameScreen2.getInstance().showListDialog(title, packet.getInput().readInt());
                    return;
                }
                case 39: {
                    int menuType = packet.getInput().readInt();
                    int selected = packet.getInput().readInt();
                    String title = packet.getInput().readUTF();
                    GameScreen2.getInstance().showChoiceMenu(menuType, selected, title, readStrings(packet));
                    return;
                }
                case 40:
                    GameScreen2.getInstance().confirmItems(readTexts(packet));
                    return;
                case 41: {
                    int unitId = packet.getInput().readInt();
                    CellData oldCell = new CellData();
                    oldCell.colSpan = packet.getInput().readByte();
                    oldCell.id = packet.getInput().readShort();
                    oldCell.state = packet.getInput().readByte();
                    oldCell.column = packet.getInput().readByte();
                    oldCell.rowSpan = packet.getInput().readByte();
                    oldCell.row = packet.getInput().readByte();
                    oldCell.kind = packet.getInput().readByte();
                    oldCell.flatBonus = packet.getInput().readShort();
                    oldCell.percentBonus = packet.getInput().readByte();
                    // A boolean flag says whether a full record follows. When it is false nothing
                    // is read for it and null is passed, so the next read starts at fromText.
                    Unit nextCell = packet.getInput().readBoolean() ? PacketDispatcher.readRecord(packet) : null;
                    String fromText = packet.getInput().readUTF();
                    short indexVal = packet.getInput().readShort();
                    byte x = packet.getInput().readByte();
                    byte y = packet.getInput().readByte();
                    String toText = packet.getInput().readUTF();
                    short extra = packet.getInput().readShort();
                    GameScreen2.getInstance().buildSelectionMenu(unitId, oldCell, nextCell, fromText, indexVal, x, y, toText, extra, packet.getInput().readUTF());
                    return;
                }
                case 42: {
                    byte kind = packet.getInput().readByte();
                    int layer = packet.getInput().readInt();
                    String label = packet.getInput().readUTF();
                    short[] cellCodes = readShorts(packet);
                    int extra = packet.getInput().readInt();
                    GameScreen2.getInstance().buildItemList(kind, layer, label, cellCodes, extra, readStrings(packet));
                    return;
                }
                case 43:
                    GameScreen2.getInstance().setNextState(packet.getInput().readByte());
                    return;
                case 44: {
                    byte type = packet.getInput().readByte();
                    String url = packet.getInput().readUTF();
                    String name = packet.getInput().readUTF();
                    MapScreen2.getInstance().openDialog(type, url, name, packet.getInput().readUTF());
                    return;
                }
                case 45: {
                    int targetId = packet.getInput().readInt();
                    int baseImpact = packet.getInput().readInt();
                    Vector rewards = new Vector();
                    short count = packet.getInput().readShort();
                    // Each reward takes 15 bytes: an int price, a short quantity, a byte category
                    // and two int levels (4+2+1+4+4).
                    for (int i = 0; i < count; i++) {
                        ItemData reward = new ItemData();
                        reward.price = packet.getInput().readInt();
                        reward.quantity = packet.getInput().readShort();
                        reward.category = packet.getInput().readByte();
                        reward.minLevel = packet.getInput().readInt();
                        reward.maxLevel = packet.getInput().readInt();
                        rewards.addElement(reward);
                    }
                    SpinWheelScene.getInstance().startCollect(targetId, baseImpact, rewards);
                    return;
                }
                // Incoming chat: the bot takes it first, as Renderer.tryLocalAction takes a message
                case 46: {
                    int unitId = packet.getInput().readInt();
                    String text = packet.getInput().readUTF();
                    BotScheduler.onChatMessage(unitId, text);
                    // The running task, if there is one, sees every chat line, even one the queue
                    // then takes.
                    Task task = TaskRunner2.peek();
                    if (task != null) {
                        task.onStatus(unitId, text);
                    }
                    // When queueMessage accepts the text, the message is not shown. Only otherwise
                    // does showMessage put it on screen.
                    if (BotScheduler.queueMessage(unitId, text, text)) {
                        return;
                    }
                    GameScreen2.showMessage(unitId, text);
                    return;
                }
                case 47: {
                    short itemId = packet.getInput().readShort();
                    String skinName = packet.getInput().readUTF();
                    int facing = packet.getInput().readInt();
                    int unitLevel = packet.getInput().readInt();
                    GameScreen2.applyAction(itemId, skinName, facing, unitLevel, packet.getInput().readInt());
                    return;
                }
                case 48: {
                    short uid = packet.getInput().readShort();
                    GameScreen2.useItem(uid, packet.getInput().readInt());
                    return;
                }
                case 79: {
                    byte[] data = readBytes(packet);
                    // The sound bytes arrive with an int length prefix, followed by one byte that
                    // is passed along with them.
                    SoundPlayer.instance.addSound(data, packet.getInput().readByte());
                    return;
                }
                case 80: {
                    String title = packet.getInput().readUTF();
                    SoundPlayer.instance.promptSound(title, packet.getInput().readByte());
                    return;
                }
                case 81:
                    // Replaces the whole list. readTexts finishes before the assignment, so a
                    // truncated packet leaves the old list in place.
                    GameScreen2.listenerList = readTexts(packet);
                    return;
                case 83: {
                    Vector objects = new Vector();
                    short count = packet.getInput().readShort();
                    for (int i = 0; i < count; i++) {
                        // Arguments are evaluated left to right, so the three ints fill row, col
                        // and depth in packet order.
                        objects.addElement(new Position(packet.getInput().readInt(), packet.getInput().readInt(), packet.getInput().readInt()));
                    }
                    // Same rule: the list is replaced only after every entry has been read.
                    GameScreen2.objectList = objects;
                    return;
                }
                case 89: {
                    Vector entries = new Vector();
                    short count = packet.getInput().readShort();
                    for (int i = 0; i < count; i++) {
                        Entry entry = new Entry();
                        entry.label = packet.getInput().readUTF();
                        entry.count = packet.getInput().readInt();
                        entry.startCol = packet.getInput().readShort();
                        entry.endCol = packet.getInput().readShort();
                        entry.kind = packet.getInput().readByte();
                        entries.addElement(entry);
                    }
                    // Replaced only after the whole list has been read. Each entry is a string, an
                    // int, two shorts and a byte.
                    GameScreen2.entries = entries;
                    return;
                }
                // A list page that ItemListScreen2.hasCached asked for: kept under its key and shown
                case 90: {
                    String key = packet.getInput().readUTF();
                    // The bytes are stored under the key before hasCached runs, so the page is
                    // already in the cache when it is called.
                    ItemListScreen2.cache.put(key, readBytes(packet));
                    ItemListScreen2.getInstance().hasCached(key);
                    return;
                }
                case 54:
                    // One five-byte object, decoded by readObject.
                    MapEditor.getInstance().addObject(readObject(packet));
                    return;
                case 55: {
                    boolean success = packet.getInput().readBoolean();
                    MapEditor.getInstance().confirmMove(success, packet.getInput().readUTF());
                    return;
                }
                case 76:
                    // Only stores the int in Context's shared field; nothing else is called.
                    Context.counterValue = packet.getInput().readInt();
                    return;
                // Units that join, leave, move and duel: read and received as in the match (state 9)
                case 51:
                case 53:
                case 57:
                case 58:
                case 59:
                case 60:
                case 93:
                case -68:
                    // Created on first use and kept, so later packets of these types all reach the
                    // same dispatcher object.
                    if (PacketDispatcher.instance == null) {
                        PacketDispatcher.instance = new PacketDispatcher();
                    }
                    PacketDispatcher.instance.handlePacket(packet);
                    return;
                default:
                    // the answers of the image caches and the game data
                    if (Cache.instance != null) {
                        Cache.instance.handlePacket(packet);
                    }
                    // When Cache.instance is null, the packet ends here unhandled.
                    return;
            }
        } catch (Exception e) {
            // Read failures and errors thrown by the called screens both end up here, and the
            // packet is not retried.
            e.printStackTrace();
        }
    }

    /**
     * Reads an int length and then exactly that many bytes. A length of 0 gives an empty array,
     * which case 25 checks for. A negative length throws NegativeArraySizeException, and a short
     * packet makes readFully throw EOFException; handlePacket catches both.
     */
    static byte[] readBytes(Packet packet) throws IOException {
        byte[] data = new byte[packet.getInput().readInt()];
        packet.getInput().readFully(data);
        return data;
    }

    /**
     * The count is a short, so at most 32767 values. A negative count throws when the array is
     * created, whereas the Vector loops just stay empty.
     */
    private static short[] readShorts(Packet packet) throws IOException {
        short[] values = new short[packet.getInput().readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = packet.getInput().readShort();
        }
        return values;
    }

    /**
     * Same short-count layout as readShorts, with each element read by readUTF.
     */
    static String[] readStrings(Packet packet) throws IOException {
        String[] values = new String[packet.getInput().readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = packet.getInput().readUTF();
        }
        return values;
    }

    // A map object as PacketHandler2 reads the sprites of a level
    private static SpriteObject readObject(Packet packet) throws IOException {
        // Five bytes per object: a short sprite id, then x, y and transform as signed bytes.
        SpriteObject object = new SpriteObject();
        object.spriteId = packet.getInput().readShort();
        object.posX = packet.getInput().readByte();
        object.posY = packet.getInput().readByte();
        object.transform = packet.getInput().readByte();
        return object;
    }

    /**
     * A short count, then that many five-byte objects, kept in packet order.
     */
    private static Vector readObjects(Packet packet) throws IOException {
        Vector objects = new Vector();
        short count = packet.getInput().readShort();
        for (int i = 0; i < count; i++) {
            objects.addElement(readObject(packet));
        }
        return objects;
    }

    // The map's linked groups, in the layout of the stored list that GameData.parseDoList reads
    private static Vector readLinks(Packet packet) throws IOException {
        // The groups arrive as one int-length-prefixed byte block that is decoded as a whole.
        return GameData.parseDoList(readBytes(packet));
    }

    // Rows as ItemListScreen2.loadItems reads them, then the id that the action grid sends back
    private static Vector readTexts(Packet packet) throws IOException {
        Vector texts = new Vector();
        short count = packet.getInput().readShort();
        for (int i = 0; i < count; i++) {
            // Each row is a short offset, two strings and an int speed, read in that order.
            ScrollText text = new ScrollText();
            text.scrollOffset = packet.getInput().readShort();
            text.text = packet.getInput().readUTF();
            text.title = packet.getInput().readUTF();
            text.speed = packet.getInput().readInt();
            texts.addElement(text);
        }
        return texts;
    }
}
