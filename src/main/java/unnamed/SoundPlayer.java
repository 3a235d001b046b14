/*
 * Keeps a list of sound clips keyed by the string form of their byte id and plays them through a
 * single MIDP Player, which is released before every new clip. A volume of zero or less leaves a
 * new player unstarted; setVolume starts or stops the current player and stores the level used by
 * later play calls. promptSound decides, from promptMode and the battle flag, whether a sound
 * action runs at once or is offered through a four-item menu. The static block must parse numbers
 * before creating instance, since the promptMode initializer reads them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
   private static int[] numbers;
   private static int opaqueGuard;
   private static String numberData;
   /**
    * Zero makes promptSound do nothing; numbers[1] runs the action without asking.
    */
   int promptMode = SoundPlayer.numbers[0];
   private static String volumeControlName;
   private static String mimeType;
   private int volume;
   /**
    * Parallel to soundIds: addSound appends to both, so equal indexes refer to the same clip.
    */
   private Vector soundData;
   private Player player;
   private Vector soundIds;
   public static SoundPlayer instance;

   static Vector accessSoundData(SoundPlayer soundPlayer) {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      // May return null until addSound has run once.
      return soundPlayer.soundData;
   }

   public final int indexOfSound(String id) {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      if(this.soundIds == null) {
         this.soundIds = new Vector();
      }

      // Ids are stored with String.valueOf, so a byte id of 7 is found by passing "7".
      for(int index = numbers[4]; index < this.soundIds.size(); ++index) {
         if(((String)this.soundIds.elementAt(index)).equals(id)) {
            return index;
         }
      }

      return numbers[0];
   }

   public final void play(byte[] data) {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      // Closes the previous player so only one clip holds the audio device.
      this.release();

      try {
         ByteArrayInputStream stream = new ByteArrayInputStream(data);
         this.player = Manager.createPlayer(stream, mimeType);
         this.player.setLoopCount(numbers[1]);
         stream.close();
         // With no volume the player is created but left unstarted; setVolume can start it later.
         if(this.volume <= 0) {
            return;
         }

         this.player.start();
         ((VolumeControl)this.player.getControl(volumeControlName)).setLevel(this.volume * numbers[6]);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   // Decodes an obfuscated string; yields an empty string when the checksum does not match.
   private static String decode(byte[] data) {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int index = 0; index < length; ++index) {
         decoded[index] = (byte)(((data[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255)) & 255);
      }

      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         checksum = checksum * 31 + (decoded[index] & 255) & 0xffff;
      }

      if(checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      }

      try {
         return new String(decoded, 0, length, "UTF-8");
      } catch (Exception e) {
         return "";
      }
   }

   public final void promptSound(String title, byte soundId) {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      if(this.promptMode != 0) {
         SlotAction action = new SlotAction(this, soundId);
         // In battle no menu is shown: the grid score is divided by numbers[2] and saved, then the
         // action runs.
         if(this.promptMode == numbers[1]) {
            action.execute();
         } else {
            Vector items = new Vector();
            if(GameScreen2.inBattle) {
               GridScreen.getInstance().saveScore(GridScreen.getInstance().score / numbers[2]);
               action.execute();
            } else {
               // Three items wrap the same action in different chained actions; the default-label
               // item resets a counter instead.
               items.addElement(new MenuItem(StringTable.labels[numbers[1]], new ChainedAction2(this, action)));
               items.addElement(new MenuItem(StringTable.labels[numbers[3]], new ChainedAction(this, action)));
               items.addElement(new MenuItem(StringTable.defaultLabel, new ResetCounterAction(this)));
               items.addElement(new MenuItem(StringTable.labels[numbers[4]], new ChainedAction3(this, action)));
               GameState.showMenu(title, items);
            }
         }
      }

   }

   private static void initStrings() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      mimeType = decode(new byte[]{});
      volumeControlName = decode(new byte[]{});
      numberData = decode(new byte[]{});
   }

   static {
      initStrings();
      initNumbers();
      // Must follow initNumbers, because constructing reads numbers[0].
      instance = new SoundPlayer();
   }

   public final void addSound(byte[] data, byte soundId) {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      if(this.soundData == null) {
         this.soundData = new Vector();
         this.soundIds = new Vector();
      }

      try {
         // Id and data go in the same order so indexOfSound's result indexes soundData.
         this.soundIds.addElement(String.valueOf(soundId));
         this.soundData.addElement(data);
         // Plays through the shared instance rather than this object.
         instance.play(data);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void setVolume(int volume) {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      // A state of 0 is Player.CLOSED, so a player already closed by release is left alone.
      if(this.player != null && this.player.getState() != 0) {
         try {
            if(volume > 0) {
               this.player.start();
               ((VolumeControl)this.player.getControl(volumeControlName)).setLevel(volume * numbers[6]);
            } else {
               this.player.stop();
            }
         } catch (MediaException e) {
            e.printStackTrace();
         }
      }

      // Stored even without a player, so the next play uses it.
      this.volume = volume;
   }

   public final void release() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      if(this.player != null) {
         // Only a player whose state equals numbers[5] is stopped before closing.
         if(this.player.getState() == numbers[5]) {
            try {
               this.player.stop();
            } catch (MediaException e) {
               e.printStackTrace();
            }
         }

         // The reference is kept after close, which is why setVolume checks the state.
         this.player.close();
      }

   }

   // Unpacks four chars of the decoded string into each int.
   private static void initNumbers() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      String data = numberData;
      // Leftover chars beyond a multiple of four are dropped.
      int count = data.length() / 4;
      numbers = new int[count];

      for(int index = 0; index < count; ++index) {
         numbers[index] = data.charAt(index * 4) << 24 | data.charAt(index * 4 + 1) << 16 | data.charAt(index * 4 + 2) << 8 | data.charAt(index * 4 + 3);
      }

   }

}
