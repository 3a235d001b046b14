/*
 * Decodes incoming data packets by type and hands the values to GameData and GameDataStore, or
 * stores decoded images in their caches. Each case reads its fields in exactly the order the
 * sender writes them, so the read order is the wire layout. Any exception during a read is printed
 * and the rest of that packet is skipped. A type without a case is ignored.
 */
package unnamed;

import java.util.Vector;

public final class Cache implements PacketListener {

    public static Cache instance;

    // The numbers are unknown: taken from those no switch of any handler uses, between -100 and 100.
    @Override
    public final void handlePacket(Packet packet) {
        try {
            switch (packet.type) {
                case -1: {
                    // The layout is a byte, a short length, that many shorts, then two ints; the
                    // last int is read while the call's arguments are built, after y.
                    byte count = packet.getInput().readByte();
                    short[] flags = new short[packet.getInput().readShort()];
                    for (int i = 0; i < flags.length; i++) {
                        flags[i] = packet.getInput().readShort();
                    }
                    int y = packet.getInput().readInt();
                    GameDataStore.loadState(count, flags, y, packet.getInput().readInt());
                    break;
                }
                case -2: {
                    Vector pages = new Vector();
                    short count = packet.getInput().readShort();
                    // Each page is three shorts: frame index, width, height. A count of zero or
                    // below reads no pages.
                    for (int i = 0; i < count; i++) {
                        Sprite3 page = new Sprite3();
                        page.frameIndex = packet.getInput().readShort();
                        page.width = packet.getInput().readShort();
                        page.height = packet.getInput().readShort();
                        pages.addElement(page);
                    }
                    // The five ints follow the pages and are passed on in the order they are read.
                    int epC = packet.getInput().readInt();
                    int epA = packet.getInput().readInt();
                    int epD = packet.getInput().readInt();
                    int epB = packet.getInput().readInt();
                    GameData.restoreState(pages, epC, epA, epD, epB, packet.getInput().readInt());
                    break;
                }
                case -3:
                    GameDataStore.saveCharData(PacketHandler5.readBytes(packet));
                    break;
                case -4:
                    GameDataStore.saveSpawnList(PacketHandler5.readBytes(packet));
                    break;
                case -5: {
                    // A slot short and a flag short come before the byte block.
                    short slot = packet.getInput().readShort();
                    short flag = packet.getInput().readShort();
                    GameDataStore.updateSlotImage(slot, flag, PacketHandler5.readBytes(packet));
                    break;
                }
                case -6:
                    GameData.setRectBytes(PacketHandler5.readBytes(packet));
                    break;
                case -7:
                    GameData.setItemBytes(PacketHandler5.readBytes(packet));
                    break;
                case -8:
                    GameData.setDfBytes(PacketHandler5.readBytes(packet));
                    break;
                case -9:
                    GameData.setDoBytes(PacketHandler5.readBytes(packet));
                    break;
                case -10:
                    GameData.setDnBytes(PacketHandler5.readBytes(packet));
                    break;
                case -11: {
                    Vector items = new Vector();
                    short count = packet.getInput().readShort();
                    for (int i = 0; i < count; i++) {
                        // Each short is an item id, and the item GameData.getItem returns for it
                        // is collected in order.
                        items.addElement(GameData.getItem(packet.getInput().readShort()));
                    }
                    GameData.setPendingList(items);
                    break;
                }
                // A page as GameData reads the stored pages
                case -12: {
                    Sprite3 page = new Sprite3();
                    page.frameIndex = packet.getInput().readShort();
                    page.width = packet.getInput().readShort();
                    // Here the byte block sits between width and height, unlike the page records
                    // of the state packet.
                    page.data = PacketHandler5.readBytes(packet);
                    page.height = packet.getInput().readShort();
                    GameData.updatePage(page);
                    break;
                }
                // The answers to the image requests of GameData.getTimedCacheA/B and GameDataStore.getCacheEntry
                case -13: {
                    short id = packet.getInput().readShort();
                    // The id becomes a decimal string key, so id 42 is stored under "42"; the
                    // bytes are made into an image and wrapped as a SpriteImage.
                    GameData.cacheMain.put(String.valueOf(id), new SpriteImage(MathUtils.createImageFromBytes(PacketHandler5.readBytes(packet))));
                    break;
                }
                case -14: {
                    short id = packet.getInput().readShort();
                    // Same layout as the case above, stored in the short cache.
                    GameData.shortCache.put(String.valueOf(id), new SpriteImage(MathUtils.createImageFromBytes(PacketHandler5.readBytes(packet))));
                    break;
                }
                case -15: {
                    short id = packet.getInput().readShort();
                    // Same layout again, stored in GameDataStore's map.
                    GameDataStore.cacheMap.put(String.valueOf(id), new SpriteImage(MathUtils.createImageFromBytes(PacketHandler5.readBytes(packet))));
                    break;
                }
            }
        } catch (Exception e) {
            // Every case calls its receiver only after its last read, so a read that fails passes
            // nothing on.
            e.printStackTrace();
        }
    }
}
