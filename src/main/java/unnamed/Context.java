/*
 * Receives every incoming packet and routes it by type. The types -128 to -120 are decoded here
 * into dialogs, menus, a login state change or a new animated sprite. All other types go to the
 * state's handler and then to the room editor's handler. Every close, timeout and failure event
 * ends in the same not-connected message, while onOpen drops the state handler. Static helpers
 * read a counted list of records or pass a packet to PacketHandler5.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Context implements UiListener {

    /**
     * The one shared receiver, created when the class loads; getInstance returns it.
     */
    public static Context instance = new Context();
    public static int counterValue;
    /**
     * Gets every packet of a type not decoded here; onOpen clears it.
     */
    public PacketListener handler;
    /**
     * Second receiver of the same packets. When the login answer reports any state other than 11,
     * it is cleared.
     */
    public PacketListener packetHandler;

    public static Context getInstance() {
        return instance;
    }

    // Packet numbers -128 to -120 are unknown: no switch of it uses them.
    @Override
    public final void onPacket(Packet packet) {
        // An exception thrown while reading is printed and swallowed, so a malformed packet stops
        // only its own handling. The packet is closed after the catch either way.
        try {
            DataInputStream in = packet.getInput();
            switch (packet.type) {
                case -128:
                    // Java evaluates the arguments left to right, so the wire order is two bytes
                    // and then a string.
                    new MessageHandler().handleResponse(in.readByte(), in.readByte(), in.readUTF());
                    break;
                case -127: {
                    // The reads follow the wire order: id, type, option strings, title, subtitle,
                    // then a short count and that many booleans.
                    int id = in.readInt();
                    byte type = in.readByte();
                    String[] options = PacketHandler5.readStrings(packet);
                    String title = in.readUTF();
                    String subtitle = in.readUTF();
                    // A count of 0 gives an empty array. A negative count throws here, and the
                    // catch drops the packet.
                    boolean[] flags = new boolean[in.readShort()];
                    for (int i = 0; i < flags.length; i++) {
                        flags[i] = in.readBoolean();
                    }
                    new MessageHandler().showChoices(id, type, options, title, subtitle, flags);
                    break;
                }
                case -126:
                    new MessageHandler().showOptions(in.readUTF(), in.readUTF());
                    break;
                case -125:
                    new MessageHandler().showMessage(in.readUTF(), in.readBoolean());
                    break;
                case -124: {
                    // the login's answer: the reconnect loop stops waiting
                    SleepTimer.cancel();
                    byte state = in.readByte();
                    if (state != 11) {
                        // the room editor (PacketHandler2, state 11) takes packets only in its own state
                        this.packetHandler = null;
                    }
                    MessageHandler.onState(state);
                    break;
                }
                case -123: {
                    String text = in.readUTF();
                    String title = in.readUTF();
                    String body = in.readUTF();
                    // The task on top, if there is one, is told the title and body before the menu
                    // opens.
                    Task task = TaskRunner2.peek();
                    if (task != null) {
                        task.onEvent(title, body);
                    }
                    GameState.showMenu(text, new ShowDialogCommand(this, title, body));
                    break;
                }
                case -122: {
                    String title = in.readUTF();
                    Vector items = new Vector();
                    // The short read first is the number of entries. Each entry is a label, an int
                    // for its coin action and a short, read in that order.
                    for (int i = in.readShort(); i > 0; i--) {
                        items.addElement(new IconPanel(this, in.readUTF(), new AddCoinsAction(this, in.readInt()), in.readShort()));
                    }
                    GameState.showMenu(title, items);
                    break;
                }
                case -121: {
                    int slot = in.readInt();
                    byte mode = in.readByte();
                    String title = in.readUTF();
                    Vector items = new Vector();
                    // Every choice shares the slot and mode read before the list, so only the
                    // labels differ.
                    for (int i = in.readShort(); i > 0; i--) {
                        items.addElement(new MenuItem(in.readUTF(), new ActionCommand(this, slot, mode)));
                    }
                    GameState.showChoices(title, items);
                    break;
                }
                case -120: {
                    // Builds an animated sprite from an image sheet and its tables, then appends
                    // it to GameData.slotList.
                    AnimatedSprite sprite = new AnimatedSprite();
                    byte[] sheet = PacketHandler5.readBytes(packet);
                    sprite.sheet = Image.createImage(sheet, 0, sheet.length);
                    sprite.animations = new MeshData[in.readShort()];
                    for (int i = 0; i < sprite.animations.length; i++) {
                        MeshData mesh = sprite.animations[i] = new MeshData(this);
                        // Each mesh has one count and then, for each point, an x, a y and a colour
                        // index, so the three arrays always have the same length.
                        mesh.xCoords = new short[in.readShort()];
                        mesh.yCoords = new short[mesh.xCoords.length];
                        mesh.colorIndices = new byte[mesh.xCoords.length];
                        for (int j = 0; j < mesh.xCoords.length; j++) {
                            mesh.xCoords[j] = in.readShort();
                            mesh.yCoords[j] = in.readShort();
                            mesh.colorIndices[j] = in.readByte();
                        }
                    }
                    // regionCount is read on its own and is separate from the length of the
                    // regions array that follows.
                    sprite.regionCount = in.readShort();
                    sprite.regions = new SpriteFrame[in.readShort()];
                    for (int i = 0; i < sprite.regions.length; i++) {
                        SpriteFrame frame = sprite.regions[i] = new SpriteFrame();
                        frame.flags = in.readShort();
                        frame.spriteIndex = in.readShort();
                        // Destination offsets are read as unsigned bytes (0 to 255), and source
                        // sizes as signed bytes (-128 to 127).
                        frame.destX = (short) in.readUnsignedByte();
                        frame.destY = (short) in.readUnsignedByte();
                        frame.srcWidth = in.readByte();
                        frame.srcHeight = in.readByte();
                    }
                    sprite.animIndices = new byte[in.readShort()];
                    in.readFully(sprite.animIndices);
                    GameData.slotList.addElement(sprite);
                    break;
                }
                default:
                    // every other packet goes to the state's handler and to the room editor's
                    in.mark(0);
                    if (this.handler != null) {
                        this.handler.handlePacket(packet);
                    }
                    in.reset();
                    if (this.packetHandler != null) {
                        this.packetHandler.handlePacket(packet);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        packet.close();
    }

    @Override
    public final void onOpen() {
        // A fresh connection starts with no state handler.
        this.handler = null;
    }

    @Override
    public final void onClosed() {
        this.showLost();
    }

    @Override
    public final void onTimeout() {
        this.showLost();
    }

    @Override
    public final void connectionFailed() {
        this.showLost();
    }

    @Override
    public final void onConnectionTimeout() {
        this.showLost();
    }

    /**
     * Shared by the close, timeout and failure callbacks, so all four show the same text.
     */
    private void showLost() {
        new MessageHandler().showMessage(StringTable.notConnectedText, true);
    }

    /**
     * Reads a short count and then that many records; a count of 0 or below gives an empty vector.
     */
    public static Vector readRecords(Packet packet) throws IOException {
        Vector records = new Vector();
        short count = packet.getInput().readShort();
        for (int i = 0; i < count; i++) {
            records.addElement(PacketDispatcher.readRecord(packet));
        }
        return records;
    }

    /**
     * handleConfigA, handleConfigB and applyUpdate all pass the packet unchanged to
     * PacketHandler5.instance.
     */
    public static void handleConfigA(Packet packet) {
        PacketHandler5.instance.handlePacket(packet);
    }

    public static void handleConfigB(Packet packet) {
        PacketHandler5.instance.handlePacket(packet);
    }

    public static void applyUpdate(Packet packet) {
        PacketHandler5.instance.handlePacket(packet);
    }

    /**
     * The packet's content is ignored; only the game reset happens.
     */
    public static void applyReset(Packet packet) {
        MessageHandler.resetGame();
    }
}
