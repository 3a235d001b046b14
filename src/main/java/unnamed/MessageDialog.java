/*
 * A modal dialog that shows wrapped message text, an optional image and a text input field above
 * the soft-key bar, with a header item and an OK item. show and showWithFont lay the text out
 * through layoutText, which replaces the TextEditor and registers this as GameState.activeDialog.
 * setImage has to follow them, because layoutText clears the image and resets totalHeight. Key
 * presses go to the editor, command 120 closes the dialog, and other commands pass on to the
 * current screen. Sizes and offsets come from an int table packed at class load from a checksummed
 * string.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageDialog extends BaseScreen3 {
   private String[] lines;
   private int textWidth;
   private int totalHeight;
   private Image image;
   /**
    * This Action is bound to the OK item by showWithFont.
    */
   private Action font;
   /**
    * Each layoutText call replaces this editor, so any reference to the previous editor stops
    * reflecting the dialog after show.
    */
   private TextEditor textLayout = new TextEditor();
   private static int[] encodedInts;
   private static int opaqueFlag;
   private static String encodedStrings;

   public final String getText() {
      if (opaqueFlag != opaqueFlag) {
         int unused = opaqueFlag;
      }
      return this.textLayout.getText();
   }

   public final void setImage(Image image) {
      if (opaqueFlag != opaqueFlag) {
         int unused = opaqueFlag;
      }
      this.image = image;
      // The height adds to the one set by layoutText, so calling this twice counts both images. A
      // null image throws here.
      this.totalHeight += image.getHeight();
      this.updateLayout();
   }

   @Override
   public final void onCommand(int command, int arg) {
      if (opaqueFlag != opaqueFlag) {
         int unused = opaqueFlag;
      }
      switch(command) {
      case 120:
         // Clearing the active dialog closes it; every other command is forwarded unchanged to the
         // current screen.
         GameState.activeDialog = null;
         return;
      default:
         GameState.currentScreen.onCommand(command, arg);
      }
   }

   public MessageDialog() {
      // Uses the same repeat setting that layoutText gives each new editor.
      this.textLayout.repeatOnHold = encodedInts[0] != 0;
   }

   @Override
   public final void handleInput() {
      if (opaqueFlag != opaqueFlag) {
         int unused = opaqueFlag;
      }
      this.textLayout.tick();
      // While the field has focus, its view becomes the tertiary soft-key item.
      if (this.textLayout.isFocused()) {
         super.tertiaryItem = this.textLayout.getView();
      }

      // The base input handling runs only when the board is not listening or no entries are
      // active.
      if (BoardScreen.listening && GameState.activeCount != 0) {
         BoardRenderer renderer = GameState.boardRenderer;
         MenuItem header = this.primaryItem;
         MenuItem body = super.secondaryItem;
         MenuItem footer = super.tertiaryItem;
      } else {
         super.handleInput();
      }

   }

   public final void show(String text, int command, int inputMode) {
      if (opaqueFlag != opaqueFlag) {
         int unused = opaqueFlag;
      }
      this.layoutText(text, inputMode);
      // The OK item carries the caller's command, replacing any Action-based item left by
      // showWithFont.
      super.secondaryItem = new MenuItem(StringTable.statusOk, command);
      GameState.activeDialog = this;
      this.textLayout.setFocused(encodedInts[4] != 0);
   }

   @Override
   public final void paint(Graphics graphics) {
      if (opaqueFlag != opaqueFlag) {
         int unused = opaqueFlag;
      }
      GameState.drawBackground(graphics);
      // The panel is centred on centerX. Its top works out to the soft-key col minus entry 2 minus
      // totalHeight, since screenHeight cancels out.
      GameState.boardRenderer.drawPanel(graphics, GameState.centerX - this.textWidth / encodedInts[1], GameState.screenHeight - this.totalHeight - (GameState.screenHeight - GameState.softKeys[encodedInts[0]].col + encodedInts[2]), this.textWidth, this.totalHeight, encodedInts[0]);
      // The first baseline starts at the panel top and moves down by a share of the space above
      // the editor. It then moves up by lines.length shifted right by entry 4 times heldKey, so
      // longer text starts higher, plus a fraction of heldKey.
      int lineY = GameState.screenHeight - this.totalHeight - (GameState.screenHeight - GameState.softKeys[encodedInts[0]].col + encodedInts[2]) + (this.totalHeight - this.textLayout.anchorY - encodedInts[3]) / encodedInts[1] - (this.lines.length >> encodedInts[4]) * BaseScreen3.heldKey - BaseScreen3.heldKey / encodedInts[1];
      if (this.image != null) {
         // The image is drawn above the text field, and the text block is then raised by a share
         // of the image height so they do not overlap.
         graphics.drawImage(this.image, GameState.centerX, this.textLayout.y - this.image.getHeight() / encodedInts[1] - encodedInts[2] * BaseScreen3.stepSize, encodedInts[10]);
         lineY -= this.image.getHeight() / encodedInts[1];
      }

      // Each wrapped line moves lineY down by heldKey, which serves as the line height here.
      for(int i = encodedInts[0]; i < this.lines.length; lineY += BaseScreen3.heldKey) {
         GameState.font.drawText(graphics, this.lines[i], GameState.centerX, lineY, encodedInts[1]);
         ++i;
      }

      this.textLayout.paint(graphics);
      // While the board is listening, the board renderer redraws the background and draws the top
      // bar and the three labels instead of the base screen's paint.
      if (BoardScreen.listening) {
         GameState.drawBackground(graphics);
         GameState.boardRenderer.drawTopBar(graphics);
         GameState.boardRenderer.drawLabels(graphics, this.primaryItem, super.secondaryItem, super.tertiaryItem);
      } else {
         super.paint(graphics);
      }

   }


   @Override
   public final void onKeyDown(int key) {
      if (opaqueFlag != opaqueFlag) {
         int unused = opaqueFlag;
      }
      this.textLayout.handleKeyEvent(key);
   }

   private void layoutText(String text, int inputMode) {
      if (opaqueFlag != opaqueFlag) {
         int unused = opaqueFlag;
      }
      this.image = null;
      // The width starts as the screen width minus a margin. It shrinks to the measured text plus
      // padding when that is narrower, then grows back to screenWidth divided by entry 1 if it
      // ended up below that. For example, a short word on a wide screen gets its own width plus
      // padding unless that is under the minimum.
      this.textWidth = GameState.screenWidth - encodedInts[5];
      this.totalHeight = encodedInts[6] * BaseScreen3.stepSize;
      if (GameState.font.measureWidth(text) + encodedInts[7] < this.textWidth) {
         this.textWidth = GameState.font.measureWidth(text) + encodedInts[7];
      }

      if (this.textWidth < GameState.screenWidth / encodedInts[1]) {
         this.textWidth = GameState.screenWidth / encodedInts[1];
      }

      // Wrapping uses the final width less the same padding that was added to the measured text.
      this.lines = GameState.font.wrapLines(text, this.textWidth - encodedInts[7]);
      // A fresh editor drops the text and focus left over from the previous message.
      this.textLayout = new TextEditor();
      this.textLayout.repeatOnHold = encodedInts[0] != 0;
      this.textLayout.width = this.textWidth - encodedInts[8];
      this.updateLayout();
      // The field starts empty for each message, and setText can fill it afterwards.
      this.textLayout.setText("");
      this.textLayout.setInputMode(inputMode);
      // The header item is rebuilt on every layout with a command taken from entry 9.
      this.primaryItem = new MenuItem(Strings.headerLabel, encodedInts[9]);
      GameState.activeDialog = this;
   }

   public final void showWithFont(String text, Action action, int inputMode) {
      if (opaqueFlag != opaqueFlag) {
         int unused = opaqueFlag;
      }
      this.layoutText(text, inputMode);
      this.font = action;
      super.secondaryItem = new MenuItem(StringTable.statusOk, this.font);
      GameState.activeDialog = this;
   }

   public final void setText(String text) {
      if (opaqueFlag != opaqueFlag) {
         int unused = opaqueFlag;
      }
      this.textLayout.setText(text);
   }

   // Centres the text field horizontally and places it above the bottom bar.
   public final void updateLayout() {
      if (opaqueFlag != opaqueFlag) {
         int unused = opaqueFlag;
      }
      // x centres the field on centerX. y reduces to the soft-key col minus entry 2, anchorY and
      // entry 3, which keeps the field just above the soft-key bar whatever the screen height. The
      // width must already be final when this runs, as in layoutText and setImage.
      this.textLayout.x = GameState.centerX - this.textLayout.width / encodedInts[1];
      TextEditor editor = this.textLayout;
      int height = GameState.screenHeight;
      editor.y = height - (height - GameState.softKeys[encodedInts[0]].col + encodedInts[2]) - this.textLayout.anchorY - encodedInts[3];
   }
   
   // Packs every four chars of the decoded string into one int.
   private static void initIntTable() {
	      if (opaqueFlag != opaqueFlag) {
	         int unused = opaqueFlag;
	      }
	      String s = encodedStrings;
	      encodedInts = new int[s.length() / 4];

	      for(int i = 0; i < encodedInts.length; ++i) {
	         // Each group of four chars becomes one int, first char in the top byte, and leftover
	         // chars beyond a multiple of four are ignored.
	         encodedInts[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3);
	      }

	   }
   private static void initStrings() {
		if (opaqueFlag != opaqueFlag) {
		   int unused = opaqueFlag;
		}
		encodedStrings = decodeText(new byte[]{(byte)51, (byte)121, (byte)-31, (byte)-62, (byte)55, (byte)93, (byte)-96, (byte)-7, (byte)-68, (byte)-9, (byte)-113, (byte)-110, (byte)-83, (byte)102, (byte)-117, (byte)69, (byte)-29, (byte)-87, (byte)17, (byte)19, (byte)7, (byte)13, (byte)-16, (byte)111, (byte)-20, (byte)-57, (byte)95, (byte)3, (byte)93, (byte)-74, (byte)-69, (byte)41, (byte)-109, (byte)-39, (byte)65, (byte)24, (byte)-41, (byte)-3, (byte)0, (byte)-49, (byte)-36, (byte)-105, (byte)47, (byte)48, (byte)-79, (byte)23});
	   }

   // Decodes an obfuscated constant; the last two bytes hold a checksum, and a mismatch yields "".
   private static String decodeText(byte[] encodedResult) {
      if (opaqueFlag != opaqueFlag) {
         int unused = opaqueFlag;
      }
      byte[] decoded = new byte[encodedResult.length - 2];
      byte[] key = new byte[0];

      for(int i = 0; i < decoded.length; ++i) {
         decoded[i] = (byte)((encodedResult[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int expectedChecksum = 0;

      int actualChecksum;
      for(actualChecksum = 0; actualChecksum < decoded.length; ++actualChecksum) {
         expectedChecksum = expectedChecksum * 31 + (decoded[actualChecksum] & 255) & '\uffff';
      }

      // The stored check value is the two trailing bytes, read big-endian.
      actualChecksum = (encodedResult[decoded.length] & 255) << 8 | encodedResult[decoded.length + 1] & 255;
      if (expectedChecksum != actualChecksum) {
         return "";
      } else {
         try {
            return new String(decoded, 0, decoded.length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }
   static {
      // The strings must be decoded before the int table reads them.
      initStrings();
      initIntTable();
   }
}
