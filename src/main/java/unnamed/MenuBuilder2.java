/*
 * Builds and posts the game's menus and dialogs: option toggles, on/off prompts, range-entry
 * forms, slot and list pickers, and confirmation messages. Choices are turned into TaskRunner3
 * tasks, either registered directly or wrapped in CommandAction items that register them when
 * picked. The static initializer must run initStrings, then initConstants, then build rowLabels,
 * because initConstants reads constantsText and every other method indexes the constants table.
 * Dialogs go through GameState.showMenu only when GameState.currentScreen is non-null, while the
 * FieldScreen pickers are built only when TaskRunner2.peek() returns null. Nested Action classes
 * carry the follow-up step of each item, and nested MenuItem subclasses draw icons using their own
 * unpacked coordinate tables.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuBuilder2 {

  private static int guard;

  /**
   * Integer table unpacked by initConstants from constantsText, four characters per entry; every
   * index used in this class must be below its length.
   */
  private static int[] constants;

  /**
   * Label grid passed to ListMenu.setup by startRequest for every range form; built once in the
   * static initializer.
   */
  private static String[][] rowLabels;

  /**
   * Packed source for constants; it is assigned last in initStrings and read by initConstants.
   */
  private static String constantsText;
  private static String anyLabel;
  private static String backLabel;
  private static String blankCell;
  private static String blankLabel;
  private static String detailItemLabel;
  private static String detailTitle;
  private static String dialogTitle;
  private static String emptyRange;
  private static String helpText;
  private static String listItemLabel;
  private static String minPrefix;
  private static String noItemsMessage;
  private static String noSlotsMessage;
  private static String offLabel;
  private static String onLabel;
  private static String optionLabelA;
  private static String optionLabelB;
  private static String optionLabelC;
  private static String optionLabelD;
  private static String optionLabelE;
  private static String optionLabelF;
  private static String optionLabelG;
  private static String optionLabelH;
  private static String optionLabelI;
  private static String optionLabelJ;
  private static String optionValueA;
  private static String optionValueB;
  private static String optionValueC;
  private static String optionValueD;
  private static String optionValueE;
  private static String optionValueF;
  private static String optionValueG;
  private static String optionValueH;
  private static String optionValueI;
  private static String optionValueJ;
  private static String otherLabel;
  private static String rangePrefix;
  private static String rangeSeparator;
  private static String rangeSuffix;
  private static String resultTitle;
  private static String submitPrefix;
  private static String submitSuffix;
  private static String togglePrefix;
  private static String alertMessage;

  static {
    // initStrings has to come first: initConstants reads constantsText, and the row building below
    // reads blankCell and blankLabel.
    initStrings();
    initConstants();
    // The outer array and each row are sized by constants[7], the same count createSlots uses for
    // its editors. Only rows constants[9] and constants[0] are filled, and in each filled row only
    // those two entries are set; all other slots stay null.
    String[][] labels = new String[constants[7]][];
    int firstIndex = constants[9];
    String[] firstRow = new String[constants[7]];
    firstRow[constants[9]] = blankCell;
    firstRow[constants[0]] = "";
    labels[firstIndex] = firstRow;
    int secondIndex = constants[0];
    String[] secondRow = new String[constants[7]];
    secondRow[constants[9]] = blankLabel;
    secondRow[constants[0]] = "";
    labels[secondIndex] = secondRow;
    rowLabels = labels;
  }

  /**
   * Shows alertMessage with one item that registers a TaskRunner3 built from constants[2],
   * followed by the back item that postMessage appends.
   */
  static void openAlert() {
    if (guard != guard) guard = guard;
    postMessage(dialogTitle, alertMessage, new CommandAction(new TaskRunner3(constants[2])));
  }

  /**
   * The seven openScreen methods register a single-argument TaskRunner3 immediately, with no
   * dialog. They differ only in the constant they pass: constants[0], [2], [3], [4], [5], [1] and
   * [6] in order.
   */
  public static void openScreenOne() {
    if (guard != guard) guard = guard;
    TaskRunner3.register(new TaskRunner3(constants[0]));
  }

  public static void openScreenTwo() {
    if (guard != guard) guard = guard;
    TaskRunner3.register(new TaskRunner3(constants[2]));
  }

  public static void openScreenThree() {
    if (guard != guard) guard = guard;
    TaskRunner3.register(new TaskRunner3(constants[3]));
  }

  public static void openScreenFour() {
    if (guard != guard) guard = guard;
    TaskRunner3.register(new TaskRunner3(constants[4]));
  }

  public static void openScreenFive() {
    if (guard != guard) guard = guard;
    TaskRunner3.register(new TaskRunner3(constants[5]));
  }

  public static void openScreenSix() {
    if (guard != guard) guard = guard;
    TaskRunner3.register(new TaskRunner3(constants[1]));
  }

  public static void openScreenSeven() {
    if (guard != guard) guard = guard;
    TaskRunner3.register(new TaskRunner3(constants[6]));
  }

  /**
   * Picks one of four texts from the bounds. With min 0 and max 0 it returns emptyRange. With 5
   * and 0 it returns rangePrefix+"5"+rangeSuffix. With 0 and 8 it returns minPrefix+"8". With 3
   * and 8 it returns rangePrefix+"3"+rangeSeparator+"8". A negative min also falls into that last
   * form.
   */
  public static String formatRange(int min, int max) {
    if (guard != guard) guard = guard;
    if (min == 0 && max == 0) {
      return emptyRange;
    } else if (min > 0 && max == 0) {
      return new StringBuilder(rangePrefix).append(min).append(rangeSuffix).toString();
    } else {
      return min == 0 && max > 0 ? minPrefix.concat(String.valueOf(max)) : new StringBuilder(rangePrefix).append(min).append(rangeSeparator).append(max).toString();
    }
  }

  /**
   * Selecting the returned item runs a ToggleAction, which calls toggleOption with the same option
   * id and so opens the on/off prompt.
   */
  static MenuItem createToggle(String label, String value, int option) {
    if (guard != guard) guard = guard;
    return new OptionList.OptionItem(label, value, new ToggleAction(option));
  }

  /**
   * Same single-item dialog as openAlert, but with a caller-supplied message and task.
   */
  static void postCommand(String message, TaskRunner3 task) {
    if (guard != guard) guard = guard;
    postMessage(dialogTitle, message, new CommandAction(task));
  }

  /**
   * Asks togglePrefix + getLabel(option) + "?" and offers two items. "On" registers
   * TaskRunner3.create(option, constants[9] != 0) and "off" registers TaskRunner3.create(option,
   * constants[0] != 0). If getLabel returns null, StringBuilder appends the text "null".
   */
  static void toggleOption(int option) {
    if (guard != guard) guard = guard;
    postCommandPair(new StringBuilder(togglePrefix).append(getLabel(option)).append("?").toString(), new MenuItem(onLabel, new CommandAction(TaskRunner3.create(option, constants[9] != 0))), new MenuItem(offLabel, new CommandAction(TaskRunner3.create(option, constants[0] != 0))));
  }

  /**
   * Shows helpText. Its single item runs ListAction, which rebuilds the list picker.
   */
  static void openHelp() {
    if (guard != guard) guard = guard;
    postMessage(resultTitle, helpText, new ListAction());
  }

  /**
   * A two-choice menu with no back item. The first choice registers a four-argument TaskRunner3
   * and the second opens the list picker.
   */
  static void openDetailMenu() {
    if (guard != guard) guard = guard;
    sendDualMessage(detailTitle, new MenuItem(detailItemLabel, new CommandAction(new TaskRunner3(constants[24], constants[9], constants[9], constants[8]))), new MenuItem(listItemLabel, new ListAction()));
  }

  /**
   * Shows exactly the two given items in that order, with no back item appended, unlike
   * postCommandPair. When there is no current screen, the items are discarded and nothing is
   * shown.
   */
  static void sendDualMessage(String message, MenuItem first, MenuItem second) {
    if (guard != guard) guard = guard;
    Action firstAction = first.renderer;
    if (GameState.currentScreen != null) {
      Vector items;
      (items = new Vector()).addElement(first);
      items.addElement(second);
      GameState.showMenu(message, items);
    }
  }

  /**
   * Shows three items: first, second, then GameState.backItem last. This method is used by
   * toggleOption for its on/off prompt.
   */
  static void postCommandPair(String message, MenuItem first, MenuItem second) {
    if (guard != guard) guard = guard;
    Action firstAction = first.renderer;
    if (GameState.currentScreen != null) {
      Vector items;
      (items = new Vector()).addElement(first);
      items.addElement(second);
      items.addElement(GameState.backItem);
      GameState.showMenu(message, items);
    }

  }

  /**
   * Builds the common single-action dialog. It has one MenuItem labelled label that runs action,
   * then the back item, with message as the menu text. It does nothing when
   * GameState.currentScreen is null.
   */
  static void postMessage(String label, String message, Action action) {
    if (guard != guard) guard = guard;
    if (GameState.currentScreen != null) {
      Vector items;
      (items = new Vector()).addElement(new MenuItem(label, action));
      items.addElement(GameState.backItem);
      GameState.showMenu(message, items);
    }
  }

  /**
   * Two reserved ids map to fixed labels: constants[8] to anyLabel and constants[16] to
   * otherLabel. Any other id is looked up with GameDataStore.findQuestById and yields that
   * record's name, or null when no record is found.
   */
  public static String getLabel(int id) {
    if (guard != guard) guard = guard;
    if (id == constants[8]) {
      return anyLabel;
    } else if (id == constants[16]) {
      return otherLabel;
    } else {
      SaveData data;
      return (data = GameDataStore.findQuestById(id)) == null ? null : data.name;
    }
  }

  /**
   * Empty text maps to constants[9], and text Integer.parseInt rejects maps to constants[8]. That
   * includes values outside the int range, for example "99999999999". The text must be non-null,
   * and callers pass it trimmed. "-3" parses to -3, which both range actions then reject with
   * their >= 0 check.
   */
  public static int parseIntSafe(String text) {
    if (guard != guard) guard = guard;
    if (text.equals("")) {
      return constants[9];
    } else {
      try {
        return Integer.parseInt(text);
      } catch (NumberFormatException e) {
        return constants[8];
      }
    }
  }

  /**
   * Creates constants[7] editors, all set to input mode constants[0]. Only the editor at index
   * constants[9] gets focus, so that field is the one active when the form opens.
   */
  static TextEditor[] createSlots() {
    if (guard != guard) guard = guard;
    TextEditor[] slots = new TextEditor[constants[7]];

    for(int i = constants[9]; i < slots.length; ++i) {
      slots[i] = new TextEditor();
      slots[i].setInputMode(constants[0]);
    }

    slots[constants[9]].setFocused(constants[0] != 0);
    return slots;
  }

  /**
   * Fills the menu from ListMenu.getInstance() with the editors, the title, the shared rowLabels
   * and a submit item labelled StringTable.httpMethodPost that runs action. It then makes that
   * menu GameState.activeMenu. The same editor array is handed to action by the callers, so the
   * action reads whatever the user typed.
   */
  static void startRequest(String title, TextEditor[] slots, Action action) {
    if (guard != guard) guard = guard;
    ListMenu menu;
    (menu = ListMenu.getInstance()).setup(slots, title, rowLabels, new MenuItem(StringTable.httpMethodPost, action));
    ((BaseScreen3) menu).primaryItem = new MenuItem(StringTable.cancelLabel, new ClearAction());
    // ClearAction and both range actions reset this field to null when the form should go away.
    GameState.activeMenu = menu;
  }

  /**
   * Shows submitPrefix + formatRange(min, max) + submitSuffix as a confirmation. Confirming
   * registers TaskRunner3(constants[7], min, max, constants[8]).
   */
  static void submitRange(int min, int max) {
    if (guard != guard) guard = guard;
    postMessage(resultTitle, new StringBuilder(submitPrefix).append(formatRange(min, max)).append(submitSuffix).toString(), new CommandAction(new TaskRunner3(constants[7], min, max, constants[8])));
  }

  /**
   * shortList selects three option toggles plus a final toggle with id constants[16], which
   * getLabel names otherLabel. The long list has seven toggles plus a final one with id
   * constants[8], named anyLabel. The last entries are toggles too, so picking them opens the
   * on/off prompt.
   */
  public static void buildMainMenu(boolean shortList) {
    if (guard != guard) guard = guard;
    // While TaskRunner2.peek() returns a non-null value, no menu is built or shown.
    if (TaskRunner2.peek() == null) {
      Vector items = new Vector();
      if (shortList) {
        items.addElement(createToggle(optionLabelA, optionValueA, constants[13]));
        items.addElement(createToggle(optionLabelB, optionValueB, constants[14]));
        items.addElement(createToggle(optionLabelC, optionValueC, constants[15]));
        items.addElement(createToggle(backLabel, offLabel, constants[16]));
      } else {
        items.addElement(createToggle(optionLabelD, optionValueD, constants[17]));
        items.addElement(createToggle(optionLabelE, optionValueE, constants[18]));
        items.addElement(createToggle(optionLabelF, optionValueF, constants[19]));
        items.addElement(createToggle(optionLabelG, optionValueG, constants[20]));
        items.addElement(createToggle(optionLabelH, optionValueH, constants[21]));
        items.addElement(createToggle(optionLabelI, optionValueI, constants[22]));
        items.addElement(createToggle(optionLabelJ, optionValueJ, constants[23]));
        items.addElement(createToggle(backLabel, offLabel, constants[8]));
      }

      FieldScreen.showMenu(items);
    }

  }

  /**
   * Walks FieldScreen.stockItems and keeps only records whose code equals constants[10] or
   * constants[11] and that have an item definition. Each kept record becomes a BoundMenuItem
   * labelled "label(size)" that registers TaskRunner3(constants[12], constants[9], constants[9],
   * code). A null stock list counts as empty.
   */
  public static void buildSlotMenu() {
    if (guard != guard) guard = guard;
    if (TaskRunner2.peek() == null) {
      Vector items = new Vector();

      Vector stock = FieldScreen.stockItems;
      for(int i = constants[9]; stock != null && i < stock.size(); ++i) {
        Record record;
        SpriteDrawer sprite;
        // The && chain skips null records, and it calls findItemDef only after the code matches,
        // so sprite is always assigned before it is used.
        if ((record = (Record)stock.elementAt(i)) != null && (record.code == constants[10] || record.code == constants[11]) && (sprite = FieldScreen.findItemDef(record.code)) != null) {
          items.addElement(new BoundMenuItem(sprite.label + "(" + record.size + ")", new CommandAction(new TaskRunner3(constants[12], constants[9], constants[9], record.code)), sprite));
        }
      }

      // With no qualifying record, a noSlotsMessage dialog is shown instead; its item runs
      // RefreshAction.
      if (items.size() > 0) {
        FieldScreen.showMenu(items);
      } else {
        postMessage(dialogTitle, noSlotsMessage, new RefreshAction());
      }
    }
  }

  /**
   * Keeps records from FieldScreen.getItems() whose code has a character definition in
   * GameDataStore. Each becomes an IconMenuItem whose LoadAction opens a range form titled with
   * the record's name.
   */
  public static void buildListMenu() {
    if (guard != guard) guard = guard;
    if (TaskRunner2.peek() == null) {
      Vector items = new Vector();

      Vector records = FieldScreen.getItems();
      for(int i = constants[9]; records != null && i < records.size(); ++i) {
        Record record;
        if ((record = (Record)records.elementAt(i)) != null && GameDataStore.findCharDefById((int) record.code) != null) {
          items.addElement(new IconMenuItem(record.name + "(" + record.size + ")", new LoadAction(record.code, record.name), record.code));
        }
      }

      // An empty result shows noItemsMessage with a RefreshAction item rather than an empty menu.
      if (items.size() > 0) {
        FieldScreen.showMenu(items);
      } else {
        postMessage(dialogTitle, noItemsMessage, new RefreshAction());
      }
    }
  }

  /**
   * Assigns every label field through decodeText. alertMessage is the only one built here from an
   * explicit byte array. constantsText is set last, and initConstants depends on it.
   */
  private static void initStrings() {
    if (guard != guard) guard = guard;
    emptyRange = decodeText(new byte[0]);
    rangePrefix = decodeText(new byte[0]);
    rangeSuffix = decodeText(new byte[0]);
    minPrefix = decodeText(new byte[0]);
    rangeSeparator = decodeText(new byte[0]);
    resultTitle = decodeText(new byte[0]);
    submitPrefix = decodeText(new byte[0]);
    submitSuffix = decodeText(new byte[0]);
    dialogTitle = decodeText(new byte[0]);
    noItemsMessage = decodeText(new byte[0]);
    noSlotsMessage = decodeText(new byte[0]);
    optionLabelA = decodeText(new byte[0]);
    optionValueA = decodeText(new byte[0]);
    optionLabelB = decodeText(new byte[0]);
    optionValueB = decodeText(new byte[0]);
    optionLabelC = decodeText(new byte[0]);
    optionValueC = decodeText(new byte[0]);
    backLabel = decodeText(new byte[0]);
    offLabel = decodeText(new byte[0]);
    optionLabelD = decodeText(new byte[0]);
    optionValueD = decodeText(new byte[0]);
    optionLabelE = decodeText(new byte[0]);
    optionValueE = decodeText(new byte[0]);
    optionLabelF = decodeText(new byte[0]);
    optionValueF = decodeText(new byte[0]);
    optionLabelG = decodeText(new byte[0]);
    optionValueG = decodeText(new byte[0]);
    optionLabelH = decodeText(new byte[0]);
    optionValueH = decodeText(new byte[0]);
    optionLabelI = decodeText(new byte[0]);
    optionValueI = decodeText(new byte[0]);
    optionLabelJ = decodeText(new byte[0]);
    optionValueJ = decodeText(new byte[0]);
    anyLabel = decodeText(new byte[0]);
    otherLabel = decodeText(new byte[0]);
    togglePrefix = decodeText(new byte[0]);
    onLabel = decodeText(new byte[0]);
    helpText = decodeText(new byte[0]);
    detailTitle = decodeText(new byte[0]);
    detailItemLabel = decodeText(new byte[0]);
    listItemLabel = decodeText(new byte[0]);
    // decodeText treats the last two of these 66 bytes as the checksum, so 64 bytes are decoded
    // into the message.
    byte[] encoded = new byte[66];
    encoded[0] = -42;
    encoded[1] = 78;
    encoded[2] = -102;
    encoded[3] = -79;
    encoded[4] = 4;
    encoded[5] = -23;
    encoded[6] = -100;
    encoded[7] = -122;
    encoded[8] = -75;
    encoded[9] = 83;
    encoded[10] = -82;
    encoded[11] = -34;
    encoded[12] = 113;
    encoded[13] = -49;
    encoded[14] = -99;
    encoded[15] = -27;
    encoded[16] = 104;
    encoded[17] = -119;
    encoded[18] = 30;
    encoded[19] = -109;
    encoded[20] = 121;
    encoded[21] = 21;
    encoded[22] = -117;
    encoded[23] = 14;
    encoded[24] = -120;
    encoded[25] = -70;
    encoded[26] = -23;
    encoded[27] = 81;
    encoded[28] = 68;
    encoded[29] = -22;
    encoded[30] = 1;
    encoded[31] = -36;
    encoded[32] = -118;
    encoded[34] = 51;
    encoded[35] = -18;
    encoded[36] = -28;
    encoded[37] = -28;
    encoded[38] = -125;
    encoded[39] = -73;
    encoded[40] = 33;
    encoded[41] = -33;
    encoded[42] = 114;
    encoded[43] = -35;
    encoded[44] = 20;
    encoded[45] = -36;
    encoded[46] = -112;
    encoded[47] = -98;
    encoded[48] = 8;
    encoded[49] = 94;
    encoded[50] = -43;
    encoded[51] = 1;
    encoded[52] = 111;
    encoded[53] = -75;
    encoded[54] = 19;
    encoded[55] = 22;
    encoded[56] = 5;
    encoded[57] = 44;
    encoded[58] = -79;
    encoded[59] = -82;
    encoded[60] = -16;
    encoded[61] = -115;
    encoded[62] = 110;
    encoded[63] = 75;
    encoded[64] = -19;
    encoded[65] = -33;
    alertMessage = decodeText(encoded);
    blankCell = decodeText(new byte[0]);
    blankLabel = decodeText(new byte[0]);
    // constantsText must be assigned before initConstants runs, which the static initializer
    // guarantees by calling initStrings first.
    constantsText = decodeText(new byte[0]);
  }

  // Decodes an encoded string; the last two bytes hold a checksum, "" is returned on mismatch.
  private static String decodeText(byte[] encoded) {
    if (guard != guard) guard = guard;
    // The payload length excludes the two trailing checksum bytes.
    int length = encoded.length - 2;
    byte[] decoded = new byte[length];
    byte[] key = new byte[]{};

    for(int i = 0; i < length; ++i) {
      // Each byte is XORed with i*13 and with a key byte at (i*7+3)&15. Another key byte at i&15
      // is then subtracted, modulo 256. Both key indexes are masked to the range 0 to 15.
      decoded[i] = (byte)((encoded[i] & 0xFF ^ i * 13 & 0xFF ^ key[(i * 7 + 3) & 15] & 0xFF) - (key[i & 15] & 0xFF) & 0xFF);
    }

    int hash = 0;

    for(int j = 0; j < length; ++j) {
      // This is a multiply-by-31 running hash kept to 16 bits. For payload bytes 65 and 66 it
      // gives 65, then 65*31+66 = 2081, so the checksum bytes must be 0x08 and 0x21.
      hash = (hash * 31 + (decoded[j] & 255)) & '\uffff';
    }

    // The stored checksum is big-endian: the high byte is at encoded[length] and the low byte at
    // encoded[length+1]. A mismatch returns "" instead of the decoded text.
    if (hash != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
      return "";
    } else {
      String result = "";

      try {
        // If the UTF-8 conversion throws, result stays "".
        result = new String(decoded, 0, length, "UTF-8");
      } catch (Exception e) {
      }

      return result;
    }
  }

  // Unpacks four characters per int into the constants table.
  private static void initConstants() {
    if (guard != guard) guard = guard;
    String text = constantsText;
    // Trailing characters beyond a multiple of four are ignored; for example, 10 characters give 2
    // entries.
    int count = text.length() / 4;
    constants = new int[count];

    for(int i = 0; i < count; ++i) {
      // Each character is one byte of a big-endian int. The characters with values 0, 0, 1, 2 give
      // 0x00000102 = 258. A character above 255 would overlap the neighbouring shifted field, so
      // each is expected to fit in 8 bits.
      constants[i] = text.charAt(i * 4) << 24 | text.charAt(i * 4 + 1) << 16 | text.charAt(i * 4 + 2) << 8 | text.charAt(i * 4 + 3);
    }

  }

  /**
   * Opens the range form titled StringTable.rangeTitle. Submitting runs RangeInputAction on the
   * same editor array, which leads to the submitRange confirmation.
   */
  public static void openSlotMenu() {
    if (guard != guard) guard = guard;
    if (TaskRunner2.peek() == null) {
      final TextEditor[] slots = createSlots();
      startRequest(StringTable.rangeTitle, slots, new RangeInputAction(slots));
    }
  }

  /**
   * A menu item that draws its SpriteDrawer using two values unpacked from iconSpec.
   */
  static final class BoundMenuItem extends MenuItem {

    private static int guard;
    private static int[] iconCoords;
    private static String iconSpec;

    private SpriteDrawer sprite;

    BoundMenuItem(String label, Action action, SpriteDrawer sprite) {
      super(label, action);
      this.sprite = sprite;
    }

    /**
     * The 10-byte array has 8 payload bytes followed by the two checksum bytes. draw reads
     * iconCoords[0] and iconCoords[1], so the decoded text needs at least 8 characters.
     */
    private static void initStrings() {
      if (guard != guard) guard = guard;
      byte[] encoded = new byte[10];
      encoded[0] = -106;
      encoded[1] = -82;
      encoded[2] = 17;
      encoded[3] = 19;
      encoded[4] = -24;
      encoded[5] = 32;
      encoded[6] = -35;
      encoded[7] = -38;
      encoded[9] = 3;
      iconSpec = decodeText(encoded);
    }

    /**
     * This is the same decoding and checksum check as MenuBuilder2.decodeText, as a private copy
     * used by this class's static initializer.
     */
    private static String decodeText(byte[] encoded) {
      if (guard != guard) guard = guard;
      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int i = 0; i < length; ++i) {
        decoded[i] = (byte)((encoded[i] & 0xFF ^ i * 13 & 0xFF ^ key[(i * 7 + 3) & 15] & 0xFF) - (key[i & 15] & 0xFF) & 0xFF);
      }

      int hash = 0;

      for(int j = 0; j < length; ++j) {
        hash = (hash * 31 + (decoded[j] & 255)) & '\uffff';
      }

      if (hash != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
        return "";
      } else {
        String result = "";

        try {
          result = new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
        }

        return result;
      }
    }

    private static void initConstants() {
      if (guard != guard) guard = guard;
      String text = iconSpec;
      int count = text.length() / 4;
      iconCoords = new int[count];

      for(int i = 0; i < count; ++i) {
        iconCoords[i] = text.charAt(i * 4) << 24 | text.charAt(i * 4 + 1) << 16 | text.charAt(i * 4 + 2) << 8 | text.charAt(i * 4 + 3);
      }

    }

    static {
      // initStrings runs first because initConstants unpacks iconSpec.
      initStrings();
      initConstants();
    }

    @Override
    public final void draw(Graphics g, int x, int y) {
      if (guard != guard) guard = guard;
      // Drawing is delegated entirely to the sprite; MenuItem's own drawing is not called here.
      this.sprite.draw(g, x, y, iconCoords[0], iconCoords[1]);
    }

  }

  /**
   * Holds a prepared TaskRunner3 until the item is picked. Each execute registers that same task
   * object again.
   */
  static final class CommandAction implements Action {
    private static int guard;

    private TaskRunner3 task;

    CommandAction(TaskRunner3 task) {
      this.task = task;
    }

    @Override
    public final void execute() {
      if (guard != guard) guard = guard;
      TaskRunner3.register(this.task);
    }
  }

  /**
   * A menu item that looks up its character definition at draw time rather than storing it.
   */
  static final class IconMenuItem extends MenuItem {
    private static int guard;
    private static int[] overlayCoords;
    private static String overlayText;
    private int index;

    IconMenuItem(String label, Action action, int index) {
      super(label, action);
      this.index = index;
    }

    private static void initStrings() {
      if (guard != guard) guard = guard;
      overlayText = decodeText(new byte[0]);
    }

    private static void initConstants() {
      if (guard != guard) guard = guard;
      String text = overlayText;
      int count = text.length() / 4;
      overlayCoords = new int[count];

      for(int i = 0; i < count; ++i) {
        overlayCoords[i] = text.charAt(i * 4) << 24 | text.charAt(i * 4 + 1) << 16 | text.charAt(i * 4 + 2) << 8 | text.charAt(i * 4 + 3);
      }

    }

    private static String decodeText(byte[] encoded) {
      if (guard != guard) guard = guard;
      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int i = 0; i < length; ++i) {
        decoded[i] = (byte)((encoded[i] & 0xFF ^ i * 13 & 0xFF ^ key[(i * 7 + 3) & 15] & 0xFF) - (key[i & 15] & 0xFF) & 0xFF);
      }

      int hash = 0;

      for(int j = 0; j < length; ++j) {
        hash = (hash * 31 + (decoded[j] & 255)) & '\uffff';
      }

      if (hash != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
        return "";
      } else {
        String result = "";

        try {
          result = new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
        }

        return result;
      }
    }

    static {
      initStrings();
      initConstants();
    }

    @Override
    public final void draw(Graphics g, int x, int y) {
      if (guard != guard) guard = guard;
      CharacterDef def;
      // When no definition exists for index, MenuItem's default drawing is used instead.
      if ((def = GameDataStore.findCharDefById(this.index)) != null) {
        // The two overlay values unpacked from overlayText are passed around the caller's x and y.
        def.paint(g, overlayCoords[0], x, y, overlayCoords[1]);
      } else {
        super.draw(g, x, y);
      }

    }
  }

  /**
   * Rebuilds the list picker; used by openHelp and by openDetailMenu's second choice.
   */
  static final class ListAction implements Action {
    private static int guard;

    @Override
    public final void execute() {
      if (guard != guard) guard = guard;
      MenuBuilder2.buildListMenu();
    }
  }

  /**
   * Opens a range form titled with the record's name. The RangeCommitAction is bound to the chosen
   * code so the task knows which record it applies to.
   */
  static final class LoadAction implements Action {
    private int index;
    private String name;
    private static int guard;

    LoadAction(int index, String name) {
      this.index = index;
      this.name = name;
    }

    @Override
    public final void execute() {
      if (guard != guard) guard = guard;
      final TextEditor[] slots = MenuBuilder2.createSlots();
      MenuBuilder2.startRequest(this.name, slots, new RangeCommitAction(slots, this.index));
    }
  }

  /**
   * Reads the two editors at indexes constants[0] and constants[1], validates the bounds and, on
   * success, closes the form and shows the submitRange confirmation.
   */
  static final class RangeInputAction implements Action {
    private TextEditor[] inputs;
    private static String rangeErrorMessage;
    private static String rangeInputText;
    private static int[] constants;
    private static int guard;

    RangeInputAction(TextEditor[] inputs) {
      this.inputs = inputs;
    }

    static {
      initStrings();
      initConstants();
    }

    @Override
    public final void execute() {
      if (guard != guard) guard = guard;
      String start = inputs[constants[0]].getText().trim();
      String end = inputs[constants[1]].getText().trim();

      // When both fields are blank, both bounds become constants[0] and no parsing is done.
      if (start.equals("") && end.equals("")) {
        GameState.activeMenu = null;
        MenuBuilder2.submitRange(constants[0], constants[0]);
      } else {
        int low = MenuBuilder2.parseIntSafe(start);
        int high = MenuBuilder2.parseIntSafe(end);

        // Any negative bound keeps the form open by leaving GameState.activeMenu set and only
        // sends rangeErrorMessage. A single blank field parses to constants[9].
        if (low >= 0 && high >= 0) {
          GameState.activeMenu = null;
          // A high bound below low is replaced by constants[0], not swapped. For example, 10 and 4
          // submit (10, constants[0]).
          MenuBuilder2.submitRange(low, high < low ? constants[0] : high);
        } else {
          MessageHelper.sendRequest(rangeErrorMessage);
        }
      }

    }

    private static void initStrings() {
      if (guard != guard) guard = guard;
      rangeErrorMessage = decodeText(new byte[0]);
      // There are 8 payload bytes before the checksum. execute indexes constants[0] and
      // constants[1], so this text must unpack to at least two entries.
      byte[] encoded = new byte[10];
      encoded[0] = 33;
      encoded[1] = -119;
      encoded[2] = 14;
      encoded[3] = -89;
      encoded[4] = -6;
      encoded[5] = 38;
      encoded[6] = 120;
      encoded[7] = 111;
      encoded[9] = 1;
      rangeInputText = decodeText(encoded);
    }

    private static String decodeText(byte[] encoded) {
      if (guard != guard) guard = guard;
      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int i = 0; i < length; ++i) {
        decoded[i] = (byte)((encoded[i] & 0xFF ^ i * 13 & 0xFF ^ key[(i * 7 + 3) & 15] & 0xFF) - (key[i & 15] & 0xFF) & 0xFF);
      }

      int hash = 0;

      for(int j = 0; j < length; ++j) {
        hash = (hash * 31 + (decoded[j] & 255)) & '\uffff';
      }

      if (hash != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
        return "";
      } else {
        String result = "";

        try {
          result = new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
        }

        return result;
      }
    }

    private static void initConstants() {
      if (guard != guard) guard = guard;
      String text = rangeInputText;
      int count = text.length() / 4;
      constants = new int[count];

      for(int i = 0; i < count; ++i) {
        constants[i] = text.charAt(i * 4) << 24 | text.charAt(i * 4 + 1) << 16 | text.charAt(i * 4 + 2) << 8 | text.charAt(i * 4 + 3);
      }

    }
  }

  /**
   * Uses the same validation as RangeInputAction, but registers the task straight away with the
   * bound index instead of showing a confirmation dialog.
   */
  static final class RangeCommitAction implements Action {
    private int index;
    private TextEditor[] inputs;
    private static String rangeConstantsText;
    private static String rangeErrorText;
    private static int[] constants;
    private static int guard;

    RangeCommitAction(TextEditor[] inputs, int index) {
      this.inputs = inputs;
      this.index = index;
    }

    static {
      initStrings();
      initConstants();
    }

    @Override
    public final void execute() {
      if (guard != guard) guard = guard;
      String start = inputs[constants[0]].getText().trim();
      String end = inputs[constants[1]].getText().trim();

      if (start.equals("") && end.equals("")) {
        GameState.activeMenu = null;
        // Blank fields register TaskRunner3(constants[2], constants[0], constants[0], index).
        TaskRunner3.register(new TaskRunner3(constants[2], constants[0], constants[0], this.index));
      } else {
        int low = MenuBuilder2.parseIntSafe(start);
        int high = MenuBuilder2.parseIntSafe(end);

        if (low >= 0 && high >= 0) {
          GameState.activeMenu = null;
          // As in RangeInputAction, a high bound below low is replaced by constants[0]. For
          // example, 7 and 2 register (constants[2], 7, constants[0], index).
          TaskRunner3.register(new TaskRunner3(constants[2], low, high < low ? constants[0] : high, this.index));
        } else {
          MessageHelper.sendRequest(rangeErrorText);
        }
      }

    }

    private static void initStrings() {
      if (guard != guard) guard = guard;
      // The array has 88 bytes: 86 bytes of message text and two checksum bytes read by
      // decodeText.
      byte[] encoded = new byte[88];
      encoded[0] = -43;
      encoded[1] = 80;
      encoded[2] = 1;
      encoded[3] = -73;
      encoded[4] = 125;
      encoded[5] = 114;
      encoded[6] = -90;
      encoded[7] = -115;
      encoded[8] = -107;
      encoded[9] = 108;
      encoded[10] = 95;
      encoded[11] = 44;
      encoded[12] = 97;
      encoded[13] = 16;
      encoded[14] = -32;
      encoded[15] = 60;
      encoded[16] = 95;
      encoded[17] = 49;
      encoded[18] = -103;
      encoded[19] = 58;
      encoded[20] = -97;
      encoded[21] = -3;
      encoded[22] = -67;
      encoded[23] = 79;
      encoded[24] = -60;
      encoded[25] = 13;
      encoded[26] = 24;
      encoded[27] = 78;
      encoded[28] = -53;
      encoded[29] = -69;
      encoded[30] = -91;
      encoded[31] = -64;
      encoded[32] = -66;
      encoded[33] = 92;
      encoded[34] = -1;
      encoded[35] = -54;
      encoded[36] = 33;
      encoded[37] = 3;
      encoded[38] = 70;
      encoded[39] = -96;
      encoded[40] = 73;
      encoded[41] = -77;
      encoded[42] = -1;
      encoded[43] = -115;
      encoded[44] = 2;
      encoded[45] = -22;
      encoded[46] = -28;
      encoded[47] = 13;
      encoded[49] = 46;
      encoded[50] = 104;
      encoded[51] = -2;
      encoded[52] = -18;
      encoded[53] = 36;
      encoded[54] = 21;
      encoded[55] = -81;
      encoded[56] = 36;
      encoded[57] = 51;
      encoded[58] = -45;
      encoded[59] = 7;
      encoded[60] = 102;
      encoded[61] = 30;
      encoded[62] = -51;
      encoded[63] = 93;
      encoded[64] = 49;
      encoded[65] = 90;
      encoded[66] = 84;
      encoded[67] = -9;
      encoded[68] = -28;
      encoded[69] = -93;
      encoded[70] = -12;
      encoded[71] = 35;
      encoded[72] = 63;
      encoded[73] = 99;
      encoded[74] = -29;
      encoded[75] = 51;
      encoded[76] = -74;
      encoded[77] = -18;
      encoded[78] = 105;
      encoded[79] = 2;
      encoded[80] = 94;
      encoded[81] = 6;
      encoded[82] = 89;
      encoded[83] = 81;
      encoded[84] = 8;
      encoded[86] = -93;
      encoded[87] = -90;
      rangeErrorText = decodeText(encoded);
      rangeConstantsText = decodeText(new byte[0]);
    }

    private static String decodeText(byte[] encoded) {
      if (guard != guard) guard = guard;
      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int i = 0; i < length; ++i) {
        decoded[i] = (byte)((encoded[i] & 0xFF ^ i * 13 & 0xFF ^ key[(i * 7 + 3) & 15] & 0xFF) - (key[i & 15] & 0xFF) & 0xFF);
      }

      int hash = 0;

      for(int j = 0; j < length; ++j) {
        hash = (hash * 31 + (decoded[j] & 255)) & '\uffff';
      }

      if (hash != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
        return "";
      } else {
        String result = "";

        try {
          result = new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
        }

        return result;
      }
    }

    private static void initConstants() {
      if (guard != guard) guard = guard;
      String text = rangeConstantsText;
      int count = text.length() / 4;
      constants = new int[count];

      for(int i = 0; i < count; ++i) {
        constants[i] = text.charAt(i * 4) << 24 | text.charAt(i * 4 + 1) << 16 | text.charAt(i * 4 + 2) << 8 | text.charAt(i * 4 + 3);
      }

    }
  }

  /**
   * Used as the only item of the empty-picker dialogs; it returns to FieldScreen's build menu.
   */
  static final class RefreshAction implements Action {
    private static int guard;

    @Override
    public final void execute() {
      if (guard != guard) guard = guard;
      FieldScreen.getInstance().showBuildMenu();
    }
  }

  /**
   * Only clears GameState.activeMenu; no task is registered.
   */
  static final class ClearAction implements Action {
    private static int guard;

    @Override
    public final void execute() {
      if (guard != guard) guard = guard;
      GameState.activeMenu = null;
    }
  }

  /**
   * Carries an option id from createToggle. Running it opens the on/off prompt for that id.
   */
  static final class ToggleAction implements Action {
    private int value;
    private static int guard;

    ToggleAction(int value) {
      this.value = value;
    }

    @Override
    public final void execute() {
      if (guard != guard) guard = guard;
      MenuBuilder2.toggleOption(this.value);
    }
  }
}
