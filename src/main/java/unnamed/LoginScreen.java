/*
 * Drives a login and registration screen that shows either a menu list (listOpen) or a form of up
 * to four text editors over a live map backdrop. Each frame, update ticks the fields and eases a
 * border image, handleInput moves focus or the list selection, and paint draws the result. Choices
 * go from handleSelection or onCommand to submit, tryLogin or registerAccount, which send
 * credentials through ActionSender. saveProgress and loadSave store and restore the same fields in
 * a fixed order. All shared numbers come from constTable, which the static initializer builds
 * before anything else runs.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class LoginScreen extends BaseScreen {
   private static String imagePath;
   private static String footerText2;
   public static String pageTitle;
   private static String appKey;
   private static String defaultStatus;
   private static String fieldHint;
   private static String quickLoginLog;
   private String userName;
   private String password;
   private static String menuLabelA;
   private static String menuLabelB;
   private static String menuLabelC;
   private static String confirmMessageText;
   private static String confirmTitle;
   private static String labelFieldA;
   private static String labelFieldB;
   private static String logPrefixCv;
   private static String logPrefixCz;
   private static String logSeparator;
   private static String loginLogPrefix;
   private static String loginLogSeparator;
   private static String saveFileName;
   private static String saveLog;
   private static String statusPrefix2;
   private static String resetFileName;
   private static String constSource;
   private static String imageSuffix;
   /**
    * Integer constants unpacked by initConstants; nearly every index, flag, size and offset in the
    * class is read from here, so it must be filled before any constructor or method runs.
    */
   private static int[] constTable;
   private String statusText;
   /**
    * Rows of the list view; its length tells the short layout (created with constTable[3]
    * elements) from the long one (constTable[5] elements), and handleSelection and submit branch
    * on that length.
    */
   private String[] menuLabels;
   public static int highScore;
   public static boolean autoLogin;
   public static boolean dirty;
   /**
    * Decides whether the two typed field texts are part of the save record and what state
    * drawCheckbox shows; toggleSound flips it.
    */
   private boolean hasSecondary;
   public boolean hasExtraFields;
   /**
    * Form row that holds focus; handleInput wraps it between constTable[4] and a last row that is
    * constTable[5] with the extra fields shown and constTable[3] without them.
    */
   private int tabIndex;
   /**
    * targetY is where the bottom border image should sit; update moves currentY toward it a
    * fraction at a time.
    */
   private int targetY;
   private int currentY;
   public TextEditor nameField = new TextEditor();
   public TextEditor passwordField = new TextEditor();
   public TextEditor emailField = new TextEditor();
   public TextEditor repeatField = new TextEditor();
   private static int opaqueFlag;
   public long startTime;
   public int panelX;
   public int panelY;
   public int baseY;
   public int scrollX;
   public int titleOffset;
   public int boxX;
   public int boxY;
   public int boxWidth;
   public int boxHeight;
   /**
    * Highlighted list row, or constTable[1] when no row is picked; drawContent skips the highlight
    * and a pointer release skips handleSelection for that value.
    */
   private byte selectedRow;
   /**
    * Set by getInstance on its first call; saveProgress and submit read fields through it.
    */
   public static LoginScreen instance;
   public int rowHeight;
   /**
    * Static, so list mode is shared by every LoginScreen; show and onCommand case 1 set it, and
    * loginWith assigns it before calling submit.
    */
   public static boolean listOpen;
   /**
    * Set when a press lands on a list row, so the following drag and release are handled by the
    * list branch of handleInput.
    */
   private boolean scrolling;
   MenuItem normalItem;
   private MenuItem altItem;
   MenuItem backItem;
   private MenuItem toggleItem;
   MenuItem frameItem;

   static {
      // initStrings must run first because it fills constSource, which initConstants then unpacks.
      initStrings();
      initConstants();
      // constTable is needed here, so these assignments must stay after initConstants.
      highScore = constTable[4];
      autoLogin = constTable[4] != 0;
   }

   public LoginScreen() {
      this.hasSecondary = constTable[2] != 0;
      this.hasExtraFields = constTable[4] != 0;
      this.statusText = defaultStatus;
      this.startTime = 0L;
      // The long list layout; show and onCommand case 1 rebuild it with the current typed name.
      String[] labels = new String[constTable[5]];
      labels[constTable[4]] = menuLabelA;
      labels[constTable[2]] = menuLabelC;
      labels[constTable[3]] = menuLabelB;
      this.menuLabels = labels;
      this.userName = "";
      this.password = "";
      // layoutFields reads constTable and GameState sizes and positions the camera, so those must
      // be ready when the first instance is built.
      this.layoutFields();
      this.nameField.setFocused(constTable[2] != 0);
      this.nameField.setInputMode(constTable[4]);
      this.passwordField.setInputMode(constTable[3]);
      this.emailField.setInputMode(constTable[3]);
      this.repeatField.setInputMode(constTable[4]);
      // repeatField is given a hint text and no other field is.
      this.repeatField.hintText = fieldHint;
      this.tabIndex = constTable[4];
      // If the main store can't be opened, default records are created so later reads have data.
      if(Storage.openStore(Storage.mainStoreName) == null) {
         Records.createDefaults();
      }
   }

   @Override
   public final void onKeyDown(int keyCode) {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      // Only the first focused field in this order gets the key; handleInput focuses one field per
      // tab row, so at most one normally matches.
      if(this.nameField.isFocused()) {
         this.nameField.handleKeyEvent(keyCode);
      } else if(this.passwordField.isFocused()) {
         this.passwordField.handleKeyEvent(keyCode);
      } else if(this.emailField.isFocused()) {
         this.emailField.handleKeyEvent(keyCode);
      } else if(this.repeatField.isFocused()) {
         this.repeatField.handleKeyEvent(keyCode);
      }

      super.onKeyDown(keyCode);
   }

   public final void loadSave() {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      DataInputStream in;
      // openInput gives null when there is no save, and then nothing is restored or deleted.
      if((in = Records.openInput(saveFileName)) != null) {
         // This local shadows the static appKey; the check below compares it with
         // LoginScreen.appKey by name.
         String appKey = "";

         try {
            // The read order must match saveProgress exactly: key, mode byte, status, stored user
            // name, stored password, the two field texts only when hasSecondary, then highScore,
            // autoLogin and dirty.
            appKey = in.readUTF();
            mode = in.readByte();
            this.statusText = in.readUTF();
            this.userName = in.readUTF();
            this.password = in.readUTF();
            // If hasSecondary differs from its value when the record was written, the later reads
            // are misaligned, which can throw and send control to the catch.
            if(this.hasSecondary) {
               this.nameField.setText(in.readUTF());
               this.passwordField.setText(in.readUTF());
            }

            highScore = in.readInt();
            autoLogin = in.readBoolean();
            dirty = in.readBoolean();
            in.close();
         } catch (Exception ignored) {
            // A record that fails to parse is removed, but the values read before the failure stay
            // in place.
            Records.delete(saveFileName);
         }

         // This test runs after a failed read as well, so autoLogin may still hold its value from
         // before the load.
         if(!autoLogin) {
            Records.delete(resetFileName);
         }

         // a save written under another key invalidates all stored records
         if(!LoginScreen.appKey.equals(appKey)) {
            Records.deleteAll();
         }
      }

   }

   public final void layoutFields() {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      // The bottom offset depends on whether the screen is taller than constTable[11].
      if(GameState.screenHeight > constTable[11]) {
         this.targetY = GameState.bottomY - constTable[13];
      } else {
         this.targetY = GameState.bottomY - constTable[14];
      }

      this.currentY = constTable[7];
      // scrollX is the screen width less a margin, clamped to the range constTable[15] to
      // constTable[16].
      this.scrollX = GameState.screenWidth - constTable[10];
      if(this.scrollX < constTable[15]) {
         this.scrollX = constTable[15];
      }

      if(this.scrollX > constTable[16]) {
         this.scrollX = constTable[16];
      }

      // Subtraction binds tighter than the shift, so the free width (screenWidth - scrollX) is
      // shifted right by constTable[2] and then constTable[17] is added.
      this.baseY = (GameState.screenWidth - this.scrollX >> constTable[2]) + constTable[17];
      // Screens no wider than constTable[18] get a fixed scrollX and their own offset in place of
      // the clamped value.
      if(GameState.screenWidth <= constTable[18]) {
         this.scrollX = constTable[13];
         this.baseY = (GameState.screenWidth - this.scrollX >> constTable[2]) + constTable[19];
      }

      // The offset grows with BaseScreen3.stepSize, scaled by constTable[20].
      this.baseY -= (BaseScreen3.stepSize - constTable[2]) * constTable[20];
      // The renderer lays out this screen; the lines after it read boxY, so this call has to come
      // before them.
      GameState.boardRenderer.layout(this);
      // targetY and currentY both end up derived from boxY, so the border image starts at its
      // resting place and doesn't ease after a relayout.
      this.targetY = this.boxY / constTable[3];
      this.currentY = this.targetY;
      // The camera is pointed at the player and snapped to it, so the map behind the form is
      // centred after layout.
      Camera.getInstance().target = GameMidlet.player;
      Camera.getInstance().followTarget();
   }

   public final void setStatus(String status) {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      this.statusText = status;
   }

   private void tryLogin() {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      // The action is built in every case; it either runs at once or is given to the confirm
      // dialog.
      OpenScreenAction action = new OpenScreenAction(this);
      // A stored user name with an empty name field means the stored credentials would be used, so
      // the user is asked first.
      if(!this.userName.equals("") && this.nameField.getText().equals("")) {
         GameState.showConfirm(confirmMessageText, action);
      } else {
         action.execute();
      }
   }

   @Override
   public final void onEnter() {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      // Pressing Enter on this screen opens the main prompt with command constTable[0] instead of
      // submitting the form.
      GameState.showConfirm(Texts.mainPrompt, constTable[0]);
   }

   public final void submit() {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      // The waiting state starts before any request is sent.
      GameState.startWaiting();
      // A hash of the current status text is sent before the credentials in every branch.
      ActionSender.getInstance().sendIntValue(getInstance().statusText.hashCode());
      System.out.println(logPrefixCz + listOpen + logSeparator + this.selectedRow);
      // The quick path runs only in list mode on the row before the first list entry that starts
      // with menuLabelA: row 0 in the two-row list, row constTable[2] in the three-row list.
      if(listOpen && (this.selectedRow == 0 && this.menuLabels.length == constTable[3] || this.selectedRow == constTable[2] && this.menuLabels.length == constTable[5])) {
         ActionSender sender = ActionSender.getInstance();
         System.out.println(quickLoginLog);
         // A one-byte request with code constTable[30] is opened and finished, with no credentials
         // sent.
         sender.open((byte)constTable[30]);
         sender.finish();
      } else if(this.nameField.getText().equals("")) {
         ActionSender.getInstance().sendTrace(this.userName, this.password, appKey);
         dirty = constTable[2] != 0;
      } else {
         dirty = constTable[4] != 0;
         // Typed credentials take over: the stored ones are cleared and the lowercased name is
         // sent with the typed password.
         this.userName = "";
         this.password = "";
         ActionSender.getInstance().sendTrace(this.nameField.getText().toLowerCase(), this.passwordField.getText(), appKey);
      }
   }

   @Override
   public final void drawContent(Graphics g) {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      // The map back and front layers and the HUD are drawn first, so the panel sits over the
      // scene.
      GameState.mapView.drawBack(g);
      GameState.mapView.drawFront(g);
      GameState.drawHud(g);
      if(listOpen) {
         // List mode: a panel with one row per label, drawn after a translate so row i starts at i
         // * rowHeight.
         GameState.boardRenderer.drawPanel(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight, constTable[4]);
         g.translate(this.boxX, this.boxY + this.titleOffset);
         if(this.selectedRow != constTable[1]) {
            GameState.boardRenderer.drawHighlight(g, constTable[23] * BaseScreen3.stepSize, this.selectedRow * this.rowHeight, this.boxWidth - constTable[27] * BaseScreen3.stepSize, this.rowHeight);
         }

         for(int i = constTable[4]; i < this.menuLabels.length; ++i) {
            // Each label is placed at boxWidth / constTable[3] across and at its row's vertical
            // centre, less the font line height over constTable[3].
            GameState.font.drawText(g, this.menuLabels[i], this.boxWidth / constTable[3], i * this.rowHeight + this.rowHeight / constTable[3] - GameState.font.getLineHeight() / constTable[3], constTable[3]);
         }
      } else if(GameState.activeDialog == null && this == GameState.currentScreen) {
         GameState.boardRenderer.drawPanel(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight, constTable[4]);
         // The clip keeps text inside the panel border; it is set again after nameField.paint,
         // which may change it.
         g.setClip(this.boxX + constTable[28], this.boxY + constTable[28], this.boxWidth - constTable[29], this.boxHeight - constTable[29]);
         // The status line is shown only when it isn't empty and the grid screen's state at index
         // constTable[28] is zero.
         if(!this.statusText.equals("") && GridScreen.getInstance().states[constTable[28]] == 0) {
            GameState.boardRenderer.drawText(g, statusPrefix2 + this.statusText, this.boxX + this.boxWidth - constTable[29], this.boxY + this.boxHeight - BaseScreen3.lineHeight - constTable[28], constTable[2]);
         }

         this.nameField.paint(g);
         g.setClip(this.boxX + constTable[28], this.boxY + constTable[28], this.boxWidth - constTable[29], this.boxHeight - constTable[29]);

         int x;
         // If the label fits in the gap between the panel edge and the field, it is placed within
         // that gap plus the margin; otherwise it is drawn just left of the field, less
         // constTable[23].
         if((x = GameState.font.measureWidth(Texts.userNameLabel + ":")) < this.nameField.x - this.boxX) {
            x = (this.nameField.x - this.boxX - x) / constTable[3] + BaseScreen3.margin;
         } else {
            x = this.nameField.x - x - constTable[23];
         }

         GameState.boardRenderer.drawText(g, Texts.userNameLabel, this.boxX + x, this.nameField.y + this.nameField.anchorY / constTable[3] - BaseScreen3.lineHeight / constTable[3], constTable[4]);
         GameState.boardRenderer.drawText(g, Texts.passwordLabel + ":", this.boxX + x, this.passwordField.y + this.nameField.anchorY / constTable[3] - BaseScreen3.lineHeight / constTable[3], constTable[4]);
         // Without the extra fields, the checkbox for hasSecondary is drawn at panelX, panelY,
         // using the tab row to show its focus.
         if(!this.hasExtraFields) {
            GameState.boardRenderer.drawCheckbox(g, this.panelX, this.panelY, this.tabIndex, this.hasSecondary);
         } else {
            // With the extra fields on, two label lines go beside emailField and two beside
            // repeatField, each pair split around the field's vertical centre.
            GameState.boardRenderer.drawText(g, Texts.repeatLabel, this.boxX + x, this.emailField.y + this.nameField.anchorY / constTable[3] - BaseScreen3.lineHeight, constTable[4]);
            GameState.boardRenderer.drawText(g, Texts.passwordLabel + ":", this.boxX + x, this.emailField.y + this.nameField.anchorY / constTable[3], constTable[4]);
            GameState.boardRenderer.drawText(g, labelFieldA, this.boxX + x, this.repeatField.y + this.nameField.anchorY / constTable[3] - BaseScreen3.lineHeight, constTable[4]);
            GameState.boardRenderer.drawText(g, labelFieldB, this.boxX + x, this.repeatField.y + this.nameField.anchorY / constTable[3], constTable[4]);
            this.emailField.paint(g);
            this.repeatField.paint(g);
         }

         // passwordField is painted in both layouts, after the extra fields.
         this.passwordField.paint(g);
      }

      String remainingText;
      // A countdown text is drawn only while SleepTimer has one to show.
      if((remainingText = SleepTimer.getRemainingText()) != null) {
         GameState.largeFont.drawText(g, remainingText, this.boxWidth / constTable[3], constTable[5] * this.rowHeight + this.rowHeight / constTable[3] - GameState.font.getLineHeight() / constTable[3] + constTable[23], constTable[3]);
      }

      GameState.drawHud(g);
      // The footer sits above the panel unless that would overlap the top half of the bottom
      // border image at targetY; then it moves below the panel.
      int footerY = this.boxY - BaseScreen3.titleHeight - constTable[5];
      if(BaseScreen.borderImageBottom != null && footerY < this.targetY + BaseScreen.borderImageBottom.getHeight() / constTable[3]) {
         footerY = this.boxY + this.boxHeight + constTable[28];
      }

      GameState.largeFont.drawText(g, footerText2, GameState.centerX, footerY, constTable[3]);
      if(BaseScreen.borderImageBottom != null) {
         // The border image is drawn at currentY, the eased value, so it slides toward targetY
         // over frames.
         g.drawImage(BaseScreen.borderImageBottom, GameState.centerX, this.currentY, constTable[5]);
      }
   }

   @Override
   public final void handleInput() {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      if(!listOpen) {
         // A tap toggles hasSecondary only when the release lands on the screen and inside the
         // checkbox area next to panelX and panelY.
         if(GameState.pointerReleased && GameState.wasPressedIn(constTable[4], constTable[4], GameState.screenWidth, GameState.screenHeight) && GameState.wasPressedIn(this.panelX - constTable[27], this.panelY, constTable[15], BaseScreen.headerHeight * BaseScreen3.stepSize + constTable[27])) {
            this.toggleSound();
         }

         // Key constTable[3] moves back a row; leaving the first row wraps to the last one, which
         // depends on hasExtraFields.
         if(GameState.pressedKeys[constTable[3]]) {
            if(this.tabIndex > 0) {
               this.tabIndex -= constTable[2];
            } else if(this.hasExtraFields) {
               this.tabIndex = constTable[5];
            } else {
               this.tabIndex = constTable[3];
            }
         }

         // Key constTable[29] moves forward a row and wraps to constTable[4] past the last row.
         if(GameState.pressedKeys[constTable[29]]) {
            if(this.tabIndex < (this.hasExtraFields?constTable[5]:constTable[3])) {
               this.tabIndex += constTable[2];
            } else {
               this.tabIndex = constTable[4];
            }
         }

         // Focus is set again only on a frame where one of the two navigation keys was pressed.
         if(GameState.pressedKeys[constTable[3]] || GameState.pressedKeys[constTable[29]]) {
            GameState.focusChanged();
            if(this.tabIndex == 0) {
               this.nameField.setFocused(constTable[2] != 0);
               this.passwordField.setFocused(constTable[4] != 0);
               this.emailField.setFocused(constTable[4] != 0);
               this.repeatField.setFocused(constTable[4] != 0);
            } else if(this.tabIndex == constTable[2]) {
               this.nameField.setFocused(constTable[4] != 0);
               this.passwordField.setFocused(constTable[2] != 0);
               this.emailField.setFocused(constTable[4] != 0);
               this.repeatField.setFocused(constTable[4] != 0);
            } else if(this.tabIndex == constTable[3]) {
               this.nameField.setFocused(constTable[4] != 0);
               this.passwordField.setFocused(constTable[4] != 0);
               super.tertiaryItem = null;
               if(this.hasExtraFields) {
                  this.emailField.setFocused(constTable[2] != 0);
                  this.repeatField.setFocused(constTable[4] != 0);
               }
            } else {
               this.nameField.setFocused(constTable[4] != 0);
               this.passwordField.setFocused(constTable[4] != 0);
               this.emailField.setFocused(constTable[4] != 0);
               this.repeatField.setFocused(constTable[2] != 0);
            }
         }
      } else {
         if(GameState.isKeyPressed(constTable[3])) {
            // selectedRow is a byte; stepping below zero wraps to the last label index.
            this.selectedRow -= constTable[2];
            if(this.selectedRow < 0) {
               this.selectedRow = (byte)(this.menuLabels.length - constTable[2]);
            }
         } else if(GameState.isKeyPressed(constTable[29])) {
            this.selectedRow += constTable[2];
            if(this.selectedRow >= this.menuLabels.length) {
               this.selectedRow = (byte)constTable[4];
            }
         }

         if(GameState.pointerPressed) {
            // The first row whose bounds contain the press becomes selected; the loop then stops,
            // and pointerPressed and scrolling are assigned from table entries.
            for(int i = constTable[4]; i < this.menuLabels.length; ++i) {
               if(GameState.hitTest(this.boxX, this.boxY + this.titleOffset + i * this.rowHeight, this.boxWidth, this.rowHeight)) {
                  this.selectedRow = (byte)i;
                  GameState.pointerPressed = constTable[4] != 0;
                  this.scrolling = constTable[2] != 0;
                  break;
               }
            }
         }

         if(this.scrolling) {
            // Dragging off the selected row clears the selection, so a release there does nothing.
            if(GameState.pointerDragged && !GameState.hitTest(this.boxX, this.boxY + this.titleOffset + this.selectedRow * this.rowHeight, this.boxWidth, this.rowHeight)) {
               this.selectedRow = (byte)constTable[1];
            }

            // On release the pointer flag and scrolling are assigned again, and a row still
            // selected is acted on.
            if(GameState.pointerReleased) {
               GameState.pointerReleased = constTable[4] != 0;
               this.scrolling = constTable[4] != 0;
               if(this.selectedRow != constTable[1]) {
                  this.handleSelection();
               }
            }
         }
      }

      super.handleInput();
   }

   // Decodes an obfuscated string; the last two bytes hold a checksum of the decoded text
   private static String decodeString(byte[] encoded) {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      // The last two bytes of the input hold the check value and are not part of the text.
      int len = encoded.length - 2;
      byte[] decoded = new byte[len];
      byte[] key = new byte[]{};

      for(int i = 0; i < len; ++i) {
         decoded[i] = (byte)(encoded[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255);
         decoded[i] = (byte)(decoded[i] - (key[i & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int i = 0; i < len; ++i) {
         // A 31-based rolling hash kept to 16 bits; bytes 65 and 66 give 65, then 65 * 31 + 66 =
         // 2081.
         checksum = checksum * 31 + (decoded[i] & 255) & '\uffff';
      }

      // The stored check is read big-endian from the two trailing bytes.
      int storedCheck = (encoded[len] & 255) << 8 | encoded[len + 1] & 255;
      // A mismatch or a failed UTF-8 conversion gives an empty string instead of an exception.
      if(checksum != storedCheck) {
         return "";
      } else {
         try {
            return new String(decoded, 0, len, "UTF-8");
         } catch (Exception ex) {
            return "";
         }
      }
   }

   public static LoginScreen getInstance() {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      // Created on the first call and reused afterwards; the constructor doesn't set instance
      // itself.
      if(instance == null) {
         instance = new LoginScreen();
      }

      return instance;
   }

   @Override
   public final void show() {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      // onShow builds the menu items, including frameItem, which is assigned further down, so it
      // must run first.
      this.onShow();
      super.show();
      GameState.closeDialog();
      // Touch devices start with no row highlighted.
      if(GameState.touchScreen) {
         this.selectedRow = (byte)constTable[1];
      }

      listOpen = constTable[2] != 0;
      super.secondaryItem = this.frameItem;
      // With no stored or typed name the list has two rows; otherwise three, the first naming the
      // typed user when there is one.
      if(this.userName.equals("") && this.nameField.getText().equals("")) {
         String[] labels = new String[constTable[3]];
         labels[constTable[4]] = menuLabelA;
         labels[constTable[2]] = menuLabelB;
         this.menuLabels = labels;
      } else {
         String[] labels = new String[constTable[5]];
         labels[constTable[4]] = menuLabelC + (!this.nameField.getText().equals("")?", " + this.nameField.getText():"");
         labels[constTable[2]] = menuLabelA;
         labels[constTable[3]] = menuLabelB;
         this.menuLabels = labels;
      }
   }

   private static void showMenu() {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      Vector items;
      (items = new Vector()).addElement(new MenuItem(Texts.firstOption, constTable[25]));
      items.addElement(new MenuItem(Texts.secondOption, constTable[26]));
      GameState.showMenu(Texts.optionsTitle, items);
   }

   // Unpacks the constant table, four chars per int
   private static void initConstants() {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      String src = constSource;
      // Any characters past the last full group of four are ignored.
      int count = src.length() / 4;
      constTable = new int[count];

      for(int i = 0; i < count; ++i) {
         // Characters are OR-ed in at shifts 24, 16, 8 and 0; chars 0, 0, 1, 2 give 258. A char
         // above 255 spills into the next byte because Java chars are 16 bits.
         constTable[i] = src.charAt(i * 4) << 24 | src.charAt(i * 4 + 1) << 16 | src.charAt(i * 4 + 2) << 8 | src.charAt(i * 4 + 3);
      }

   }

   public final void loadResources() {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      // The cache is released and startTime recorded before the border image is loaded.
      ResourceCache.release();
      this.startTime = System.currentTimeMillis();
      ImageArchive.open(Texts.loadingText);

      try {
         // One device type loads the image from imagePath; the rest use the resource path plus
         // imageSuffix.
         if(GameMidlet.deviceType == constTable[6]) {
            BaseScreen.borderImageBottom = Image.createImage(imagePath);
         } else {
            BaseScreen.borderImageBottom = Image.createImage(Texts.getResourcePath() + imageSuffix);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      ImageArchive.release();
      this.currentY = constTable[7];
      // The map moves to level constTable[8], and the player is placed from the tile size so posX
      // and targetX match and the player doesn't move.
      GameState.mapView.changeLevel(constTable[8]);
      Unit instance = GameMidlet.player;
      instance.targetX = (short) (instance.posX = LevelMap.tileSize * constTable[9] / constTable[3] + constTable[10]);
      Camera.getInstance().currentX = Camera.getInstance().currentY = constTable[11];
      this.nameField.setFocused(constTable[2] != 0);
      this.passwordField.setFocused(constTable[4] != 0);
      // The form restarts on the name row with nameField focused.
      this.tabIndex = constTable[4];
      this.nameField.setFocused(constTable[2] != 0);
   }

   @Override
   public final void paint(Graphics g) {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      // Screen content comes first, then the base class drawing, then the HUD on top.
      this.drawContent(g);
      super.paint(g);
      GameState.drawHud(g);
   }

   public final void loginWith(String userName, String password) {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      // The password is never logged; only a mask follows the name.
      System.out.println(loginLogPrefix + userName + loginLogSeparator + "****");
      this.userName = userName;
      this.password = password;
      // The fields are emptied so submit's empty-name check picks the stored credentials, unless
      // listOpen and the row choose the quick path.
      this.nameField.setText("");
      this.passwordField.setText("");
      dirty = constTable[2] != 0;
      listOpen = constTable[4] != 0;
      this.submit();
   }

   private void handleSelection() {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      System.out.println(logPrefixCv + dirty + logSeparator + this.selectedRow);
      // Row numbers here are literals, while show and onCommand fill the label arrays at table
      // indices; the two must stay in step.
      switch(this.selectedRow) {
         case 0:
            // In the two-row list the first row starts registration.
            if(this.menuLabels.length == constTable[3]) {
               (new RegisterDialog(this)).execute();
            } else if(dirty) {
               ScrollableMenuScreen.getInstance().show();
            } else {
               // The typed name is lowercased and trimmed before the emptiness test, so a name of
               // only spaces counts as empty and nothing happens.
               String name = this.nameField.getText().toLowerCase().trim();
               String pass = this.passwordField.getText();
               if(!name.equals("")) {
                  // A name without a password moves focus to the password row instead of going on.
                  if(pass.equals("")) {
                     this.tabIndex = constTable[2];
                     this.nameField.setFocused(constTable[4] != 0);
                     this.passwordField.setFocused(constTable[2] != 0);
                     return;
                  }

                  ScrollableMenuScreen.getInstance().show();
               }
            }
            break;
         case 1:
            if(this.menuLabels.length != constTable[3]) {
               RegisterDialog action = new RegisterDialog(this);
               // A stored name with an empty name field asks for confirmation before registration,
               // the same as tryLogin.
               if(!this.userName.equals("") && this.nameField.getText().equals("")) {
                  GameState.showConfirm(confirmMessageText, action);
               } else {
                  action.execute();
               }
               return;
            }
            // with only two rows, the second one logs in
         case 2:
            this.tryLogin();
      }

   }

   private static void initStrings() {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      menuLabelA = decodeString(new byte[0]);
      menuLabelB = decodeString(new byte[0]);
      menuLabelC = decodeString(new byte[0]);
      imagePath = decodeString(new byte[0]);
      imageSuffix = decodeString(new byte[0]);
      defaultStatus = decodeString(new byte[0]);
      fieldHint = decodeString(new byte[0]);
      confirmTitle = decodeString(new byte[]{(byte)-35, (byte)-120, (byte)-76, (byte)-70, (byte)113, (byte)-46, (byte)-120, (byte)100, (byte)28, (byte)115, (byte)90, (byte)-24, (byte)-123, (byte)26, (byte)-58, (byte)-111, (byte)78, (byte)-21, (byte)34, (byte)40, (byte)71, (byte)-25, (byte)27, (byte)-95, (byte)-114, (byte)17, (byte)50, (byte)57, (byte)69, (byte)-48, (byte)-73, (byte)-103, (byte)-34, (byte)-50, (byte)-29, (byte)-35, (byte)-101, (byte)-67, (byte)102, (byte)-37, (byte)-107, (byte)-128, (byte)5, (byte)99, (byte)-62, (byte)-28, (byte)103, (byte)100, (byte)-104, (byte)-8, (byte)36, (byte)-12, (byte)-20, (byte)34, (byte)115, (byte)66, (byte)117, (byte)-24, (byte)102, (byte)38, (byte)-92, (byte)-120, (byte)-33, (byte)51, (byte)127, (byte)120, (byte)63, (byte)24, (byte)-11, (byte)-96, (byte)6, (byte)18, (byte)-123, (byte)79, (byte)-105, (byte)88, (byte)116, (byte)88, (byte)15, (byte)123, (byte)69, (byte)80, (byte)79, (byte)33, (byte)79, (byte)4, (byte)23, (byte)93, (byte)21, (byte)-125, (byte)74, (byte)9, (byte)-59, (byte)-71, (byte)106, (byte)108, (byte)3, (byte)-122, (byte)91, (byte)-81, (byte)88, (byte)-78, (byte)-24, (byte)4, (byte)51, (byte)1, (byte)94, (byte)-37, (byte)21, (byte)-120, (byte)0, (byte)28, (byte)91, (byte)56, (byte)100, (byte)70, (byte)-106, (byte)98, (byte)58, (byte)22, (byte)92, (byte)-16, (byte)-93, (byte)-26, (byte)-28, (byte)-47, (byte)22, (byte)34, (byte)62, (byte)-69, (byte)82, (byte)120, (byte)28, (byte)39, (byte)70, (byte)68, (byte)94, (byte)96, (byte)36, (byte)85, (byte)-9, (byte)-61, (byte)-64, (byte)68, (byte)46, (byte)63, (byte)-47, (byte)-33, (byte)-113, (byte)102, (byte)103, (byte)-108, (byte)-45, (byte)-111, (byte)-18, (byte)107, (byte)13, (byte)-46, (byte)-88, (byte)11, (byte)-55, (byte)-23, (byte)93, (byte)26, (byte)-28, (byte)101, (byte)-26, (byte)-5, (byte)61, (byte)-63, (byte)-98, (byte)27, (byte)-43, (byte)-56, (byte)94, (byte)-18, (byte)16, (byte)57, (byte)49, (byte)13, (byte)106, (byte)17, (byte)-9, (byte)-50, (byte)-22, (byte)49, (byte)78, (byte)-53, (byte)-57, (byte)-103, (byte)69, (byte)-75, (byte)-1, (byte)-58, (byte)-86, (byte)-105, (byte)79, (byte)85, (byte)-103, (byte)41, (byte)-81});
      resetFileName = decodeString(new byte[0]);
      statusPrefix2 = decodeString(new byte[0]);
      labelFieldA = decodeString(new byte[0]);
      labelFieldB = decodeString(new byte[0]);
      footerText2 = decodeString(new byte[0]);
      // Only the name of the log prefix is known here; submit and handleSelection print it with
      // listOpen or dirty and the selected row.
      logPrefixCv = decodeString(new byte[]{(byte)-4, (byte)61, (byte)107, (byte)-8, (byte)116, (byte)0, (byte)-125, (byte)40, (byte)-65, (byte)96, (byte)23, (byte)15, (byte)46, (byte)67, (byte)15, (byte)-80});
      logSeparator = decodeString(new byte[]{(byte)63, (byte)-55, (byte)-46, (byte)61, (byte)8, (byte)0});
      confirmMessageText = decodeString(new byte[]{(byte)-13, (byte)102, (byte)82, (byte)-14, (byte)63, (byte)31, (byte)-114, (byte)-48, (byte)69, (byte)-113, (byte)-35, (byte)22, (byte)52, (byte)0, (byte)-58, (byte)-111, (byte)112, (byte)-40, (byte)34, (byte)43, (byte)-50, (byte)-4, (byte)23, (byte)-95, (byte)-42, (byte)86, (byte)-62, (byte)62, (byte)84, (byte)-46, (byte)-73, (byte)-56, (byte)46, (byte)-61, (byte)2, (byte)-102, (byte)100, (byte)-9, (byte)37, (byte)39, (byte)66, (byte)48, (byte)30, (byte)-119, (byte)-62, (byte)-28, (byte)103, (byte)97, (byte)44, (byte)12, (byte)66, (byte)65, (byte)-26, (byte)71, (byte)-68, (byte)65, (byte)54, (byte)-18, (byte)-21, (byte)-110, (byte)67, (byte)-89, (byte)23, (byte)38, (byte)62, (byte)46, (byte)21, (byte)-78, (byte)127, (byte)-95, (byte)-57, (byte)-84, (byte)-51, (byte)-75, (byte)26, (byte)88, (byte)-105, (byte)-125, (byte)14, (byte)-68, (byte)-12, (byte)17, (byte)81, (byte)106, (byte)-11, (byte)71, (byte)-104, (byte)-73, (byte)-94, (byte)-108, (byte)11, (byte)7, (byte)18, (byte)83, (byte)17, (byte)-85, (byte)-75, (byte)-88, (byte)-128, (byte)29, (byte)108, (byte)-11, (byte)60, (byte)2, (byte)-90, (byte)92, (byte)123, (byte)2, (byte)89, (byte)55, (byte)-89, (byte)-88, (byte)-20, (byte)-7, (byte)-69, (byte)-51, (byte)-92, (byte)-86, (byte)57, (byte)22, (byte)92, (byte)-10, (byte)88, (byte)-12, (byte)8, (byte)2, (byte)-106, (byte)126, (byte)96, (byte)73, (byte)-19, (byte)117, (byte)25, (byte)-43, (byte)15, (byte)7, (byte)88, (byte)96, (byte)36, (byte)101, (byte)-23, (byte)-61, (byte)-45, (byte)67, (byte)46, (byte)63, (byte)-63, (byte)-35, (byte)-113, (byte)-74, (byte)-41, (byte)-100, (byte)-47, (byte)-42, (byte)120, (byte)20, (byte)38, (byte)-46, (byte)-87, (byte)43, (byte)-55, (byte)-23, (byte)77, (byte)56, (byte)-20, (byte)-14, (byte)-85, (byte)10, (byte)-91, (byte)110, (byte)-21, (byte)54, (byte)20, (byte)119, (byte)46, (byte)-101, (byte)-91, (byte)-102, (byte)114, (byte)13, (byte)91, (byte)-27, (byte)45, (byte)10, (byte)-13, (byte)49, (byte)-55, (byte)-61, (byte)96});
      saveLog = decodeString(new byte[0]);
      appKey = decodeString(new byte[0]);
      saveFileName = decodeString(new byte[0]);
      logPrefixCz = decodeString(new byte[0]);
      quickLoginLog = decodeString(new byte[0]);
      loginLogPrefix = decodeString(new byte[0]);
      loginLogSeparator = decodeString(new byte[0]);
      constSource = decodeString(new byte[0]);
   }

   @Override
   public final void onCommand(int commandType, int targetId) {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      switch(commandType) {
         case 0:
            MenuBuilder3.buildMenu();
            return;
         case 1:
            // Reopens list mode on its first row, with the three-row list and the normal and frame
            // items.
            listOpen = constTable[2] != 0;
            primaryItem = this.normalItem;
            super.secondaryItem = this.frameItem;
            this.selectedRow = (byte)constTable[4];
            String[] labels = new String[constTable[5]];
            labels[constTable[4]] = menuLabelC + (!this.nameField.getText().equals("")?", " + this.nameField.getText():"");
            labels[constTable[2]] = menuLabelA;
            labels[constTable[3]] = menuLabelB;
            this.menuLabels = labels;
            return;
         case 2:
            this.toggleSound();
            return;
         case 3:
            // Registration checks run in order, name, password and the second field, then require
            // passwordField and emailField to match; the first failure shows its error and stops.
            if(this.nameField.getText().equals("")) {
               GameState.showAlert(Texts.registerErrors[constTable[4]]);
            } else if(this.passwordField.getText().equals("")) {
               GameState.showAlert(Texts.registerErrors[constTable[2]]);
            } else if(this.emailField.getText().equals("")) {
               GameState.showAlert(Texts.registerErrors[constTable[3]]);
            } else if(!this.passwordField.getText().equals(this.emailField.getText())) {
               GameState.showAlert(Texts.registerErrors[constTable[5]]);
            } else {
               // After the checks pass, an empty repeatField opens the option menu directly;
               // otherwise the confirm with command constTable[24] is shown first.
               GameState.closeDialog();
               this.startTime = System.currentTimeMillis();
               if(this.repeatField.getText().equals("")) {
                  showMenu();
               } else {
                  GameState.showConfirm(confirmTitle, constTable[24]);
               }
            }
            break;
         case 50:
            GameState.showAlert(Strings.infoText);
            break;
         case 51:
            this.registerAccount();
            break;
         case 52:
            break;
         case 54:
            GameMidlet.quit();
            break;
         case 55:
            // autoLogin is assigned before saveProgress so the saved record carries the new value.
            autoLogin = constTable[4] != 0;
            this.saveProgress();
            Records.delete(resetFileName);
            GameMidlet.quit();
            break;
         case 100:
            String text;
            // An empty chat message is dropped without sending.
            if((text = GameState.messageDialog.getText()).equals("")) {
               return;
            }

            (new SendChatAction(this, text)).execute();
            break;
         case 101:
            this.registerAccount();
            break;
         case 102:
            showMenu();
            break;
         case 103:
            break;
         case 104:
            this.handleSelection();
      }

   }

   public final void saveProgress() {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      System.out.println(saveLog);
      // The record is built in memory and written in one Storage.write call; its field order is
      // what loadSave expects.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(baos);

      try {
         out.writeUTF(appKey);
         out.writeByte(mode);
         out.writeUTF(this.statusText);
         out.writeUTF(this.userName);
         out.writeUTF(this.password);
         if(this.hasSecondary) {
            // These go through getInstance rather than this, so they save the singleton's fields.
            out.writeUTF(getInstance().nameField.getText());
            out.writeUTF(getInstance().passwordField.getText());
         }

         out.writeInt(highScore);
         out.writeBoolean(autoLogin);
         out.writeBoolean(dirty);
         // toByteArray is taken before close, which is fine because DataOutputStream writes
         // straight through to the byte array.
         Storage.write(saveFileName, baos.toByteArray());
         out.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public final void onShow() {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      // Fresh items are made on every show, so label changes made by toggleSound are lost when the
      // screen is shown again.
      this.normalItem = new MenuItem(StringTable.menuLabel, constTable[4]);
      this.altItem = new MenuItem(Texts.sendLabel, constTable[5]);
      this.backItem = new MenuItem(Strings.backLabel, constTable[2]);
      this.toggleItem = new MenuItem(Texts.toggleOffLabel, constTable[3]);
      this.frameItem = new MenuItem(Strings.backLabel, constTable[12]);
      primaryItem = this.normalItem;
   }

   private void toggleSound() {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      // Flips hasSecondary and sets toggleItem's label to match the new state.
      if(!this.hasSecondary) {
         this.hasSecondary = constTable[2] != 0;
         ((MenuItem)this.toggleItem).label = Texts.toggleOnLabel;
      } else {
         this.hasSecondary = constTable[4] != 0;
         ((MenuItem)this.toggleItem).label = Texts.toggleOffLabel;
      }

   }

   @Override
   public final void onSelect(int what, int arg1) {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      switch(what) {
         case 0:
            // Cases 0 and 1 show or hide the extra fields, then relayout because the panel height
            // depends on them.
            this.hasExtraFields = constTable[2] != 0;
            GameState.boardRenderer.layout(this);
            break;
         case 1:
            this.hasExtraFields = constTable[4] != 0;
            GameState.boardRenderer.layout(this);
            break;
         case 2:
            GameState.showConfirm(Texts.mainPrompt, constTable[0]);
            break;
         case 3:
            GameState.showPrompt(StringTable.promptText, constTable[21], null);
            break;
         case 4:
            GameState.messageDialog.show(Strings.inputTitle, constTable[22], constTable[5]);
            break;
         case 5:
            GridScreen.getInstance().show();
            break;
         case 8:
            // Without a connection a wait alert and the waiting state are shown; the byte request
            // with code constTable[23] is sent in either case.
            if(!SocketConnection2.getInstance().connected) {
               GameState.showAlert(Texts.waitText);
               GameState.startWaiting();
            } else {
               GameState.closeDialog();
            }

            ActionSender.getInstance().sendByteString((byte)constTable[23], null);
            break;
         case 9:
            GameState.showAlert(Strings.errorText + Texts.errorDetail);
            // After the error alert every stored record is deleted.
            Records.deleteAll();
      }

   }

   @Override
   public final void update() {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      // Fields tick only while the form is current and no other screen is pending.
      if(listOpen || this != GameState.currentScreen || GameState.pendingScreen != null || listOpen) {
         super.tertiaryItem = null;
      } else {
         this.nameField.tick();
         this.passwordField.tick();
         // The extra fields tick only while they are shown.
         if(this.hasExtraFields) {
            this.emailField.tick();
            this.repeatField.tick();
         }

         // The soft-key slot shows the view of the focused field; repeatField is not offered.
         if(this.nameField.isFocused()) {
            super.tertiaryItem = this.nameField.getView();
         } else if(this.passwordField.isFocused()) {
            super.tertiaryItem = this.passwordField.getView();
         } else if(this.emailField.isFocused()) {
            super.tertiaryItem = this.emailField.getView();
         }
      }

      if(this.targetY != this.currentY) {
         // An arithmetic shift by s moves currentY by the gap divided by 2^s: a gap of 100 with s
         // = 1 gives steps of 50, 25, and so on. A positive gap below 2^s gives zero, while a
         // negative gap moves at least one.
         this.currentY += this.targetY - this.currentY >> constTable[2];
      }

      // These run in list mode too, after the branch above, so on the toggle row toggleItem
      // replaces whatever that branch set.
      if(this.hasExtraFields) {
         super.secondaryItem = this.altItem;
      } else if(this.tabIndex == constTable[3]) {
         super.tertiaryItem = this.toggleItem;
      }

      GameState.mapView.tick();
   }

   private void registerAccount() {
      if(opaqueFlag != opaqueFlag) {
         opaqueFlag = opaqueFlag;
      }

      GameState.closeDialog();
      GameState.startWaiting();
      // The lowercased name, the password and repeatField's text are sent; the waiting state
      // started first stays until closed elsewhere.
      ActionSender.getInstance().sendTraceCount(this.nameField.getText().toLowerCase(), this.passwordField.getText(), this.repeatField.getText());
      // The form goes back to the short layout with a back item, and a relayout follows because
      // the panel size changes.
      this.hasExtraFields = constTable[4] != 0;
      super.secondaryItem = this.backItem;
      GameState.boardRenderer.layout(this);
   }
}
