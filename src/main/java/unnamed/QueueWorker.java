/*
 * Sends packets for one SocketConnection2 from a background loop. enqueue appends a Packet to a
 * Vector, and run drains that Vector through SocketConnection2.sendVia. Packets are held back
 * until the owner's encrypted flag is set, and the loop ends once its connected flag clears.
 * getPending gives other code in the package the same Vector.
 */
package unnamed;

import java.util.Vector;

final class QueueWorker implements Runnable {
   /**
    * Shared by callers of enqueue and the run loop; each Vector method is synchronized on its own.
    */
   private final Vector pending;
   private SocketConnection2 owner;
   private static int[] intTable;
   private static String encodedStrings;
   private static int opaqueSeed;

   static {
      initEncodedStrings();
      initIntTable();
   }

   public QueueWorker(SocketConnection2 owner) {
      this.owner = owner;
      this.pending = new Vector();
   }

   @Override
   public final void run() {
      int guard = opaqueSeed;
      if (opaqueSeed != opaqueSeed) {
         guard = opaqueSeed;
      }

      // Polls about every 10 ms while the owner is connected; packets still queued when the loop
      // ends are not sent.
      while (this.owner.connected) {
         // Nothing is sent until encryption is on, so earlier packets wait here.
         if (this.owner.encrypted) {
            while (this.pending.size() > 0) {
               // Reads and then removes the same position, so each packet is sent once.
               Packet packet = (Packet) this.pending.elementAt(intTable[0]);
               this.pending.removeElementAt(intTable[0]);
               SocketConnection2.sendVia(this.owner, packet);
            }
         }

         try {
            // Interrupts are swallowed; only the connected flag stops the loop.
            Thread.sleep(10L);
         } catch (InterruptedException e) {
         }
      }
   }

   private static void initIntTable() {
      int guard = opaqueSeed;
      if (opaqueSeed != opaqueSeed) {
         guard = opaqueSeed;
      }

      String packed = encodedStrings;
      // Four characters make one int, top byte first; leftover characters are dropped.
      int count = packed.length() / 4;
      intTable = new int[count];

      for (int i = 0; i < count; ++i) {
         intTable[i] = packed.charAt(i * 4) << 24
                 | packed.charAt(i * 4 + 1) << 16
                 | packed.charAt(i * 4 + 2) << 8
                 | packed.charAt(i * 4 + 3);
      }
   }

   private static String decodeString(byte[] data) {
      int guard = opaqueSeed;
      if (opaqueSeed != opaqueSeed) {
         guard = opaqueSeed;
      }

      // The last two bytes hold a big-endian 16-bit checksum of the decoded text; a mismatch or
      // bad UTF-8 returns an empty string.
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for (int i = 0; i < length; ++i) {
         decoded[i] = (byte) (
                 (
                         (data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255)
                                 - (key[i & 15] & 255)
                 ) & 255
         );
      }

      int hash = 0;

      for (int i = 0; i < length; ++i) {
         hash = hash * 31 + (decoded[i] & 255) & '\uffff';
      }

      hash &= '\uffff';
      int checksum = ((data[length] & 255) << 8 | data[length + 1] & 255) & '\uffff';
      if (hash != checksum) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   static Vector getPending(QueueWorker worker) {
      int guard = opaqueSeed;
      if (opaqueSeed != opaqueSeed) {
         guard = opaqueSeed;
      }

      return worker.pending;
   }

   private static void initEncodedStrings() {
      int guard = opaqueSeed;
      if (opaqueSeed != opaqueSeed) {
         guard = opaqueSeed;
      }

      // Only the first four slots are filled; decodeString reads the last two as checksum bytes.
      byte[] data = new byte[6];
      data[0] = 22;
      data[1] = -28;
      data[2] = -29;
      data[3] = 49;
      // initIntTable unpacks this decoded text into intTable.
      encodedStrings = decodeString(data);
   }

   /**
    * The appended packet goes out on a later pass of run, once the owner is encrypted.
    */
   public final void enqueue(Packet packet) {
      int guard = opaqueSeed;
      if (opaqueSeed != opaqueSeed) {
         guard = opaqueSeed;
      }

      this.pending.addElement(packet);
   }
}
