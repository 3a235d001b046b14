/*
 * Handles incoming game packets for the board screen. handlePacket reads two leading bytes and
 * drops the packet unless GameCore says they name the current area. It then switches on
 * packet.type, reads that type's fields strictly in wire order and hands the parsed values to the
 * BoardScreen2 singleton, usually after GameState.prepareFrame. Any exception during parsing is
 * printed and ends only that packet. register installs the single static instance as
 * PacketHandler6's fallback handler, and constants comes from a checksummed byte string decoded in
 * the static block.
 */
package unnamed;

import java.util.Vector;

public final class PacketDispatcher2 extends PacketWriter2 implements PacketListener {

   private static int opaqueSelf;
   private static int[] constants;
   private static String encodedStrings;
   private static PacketDispatcher2 instance;


   @Override
   public final void handlePacket(Packet packet) {
      if(opaqueSelf != opaqueSelf) {
         int ignored = opaqueSelf;
      }

      try {
         // Both bytes are read before the check, so every packet type's payload starts after this
         // area prefix.
         if(!GameCore.isCurrentArea(packet.getInput().readByte(), packet.getInput().readByte())) {
            return;
         }

         switch(packet.type) {
         case 20: {
            // Restore packet: a player index, then a fixed run of piece ids from constants[2] to
            // constants[3], then two ints. GameCore is reset before the board restores its state.
            byte playerIndex = packet.getInput().readByte();
            Vector pieces = new Vector();

            for(int i = constants[2]; i < constants[3]; ++i) {
               byte pieceId = packet.getInput().readByte();
               pieces.addElement(new BoardPiece(pieceId));
            }

            int firstValue = packet.getInput().readInt();
            int secondValue = packet.getInput().readInt();
            GameState.prepareFrame();
            GameCore.reset();
            BoardScreen2.getInstance().restoreState(playerIndex, pieces, firstValue, secondValue);
            break;
         }
         case 21: {
            int firstValue = packet.getInput().readInt();
            int secondValue = packet.getInput().readInt();
            byte kind = packet.getInput().readByte();
            int extra = constants[2];
            // The trailing byte is on the wire only when kind differs from constants[4]; otherwise
            // extra stays constants[2].
            if(kind != constants[4]) {
               extra = packet.getInput().readByte();
            }

            GameState.prepareFrame();
            BoardScreen2.getInstance().deliverTile(firstValue, secondValue, kind, (byte)extra);
            break;
         }
         case 49: {
            int firstValue = packet.getInput().readInt();
            int secondValue = packet.getInput().readInt();
            // Unlike most cases, this one skips GameState.prepareFrame.
            BoardScreen2.getInstance().setActivePlayer(firstValue, secondValue);
            break;
         }
         case 51: {
            int[] unusedValues = new int[constants[0]];

            for(int i = constants[2]; i < constants[0]; ++i) {
               unusedValues[i] = packet.getInput().readInt();
            }

            int[] values = new int[constants[0]];

            for(int i = constants[2]; i < constants[0]; ++i) {
               values[i] = packet.getInput().readInt();
            }

            // Each cell starts at constants[4], the same value the stream uses as a row separator,
            // so unfilled cells read as separators.
            int[][] grid = new int[constants[0]][constants[5]];

            for(int i = constants[2]; i < constants[0]; ++i) {
               for(int j = constants[2]; j < constants[5]; ++j) {
                  grid[i][j] = constants[4];
               }
            }

            int row = constants[2];
            int column = constants[2];

            // Remaining bytes fill the grid row by row, and a constants[4] byte ends the row. For
            // bytes a, b, separator, c: grid[0][0]=a, grid[0][1]=b, grid[1][0]=c. Row stops at
            // constants[6] and column at constants[7], so extra bytes overwrite the last cell.
            while(packet.getInput().available() > 0) {
               byte entry = packet.getInput().readByte();
               if(entry == constants[4]) {
                  if(row < constants[6]) {
                     ++row;
                  }

                  column = constants[2];
               } else {
                  grid[row][column] = entry;
                  if(column < constants[7]) {
                     ++column;
                  }
               }
            }

            GameState.prepareFrame();
            BoardScreen2.getInstance().applyRoundResult(values, grid);
            break;
         }
         case 62: {
            byte kind = packet.getInput().readByte();
            int firstValue = packet.getInput().readInt();
            int secondValue = packet.getInput().readInt();
            int thirdValue = packet.getInput().readInt();
            // Level start: a square grid and a header table, both pre-filled with constants[4],
            // and no prepareFrame before the hand-off.
            int[][] grid = new int[constants[0]][constants[0]];
            int[][] headers = new int[constants[0]][constants[6]];

            for(int i = constants[2]; i < constants[0]; ++i) {
               for(int j = constants[2]; j < constants[0]; ++j) {
                  grid[i][j] = constants[4];
                  if(j < constants[6]) {
                     headers[i][j] = constants[4];
                  }
               }
            }

            int row = constants[2];
            int column = constants[2];

            for(int i = constants[2]; i < constants[0]; ++i) {
               byte entry;
               // Each header row takes up to constants[6] bytes. A constants[8] or constants[4]
               // byte ends it early and is consumed without being stored, while a full row reads
               // no terminator.
               for(int j = constants[2]; j < constants[6] && (entry = packet.getInput().readByte()) != constants[8] && entry != constants[4]; ++j) {
                  headers[i][j] = entry;
               }
            }

            while(packet.getInput().available() > 0) {
               byte entry = packet.getInput().readByte();
               // A separator advances the row only while row is below constants[6]; after that,
               // separator bytes are stored as ordinary cells. Column is capped at constants[6].
               if(row < constants[6] && entry == constants[4]) {
                  ++row;
                  column = constants[2];
               } else {
                  grid[row][column] = entry;
                  if(column < constants[6]) {
                     ++column;
                  }
               }
            }

            BoardScreen2.getInstance().startLevel(kind, firstValue, secondValue, grid, headers, thirdValue);
            break;
         }
         case 63: {
            byte value = packet.getInput().readByte();
            GameState.prepareFrame();
            BoardScreen2.getInstance().prepareDrop(value);
            break;
         }
         case 64: {
            int firstValue = packet.getInput().readInt();
            boolean present = packet.getInput().readBoolean();
            int extra = constants[2];
            // Wire order: int, boolean, an optional byte present only when the boolean is true,
            // then the kind byte.
            if(present) {
               extra = packet.getInput().readByte();
            }

            byte kind = packet.getInput().readByte();
            GameState.prepareFrame();
            BoardScreen2.getInstance().receiveHeldTile(present, extra, firstValue, kind);
            break;
         }
         case 65: {
            int firstValue = packet.getInput().readInt();
            boolean hasData = packet.getInput().readBoolean();
            boolean flag = packet.getInput().readBoolean();
            int[] values = new int[constants[0]];
            int[] entries = new int[constants[9]];
            // Without data, entries stays all zeros rather than constants[4].
            if(hasData) {
               for(int i = constants[2]; i < constants[0]; ++i) {
                  values[i] = packet.getInput().readInt();
               }

               for(int i = constants[2]; i < constants[9]; ++i) {
                  entries[i] = constants[4];
               }

               int index = constants[2];

               // Every remaining byte fills entries in sequence from index constants[2].
               while(packet.getInput().available() > 0) {
                  entries[index] = packet.getInput().readByte();
                  ++index;
               }
            }

            GameState.prepareFrame();
            BoardScreen2.getInstance().receiveRow(hasData, entries, flag, firstValue);
            break;
         }
         case 67: {
            boolean accepted = packet.getInput().readBoolean();
            int extra = constants[4];
            // A refused tile carries no extra byte and is passed on as constants[4].
            if(accepted) {
               extra = packet.getInput().readByte();
            }

            GameState.prepareFrame();
            BoardScreen2.getInstance().acceptTile(accepted, (byte)extra);
            break;
         }
         case 68: {
            byte value = packet.getInput().readByte();
            GameState.prepareFrame();
            BoardScreen2.getInstance().releaseHeld(value);
            break;
         }
         case 69: {
            int firstValue = packet.getInput().readInt();
            int[] values = new int[constants[0]];

            for(int i = constants[2]; i < constants[0]; ++i) {
               values[i] = packet.getInput().readInt();
            }

            BoardScreen2.getInstance().beginTurn(firstValue);
            break;
         }
         case 70:
            packet.getInput().readInt();
            BoardScreen2.getInstance().beginRound();
            break;
         // Unknown types are ignored after the area check has consumed their two prefix bytes.
         default:
            break;
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   // Decodes the packed bytes and checks them against the trailing 16-bit checksum.
   private static String decodeString(byte[] data) {
      if(opaqueSelf != opaqueSelf) {
         // The data array ends in a 16-bit big-endian checksum of the decoded payload; on a
         // mismatch or an encoding failure the result is the empty string.
         int ignored = opaqueSelf;
      }

      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int i = 0; i < length; ++i) {
         // Hash of the decoded bytes, kept to 16 bits: for {1, 2} it goes 0, 1, 33.
         checksum = checksum * 31 + (decoded[i] & 255) & 65535;
      }

      int expected = (data[length] & 255) << 8 | data[length + 1] & 255;
      if(checksum != expected) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   public static void register() {
      if(opaqueSelf != opaqueSelf) {
         int ignored = opaqueSelf;
      }

      // Routes unclaimed packets to this dispatcher once the phase, view mode and title that link
      // the item menu to the board screen are set.
      GameCore.phase = constants[0];
      GridInventoryScreen.viewMode = GridInventoryScreen.defaultMode;
      ItemMenuScreen.setTitle(constants[1], BoardScreen2.getInstance());
      PacketHandler6.instance.fallbackHandler = instance;
   }

   private static void initEncodedStrings() {
      if(opaqueSelf != opaqueSelf) {
         int ignored = opaqueSelf;
      }

      // The final two bytes of this array are the checksum that decodeString checks.
      byte[] data = new byte[]{(byte)27, (byte)109, (byte)29, (byte)141, (byte)89, (byte)194, (byte)28, (byte)175, (byte)6, (byte)183, (byte)39, (byte)84, (byte)187, (byte)208, (byte)30, (byte)101, (byte)140, (byte)252, (byte)170, (byte)24, (byte)44, (byte)211, (byte)19, (byte)25, (byte)86, (byte)135, (byte)247, (byte)153, (byte)75, (byte)0, (byte)46, (byte)47, (byte)187, (byte)205, (byte)189, (byte)115, (byte)252, (byte)35, (byte)227, (byte)201, (byte)43, (byte)8, (byte)74, (byte)58, (byte)27, (byte)48, (byte)254, (byte)200, (byte)136, (byte)17};
      encodedStrings = decodeString(data);
   }

   // Packs each group of four chars into one int of the constants table.
   private static void initConstants() {
      if(opaqueSelf != opaqueSelf) {
         int ignored = opaqueSelf;
      }

      String source = encodedStrings;
      int length = source.length();
      int count = length / 4;
      constants = new int[count];

      for(int i = 0; i < count; ++i) {
         // Groups of four chars form one int, with the first char in the top byte; leftover chars
         // are dropped.
         constants[i] = source.charAt(i * 4) << 24 | source.charAt(i * 4 + 1) << 16 | source.charAt(i * 4 + 2) << 8 | source.charAt(i * 4 + 3);
      }

   }

   static {
      initEncodedStrings();
      initConstants();
      // The instance is created after the constants are ready, so register can pass on a fully set
      // up dispatcher.
      instance = new PacketDispatcher2();
   }
}
