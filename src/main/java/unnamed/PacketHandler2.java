/*
 * Handles incoming map-editor and room packets. It switches on packet.type, reads each payload's
 * fields in wire order, then hands the result to MapEditor, GameScreen2 or Context. One shared
 * instance is built in the static initializer after numbers is unpacked, and register installs it
 * as the Context's packet handler. Any exception while reading or applying a packet is caught and
 * printed, so a malformed packet is dropped without reaching the caller.
 */
package unnamed;

import java.util.Vector;

public final class PacketHandler2 extends PacketWriter2 implements PacketListener {
   private static int guard;
   /**
    * Created once in the static initializer; register relies on it being set.
    */
   public static PacketHandler2 instance;
   private static String packedNumbers;
   private static int[] numbers;

   // Returns an empty string when the trailing checksum does not match.
   private static String decode(byte[] encoded) {
      if(guard != guard) {
         int value = guard;
      }

      int length = encoded.length - 2;
      byte[] plain = new byte[length];
      byte[] key = new byte[]{};

      for(int index = 0; index < length; ++index) {
         plain[index] = (byte)((encoded[index] & 0xFF ^ 13 * index & 0xFF ^ key[7 * index + 3 & 15] & 0xFF) - (key[index & 15] & 0xFF) & 255);
      }

      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         checksum = checksum * 31 + (plain[index] & 255) & '\uffff';
      }

