/*
 * Shows one lazily created screen that lists item entries grouped by their opacity byte: a
 * one-column list when GameState.mode is 0, a grid otherwise. buildEntries sorts the caller's
 * entries, puts a header in front of each group and, in grid modes, pads headers out to full rows.
 * updateLayout then sizes the cells and configures the shared GameState.gridCursor. setMode moves
 * the selection and steps over headers, while activateSelected, onCommand and onSelect pass the
 * chosen entry or command to ActionRouter, ActionSender or Commands. The fields columns, cellSize
 * and cursorIndex are shared by drawing, cursor setup and selection, so every change to entries is
 * followed by updateLayout.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class ItemMenuScreen extends BaseScreen {
   /**
    * Options button built in onShow and kept so it can be assigned as the primary soft item.
    */
   private MenuItem primaryButton;
   /**
    * Select button built in onShow; both onShow and show put it into the tertiary slot.
    */
   private MenuItem secondaryButton;

   /**
    * Static text set by setTitle and drawn by drawContent after encodedTitle.
    */
   public static String title;
   /**
    * Cells per row: intTable5[2] in list mode, or screen width divided by cellSize in grid modes;
    * insertPadding and setMode both depend on it.
    */
   private int columns;
   public static ItemMenuScreen instance;
   /**
    * Display list of group headers, padding spacers and sorted entries; it stays null until
    * buildEntries runs, and while it is null updateLayout skips cursor setup.
    */
   private Vector entries;
   /**
    * Decoded prefix placed before title when the screen is drawn.
    */
   private static String encodedTitle;
   /**
    * Index into entries of the selected cell, mirrored into GameState.gridCursor through
    * setCellIndex.
    */
   private int cursorIndex;
   /**
    * Pixel size of one cell, chosen by GameState.mode in updateLayout; while it is zero,
    * updateLayout also skips cursor setup.
    */
   private int cellSize;
   public static SpriteSheet sharedItem;

   /**
    * Integer constants unpacked once by initIntTable from encodedInts; every layout and command
    * value on this screen comes from here.
    */
   private static int[] intTable5;
   private static String encodedInts;
   private static int opaqueSeed2;

   static {
      // Order matters: the strings are decoded first because initIntTable builds intTable5 from
      // encodedInts.
      initEncodedStrings();
      initIntTable();
   }

   public ItemMenuScreen() {
      // The static block has already filled intTable5; entries is still null here, so updateLayout
      // only sets cellSize and columns.
      this.columns = intTable5[0];
      this.updateLayout();
      // Creates the soft buttons so the screen has items before show is called.
      this.onShow();
   }

   private static void initIntTable() {
      int guard = opaqueSeed2;
      if (opaqueSeed2 != opaqueSeed2) {
         guard = opaqueSeed2;
      }

      String packed = encodedInts;
      // Every four characters make one int, with the first character in the top byte; leftover
      // characters are dropped, so 10 characters give 2 ints.
      int count = packed.length() / 4;
      intTable5 = new int[count];

      for (int i = 0; i < count; ++i) {
         intTable5[i] = packed.charAt(i * 4) << 24
                 | packed.charAt(i * 4 + 1) << 16
                 | packed.charAt(i * 4 + 2) << 8
                 | packed.charAt(i * 4 + 3);
      }
   }

   private static void initEncodedStrings() {
      int guard = opaqueSeed2;
      if (opaqueSeed2 != opaqueSeed2) {
         guard = opaqueSeed2;
      }

      // The decoded text becomes the title prefix.
      encodedTitle = decodeString(
              new byte[]{}
      );

      // The decoded text is the packed source that initIntTable unpacks into intTable5.
      encodedInts = decodeString(
              new byte[]{}
      );
   }

   /* Sorts the given entries by group and builds the display list with a header entry before each group */
   public final void buildEntries(Vector source) {
      int guard = opaqueSeed2;
      if (opaqueSeed2 != opaqueSeed2) {
         guard = opaqueSeed2;
      }

      int lastGroup;
      ByteTuple current;
      ByteTuple other;
      int i;
      // Sorts source in place by opacity. For each position i, any later element smaller than the
      // current one is swapped into i, so i ends up holding the smallest remaining opacity. The
      // caller's Vector is reordered.
      for (i = intTable5[0]; i < source.size(); ++i) {
         current = (ByteTuple) source.elementAt(i);

         for (int j = i; j < source.size(); ++j) {
            other = (ByteTuple) source.elementAt(j);
            if (other.opacity < current.opacity) {
               source.setElementAt(current, j);
               source.setElementAt(other, i);
               current = other;
            }
         }
      }

      this.entries = new Vector();
      // lastGroup starts at intTable5[10], the same value that marks headers, so the first entry
      // always gets a header; an empty source yields an empty list.
      lastGroup = intTable5[10];

      ByteTuple entry;
      for (i = intTable5[0]; i < source.size(); ++i) {
         entry = (ByteTuple) source.elementAt(i);
         // Sorting keeps equal opacities together, so a header lands at each change of value:
         // opacities 2, 2, 5 give header, 2, 2, header, 5, provided neither equals intTable5[10].
         if (lastGroup == intTable5[10] || entry.opacity != lastGroup) {
            this.entries.addElement(
                    new ByteTuple((byte) intTable5[10], (byte) intTable5[0], (byte) intTable5[0], entry.opacity)
            );
         }

         this.entries.addElement(entry);
         lastGroup = entry.opacity;
      }

      // Only grid modes pad headers to whole rows; the list layout already has one entry per row.
      if (GameState.mode != 0) {
         this.insertPadding();
      }

      // After every rebuild the selection resets to index intTable5[2], and updateLayout pushes
      // that index to the grid cursor.
      this.cursorIndex = intTable5[2];
      this.updateLayout();
   }

   public final void updateLayout() {
      int guard = opaqueSeed2;
      if (opaqueSeed2 != opaqueSeed2) {
         guard = opaqueSeed2;
      }

      if (GameState.mode == 0) {
         this.cellSize = intTable5[5];
         this.columns = intTable5[2];
      } else {
         // Grid modes pick the cell size by matching the mode against intTable5[2] and
         // intTable5[3]; any other non-zero mode keeps the previous cellSize.
         if (GameState.mode == intTable5[2]) {
            this.cellSize = intTable5[6];
         } else if (GameState.mode == intTable5[3]) {
            this.cellSize = intTable5[7];
         }

         // Counts the whole cells that fit across: a 240-pixel screen with 36-pixel cells gives 6
         // columns, with 24 pixels left over.
         this.columns = GameState.screenWidth / this.cellSize;
      }

      // Cursor setup needs both a built list and a cell size.
      if (this.entries != null && this.cellSize != 0) {
         if (GameState.mode == 0) {
            // List layout: one full-width cell per entry and a content height of entries.size()
            // times cellSize. On screens narrower than intTable5[8] the top offset scales with
            // cellSize. The visible height subtracts that same offset and intTable5[9].
            GameState.gridCursor.setup(
                    intTable5[0],
                    GameState.screenWidth < intTable5[8]
                            ? this.cellSize / intTable5[3]
                            : intTable5[5],
                    GameState.screenWidth,
                    this.cellSize,
                    GameState.screenWidth,
                    this.entries.size() * this.cellSize,
                    GameState.screenWidth,
                    GameState.screenHeight
                            - (
                            GameState.screenWidth < intTable5[8]
                                    ? this.cellSize / intTable5[3]
                                    : intTable5[5]
                    )
                            - intTable5[9],
                    this.entries.size()
            );
         } else {
            // Grid layout: the leftover width divided by intTable5[3] becomes the left offset, so
            // the 24 spare pixels above give 24 / intTable5[3]. The row count is entries.size() /
            // columns plus intTable5[3], and the top offset scales with BaseScreen3.stepSize.
            GameState.gridCursor.setup(
                    (GameState.screenWidth - this.cellSize * this.columns) / intTable5[3],
                    intTable5[5] * BaseScreen3.stepSize,
                    this.cellSize,
                    this.cellSize,
                    GameState.screenWidth,
                    (this.entries.size() / this.columns + intTable5[3]) * this.cellSize,
                    GameState.screenWidth,
                    GameState.screenHeight
                            - intTable5[5] * BaseScreen3.stepSize
                            - intTable5[9],
                    this.entries.size()
            );
         }

         // Reapplies the current selection after the cursor geometry changes.
         GameState.gridCursor.setCellIndex(this.cursorIndex);
      }
   }

   private static String decodeString(byte[] data) {
      int guard = opaqueSeed2;
      if (opaqueSeed2 != opaqueSeed2) {
         guard = opaqueSeed2;
      }

      // The last two bytes of data hold a 16-bit checksum and are not part of the text.
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      // Each byte is XORed with the low byte of i*13 and with the key byte at (i*7+3)&15, then the
      // key byte at i&15 is subtracted, all modulo 256; key indexes stay in 0..15.
      for (int i = 0; i < length; ++i) {
         decoded[i] = (byte) (
                 (
                         (data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255)
                                 - (key[i & 15] & 255)
                 ) & 255
         );
      }

      int hash = 0;

      // 16-bit rolling hash: each step multiplies by 31, adds the byte and keeps the low 16 bits.
      for (int i = 0; i < length; ++i) {
         hash = hash * 31 + (decoded[i] & 255) & '\uffff';
      }

      hash &= '\uffff';
      // The stored checksum is big-endian: the first trailing byte is the high byte.
      int checksum = ((data[length] & 255) << 8 | data[length + 1] & 255) & '\uffff';
      // A checksum mismatch or a UTF-8 failure returns an empty string instead of throwing.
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

   @Override
   public final void handleInput() {
      int guard = opaqueSeed2;
      if (opaqueSeed2 != opaqueSeed2) {
         guard = opaqueSeed2;
      }

      // Only mode 0 passes input on to the base screen's handling.
      if (GameState.mode != 0) {
         BoardRenderer renderer = GameState.boardRenderer;
         MenuItem left = super.primaryItem;
         MenuItem right = this.secondaryItem;
         MenuItem center = this.tertiaryItem;
      } else {
         super.handleInput();
      }
   }

   @Override
   public final void onSelect(int action, int param) {
      int guard = opaqueSeed2;
      if (opaqueSeed2 != opaqueSeed2) {
         guard = opaqueSeed2;
      }

      // Each handled action clears pending state first and then routes; other action values are
      // ignored.
      switch (action) {
         case 1:
            GameState.clearPending();
            ActionRouter.getInstance().confirmAction();
            return;
         case 2:
            GameState.clearPending();
            ActionRouter.getInstance().cancelAction();
            return;
         case 3:
            GameState.clearPending();
            // Opens the screen whose id belongs to the game that setTitle stored.
            Commands.getInstance().openScreen(PacketHandler6.game.screenId);
            return;
         default:
      }
   }

   /* Inserts spacer entries around each group header so the header fills a whole grid row */
   private boolean insertPadding() {
      int guard = opaqueSeed2;
      if (opaqueSeed2 != opaqueSeed2) {
         guard = opaqueSeed2;
      }

      // The loop inserts into the list it is walking, so i is moved past every insertion to avoid
      // visiting a header twice.
      for (int i = intTable5[0]; i < this.entries.size(); ++i) {
         ByteTuple header = (ByteTuple) this.entries.elementAt(i);
         if (header.mode == intTable5[10]) {
            // Counts the cells left before the next row start. With 4 columns, a header at index 6
            // needs 4 - 2 = 2 spacers, which moves it to 8. A header already at 8 gives 4, which
            // equals columns, so nothing is inserted.
            int missing = this.columns - i % this.columns;
            if (missing != this.columns) {
               for (int j = intTable5[0]; j < missing; ++j) {
                  // Spacers go in at i, in front of the header, carry the header's opacity and are
                  // built with intTable5[15] as their first value.
                  this.entries
                          .insertElementAt(
                                  new ByteTuple(
                                          (byte) intTable5[15],
                                          (byte) intTable5[0],
                                          (byte) intTable5[0],
                                          header.opacity
                                  ),
                                  i
                          );
               }

               // Puts i back on the header, which now sits at a row start.
               i += missing;
            }

            // Fills the rest of the header's row with columns - intTable5[2] spacers, inserted at
            // offset intTable5[2] after i.
            for (int j = intTable5[0]; j < this.columns - intTable5[2]; ++j) {
               this.entries
                       .insertElementAt(
                               new ByteTuple(
                                       (byte) intTable5[15],
                                       (byte) intTable5[0],
                                       (byte) intTable5[0],
                                       header.opacity
                               ),
                               i + intTable5[2]
                       );
            }

            // Skips the header row before the loop's own increment.
            i += this.columns;
         }
      }

      return intTable5[0] != 0;
   }

   @Override
   public final void onCommand(int command, int param) {
      int guard = opaqueSeed2;
      if (opaqueSeed2 != opaqueSeed2) {
         guard = opaqueSeed2;
      }

      switch (command) {
         case 0:
            // Command 0 opens a ScrollMenu2 list containing back, open, the game screen's menu
            // button (list mode only) and confirm, in that order.
            Vector options = new Vector();
            options.addElement(new MenuItem(Strings.backLabel, intTable5[2]));
            options.addElement(new MenuItem(Texts.openLabel, intTable5[3]));
            if (GameState.mode == 0) {
               options.addElement(GameScreen2.getInstance().menuButton);
            }

            options.addElement(new MenuItem(Strings.confirmLabel, intTable5[1]));
            ScrollMenu2.getInstance().setItemsList(options, intTable5[0]);
            return;
         case 1:
            // Commands 1 and 3 both activate the selected entry.
            this.activateSelected();
            return;
         case 2:
            // Sends command intTable5[4] before clearing pending state.
            ActionSender.getInstance().sendCommand(intTable5[4]);
            GameState.clearPending();
            return;
         case 3:
            this.activateSelected();
            return;
         default:
      }
   }

   @Override
   public final void paint(Graphics graphics) {
      int guard = opaqueSeed2;
      if (opaqueSeed2 != opaqueSeed2) {
         guard = opaqueSeed2;
      }

      // Drawing order sets the layering: content first, then the soft-button overlay, then the HUD
      // on top.
      this.drawContent(graphics);
      BoardScreen.paintOverlay(graphics, super.primaryItem, this.secondaryItem, this.tertiaryItem);
      GameState.drawHud(graphics);
   }

   /* Draws the background, the title and the entry list */
   @Override
   public final void drawContent(Graphics graphics) {
      int guard = opaqueSeed2;
      if (opaqueSeed2 != opaqueSeed2) {
         guard = opaqueSeed2;
      }

      GameState.boardRenderer.drawTiledBackground(graphics);
      // The title line is encodedTitle followed by title, drawn through drawTooltip.
      drawTooltip(graphics, new StringBuilder(encodedTitle).append(title).toString());
      // The renderer receives cellSize and cursorIndex, so it draws the selection in the same
      // geometry as the grid cursor.
      GameState.boardRenderer.drawMessageList(graphics, this.entries, this.cellSize, this.cursorIndex);
   }

   public static ItemMenuScreen getInstance() {
      int guard = opaqueSeed2;
      if (opaqueSeed2 != opaqueSeed2) {
         guard = opaqueSeed2;
      }

      // Created on first call and reused afterwards; the constructor already sets up the layout
      // and buttons.
      if (instance == null) {
         instance = new ItemMenuScreen();
      }

      return instance;
   }

   @Override
   public final void update() {
      int guard = opaqueSeed2;
      if (opaqueSeed2 != opaqueSeed2) {
         guard = opaqueSeed2;
      }
   }

   @Override
   public final void show() {
      int guard = opaqueSeed2;
      if (opaqueSeed2 != opaqueSeed2) {
         guard = opaqueSeed2;
      }

      // Loads the avatar sheets and caps the Settings2 capacity at the entry count, or 0 while the
      // list is not built.
      GameState.boardRenderer.loadAvatarSheets();
      Settings2.limitCapacity(this.entries == null ? intTable5[0] : this.entries.size());
      super.show();
      // Soft items are set after super.show(): the select button as tertiary, and use in list mode
      // or back in grid modes as secondary.
      this.tertiaryItem = this.secondaryButton;
      if (GameState.mode == 0) {
         this.secondaryItem = new MenuItem(Strings.useLabel, intTable5[1]);
      } else {
         this.secondaryItem = new MenuItem(Strings.backLabel, intTable5[2]);
      }

      this.cursorHidden = intTable5[2] != 0;

      // Recomputed on each show so the current GameState.mode and screen size apply.
      this.updateLayout();
      BoardScreen.releaseResources();
      // The selection starts at index columns, set after updateLayout so it replaces the index
      // applied there; with 6 columns this is index 6, the first cell of the second row.
      this.cursorIndex = this.columns;
      GameState.gridCursor.setCellIndex(this.cursorIndex);
   }

   /* Picks the title for the given index from the short or long title list and stores the game reference */
   public static void setTitle(int index, GameCore game) {
      int guard = opaqueSeed2;
      if (opaqueSeed2 != opaqueSeed2) {
         guard = opaqueSeed2;
      }

      // index must be valid for whichever array BoardScreen.listening selects.
      if (!BoardScreen.listening) {
         title = Texts.shortTitles[index];
      } else {
         title = Texts.longTitles[index];
      }

      // onSelect action 3 reads the stored game later.
      PacketHandler6.game = game;
   }

   @Override
   public final void setMode(int index, boolean select) {
      int guard = opaqueSeed2;
      if (opaqueSeed2 != opaqueSeed2) {
         guard = opaqueSeed2;
      }

      // Choosing the cell that is already selected activates it before the cursor logic runs.
      if (select && this.cursorIndex == index) {
         this.activateSelected();
      }

      // In list mode an index outside the list is ignored.
      if (GameState.mode == 0) {
         if (index >= 0 && index < this.entries.size()) {
            ByteTuple target = (ByteTuple) this.entries.elementAt(index);
            // A target that is not a header becomes the selection directly.
            if (
                    target.mode != intTable5[10]
                            && target.mode != intTable5[10]
            ) {
               if (index >= 0 && index < this.entries.size()) {
                  this.cursorIndex = index;
               }
            } else if (index > this.cursorIndex) {
               // A header target is skipped by one row in the direction of travel: from 3 to a
               // header at 4, with columns c, the selection becomes 4 + c; moving up gives index -
               // c.
               this.cursorIndex = index + this.columns;
            } else {
               this.cursorIndex = index - this.columns;
            }

            GameState.gridCursor.setCellIndex(this.cursorIndex);
            // A selection at or before index 0 wraps to entries.size() - intTable5[2].
            if (this.cursorIndex <= 0) {
               this.cursorIndex = this.entries.size() - intTable5[2];
               GameState.gridCursor.setCellIndex(this.cursorIndex);
            }

            return;
         }
      } else {
         // Grid modes take the index as given, without a bounds check.
         this.cursorIndex = index;
      }
   }

   /* Requests activation of the currently selected item unless it is a group header */
   private void activateSelected() {
      int guard = opaqueSeed2;
      if (opaqueSeed2 != opaqueSeed2) {
         guard = opaqueSeed2;
      }

      // Needs a built list and a cursorIndex inside it; the entry's mode also serves as the action
      // id.
      byte selectedMode = ((ByteTuple) this.entries.elementAt(this.cursorIndex)).mode;
      if (selectedMode != intTable5[10]) {
         // Pending state is cleared only when an action was sent; headers do nothing.
         ActionRouter.getInstance().performAction(selectedMode);
         GameState.clearPending();
      }
   }

   /* Draws the background and, on wide screens, a frame with the given text */
   public static void drawTooltip(Graphics graphics, String text) {
      int guard = opaqueSeed2;
      if (opaqueSeed2 != opaqueSeed2) {
         guard = opaqueSeed2;
      }

      GameState.boardRenderer.drawTiledBackground(graphics);
      // The frame and text appear only on screens wider than intTable5[8]; narrower screens get
      // just the background.
      if (GameState.screenWidth > intTable5[8]) {
         // The frame is placed relative to GameState.panelX and shifts up by GridCursor.snapX; all
         // its sizes scale with BaseScreen3.stepSize.
         GameState.boardRenderer.drawFrame(
                 graphics,
                 GameState.panelX - intTable5[11] * BaseScreen3.stepSize,
                 intTable5[12] * BaseScreen3.stepSize - GridCursor.snapX,
                 intTable5[8] * BaseScreen3.stepSize,
                 intTable5[13] * BaseScreen3.stepSize
         );
         TextRenderer font = GameState.smallFont;
         // List mode uses the large font, grid modes the small one.
         if (GameState.mode == 0) {
            font = GameState.largeFont;
         }

         // The text y is the frame top plus intTable5[14] steps, minus the line height divided by
         // intTable5[3].
         font.drawText(
                 graphics,
                 text,
                 GameState.panelX,
                 intTable5[12] * BaseScreen3.stepSize - GridCursor.snapX
                         + intTable5[14] * BaseScreen3.stepSize
                         - font.getLineHeight() / intTable5[3],
                 intTable5[3]
         );
      }
   }

   @Override
   public final void onShow() {
      int guard = opaqueSeed2;
      if (opaqueSeed2 != opaqueSeed2) {
         guard = opaqueSeed2;
      }

      // The options button gets intTable5[0] and the select button intTable5[3]; show places the
      // select button again later.
      this.primaryButton = new MenuItem(Texts.optionsLabel, intTable5[0]);
      new MenuItem(Strings.useLabel, intTable5[2]);
      this.secondaryButton = new MenuItem(StringTable.selectLabel, intTable5[3]);
      super.primaryItem = this.primaryButton;
      this.tertiaryItem = this.secondaryButton;
   }
}