      if(checksum != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
         return "";
      } else {
         try {
            String text = new String(plain, 0, length, "UTF-8");
            return text;
         } catch (Exception e) {
            String fallback = "";
            return fallback;
         }
      }
   }

   private static void initStrings() {
      if(guard != guard) {
         int value = guard;
      }

      byte[] encoded = new byte[0];
      packedNumbers = decode(encoded);
   }

   @Override
   public final void handlePacket(Packet packet) {
      if(guard != guard) {
         int value = guard;
      }

      try {
         switch(packet.type) {
         case -75:
            int commandId = packet.getInput().readInt();
            GameState.messageDialog.showWithFont(StringTable.loadTitle, new CommandAction(this, commandId), numbers[0]);
            break;
         case -73:
            short levelId = packet.getInput().readShort();
            int size = packet.getInput().readInt();
            // A negative size makes the allocation throw; the catch below prints it and the level
            // is not saved.
            byte[] levelData = new byte[size];
            packet.getInput().read(levelData);
            MapEditor.getInstance().saveLevel(levelData, levelId);
            break;
         case -67:
            byte mode = packet.getInput().readByte();
            // These defaults are passed on when mode is non-zero; mode 0 overwrites both from the
            // packet and leaves units null.
            int groupId = numbers[1];
            int areaId = numbers[0];
            Vector units = null;
            if(mode == 0) {
               areaId = packet.getInput().readShort();
               groupId = packet.getInput().readByte();
            } else {
               units = new Vector();
               short unitCount = packet.getInput().readShort();

               // Each unit is an int turn count followed by a byte priority, so a count of 3
               // consumes 15 bytes after the count.
               for(int unitIndex = numbers[0]; unitIndex < unitCount; ++unitIndex) {
                  Unit unit;
                  (unit = new Unit()).turnCount = packet.getInput().readInt();
                  unit.priority = packet.getInput().readByte();
                  units.addElement(unit);
               }
            }

            // areaId is narrowed to short; in mode 0 it came from a short, so nothing is lost.
            MapEditor.getInstance().onLoaded(mode, groupId, (short)areaId, units);
            break;
         case -66:
            SpriteObject removed;
            (removed = new SpriteObject()).spriteId = packet.getInput().readShort();
            removed.posX = packet.getInput().readByte();
            removed.posY = packet.getInput().readByte();
            MapEditor.getInstance().removeObject(removed);
            break;
         case -65:
            // Reads must stay in this order: type, number, tile count and tiles, style, sprite
            // count and sprites, then the records.
            short levelType = (short)packet.getInput().readByte();
            int levelNumber = packet.getInput().readInt();
            short tileCount = packet.getInput().readShort();
            short[] tiles = new short[tileCount];

            for(int tileIndex = numbers[0]; tileIndex < tileCount; ++tileIndex) {
               // Each tile arrives as one signed byte widened to short, so values range from -128
               // to 127.
               tiles[tileIndex] = (short)packet.getInput().readByte();
            }

            short levelStyle = (short)packet.getInput().readByte();
            Vector sprites = new Vector();
            short spriteCount = packet.getInput().readShort();

            for(int spriteIndex = numbers[0]; spriteIndex < spriteCount; ++spriteIndex) {
               SpriteObject sprite;
               (sprite = new SpriteObject()).spriteId = packet.getInput().readShort();
               // Positions arrive as signed bytes multiplied by numbers[2], unlike the unscaled
               // positions in case -66.
               sprite.posX = packet.getInput().readByte() * numbers[2];
               sprite.posY = packet.getInput().readByte() * numbers[2];
               sprite.transform = packet.getInput().readByte();
               sprites.addElement(sprite);
            }

            Vector records = Context.readRecords(packet);
            // Runs only after every read succeeded and before setupLevel, so a read failure skips
            // both.
            PacketDispatcher.registerInstance();
            MapEditor.getInstance().setupLevel((byte)levelType, levelNumber, tiles, (byte)levelStyle, sprites, records);
            break;
         case -46:
            short resultCode = packet.getInput().readShort();
            String resultText = packet.getInput().readUTF();
            MapEditor.getInstance().onResult(resultCode, resultText);
            break;
         case -43:
            // The short count sizes the array; each cell then takes a UTF string and two ints.
            Cell[] cells = new Cell[packet.getInput().readShort()];

            for(int cellIndex = numbers[0]; cellIndex < cells.length; ++cellIndex) {
               cells[cellIndex] = new Cell();
               cells[cellIndex].text = packet.getInput().readUTF();
               cells[cellIndex].column = packet.getInput().readInt();
               cells[cellIndex].row = packet.getInput().readInt();
            }

            MapEditor.getInstance().setEntities(cells);
            break;
         case 51:
            // No break: control falls into the empty shared cases and leaves the switch, so only
            // replaceRoom runs.
            GameScreen2.getInstance().replaceRoom(PacketDispatcher.readRecord(packet));
         case 50:
         case 52:
         case 53:
         case 54:
         case 55:
         case 56:
         case 57:
         case 58:
         case 59:
         case 60:
         case 61:
         case 62:
         case 63:
         case 64:
         case 65:
         case 66:
         case 67:
         case 68:
         case 69:
         case 70:
         case 71:
         case 72:
         case 73:
         case 74:
         case 75:
         // Types 50, 52 to 75 and any other unlisted type are ignored.
         default:
            break;
         case 76:
            Context.applyUpdate(packet);
            break;
         case 77:
            // Last case, so no break is needed.
            Context.applyReset(packet);
         }
      } catch (Exception e) {
         // handlePacket returns normally, so the caller never sees the failure.
         e.printStackTrace();
      }

   }

   public static void register() {
      if(guard != guard) {
         int value = guard;
      }

      // Calling this first triggers class initialization, so instance is already built when it is
      // assigned.
      Context.getInstance().packetHandler = instance;
   }

   // Every four characters form one int.
   private static void unpackNumbers() {
      if(guard != guard) {
         int value = guard;
      }

      String source = packedNumbers;
      int count = source.length() / 4;
      numbers = new int[count];

      for(int index = 0; index < count; ++index) {
         numbers[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16 | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
      }

   }

   static {
      // initStrings fills packedNumbers, unpackNumbers reads it, and only then is the instance
      // created.
      initStrings();
      unpackNumbers();
      instance = new PacketHandler2();
   }
}
