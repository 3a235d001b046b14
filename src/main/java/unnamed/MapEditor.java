package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class MapEditor extends BaseScreen implements EventListener
{
  /**
   * Objects placed on this map, as SpriteObject entries whose posX and posY are in position units;
   * dividing by intTable3[10] gives the cell. setupLevel replaces the whole vector, and
   * placedIndex points into it.
   */
  private Vector objects;
  /**
   * Colours for drawRectTile, picked by index; the constructor fills the slot at intTable3[2],
   * used for cell highlights, and the slot at intTable3[4], used for the cursor box.
   */
  private int[] colors;
  /**
   * Index into objects of the object being moved, or the intTable3[0] marker when none is. While
   * it is set, handleInput drags that object with the cursor and drawContent switches to object
   * highlights.
   */
  public int placedIndex;
  private MenuItem defaultMenu;
  private MenuItem editMenu;
  private MenuItem pointerMenu;
  /**
   * Copy of LevelMap.tiles taken by openLevelList before tile editing starts; onCommand compares
   * against it to decide whether to upload, and onResult or onCommand copy it back to undo edits.
   */
  private short[] backupTiles;
  /**
   * Sprite ids with special handling: an object with wallId can't be deleted, and paintFootprint
   * gives frames matching wallId or alternateId their own flag values.
   */
  private short wallId;
  private short alternateId;
  /**
   * Chooses which cells drawContent outlines in tile mode and whether the selected tile gets a
   * text label; onSelect sets it by comparing the picked tile with solidThreshold.
   */
  private int highlightMode;
  /**
   * turnCount of the map's owner; when it equals the player's turnCount, updateMenu and onCommand
   * offer the owner's menus.
   */
  private int ownerId;
  /**
   * Kept by loadLevel so that reloadLevel can rebuild the same storage screen after a move.
   */
  private byte levelId;
  private int levelNumber;
  /**
   * Cursor position in cell units; keyboard moves in handleInput keep it inside the map.
   */
  private int cursorX;
  private int cursorY;
  /**
   * Cell of the last tile placed in tile mode, or the intTable3[0] marker; onSelect jumps the
   * cursor back here when another tile is picked.
   */
  private int lastX;
  private int lastY;
  /**
   * Start cell and sprite id of the object being moved, recorded before the cursor carries it
   * away.
   */
  private Position selectedCell;
  /**
   * Spawn point in position units, with row as x and col as y; setupLevel derives it from the exit
   * cells on the map's bottom row.
   */
  private Position spawnPoint;
  /**
   * Map mode set by setupLevel; it selects the level view and camera setup and filters which
   * frames and items are offered.
   */
  public byte mode3;
  public int rowCount;
  public int counter;
  /**
   * Item lists behind the two storage tabs: rightItems fills the first tab and leftItems the
   * second, and confirmMove moves records between them.
   */
  private Vector leftItems;
  private Vector rightItems;
  /**
   * Tile entries indexed by tile id, so entities[LevelMap.tiles[cell]] describes the tile in a
   * cell. column and row form the cost pair passed to GameState.format; a tile whose pair both
   * equal intTable3[0] is not listed and can't be replaced. Null until setEntities runs.
   */
  private Cell[] entities;
  /**
   * editing switches handleInput and drawContent from normal play to the cell cursor;
   * overlayActive selects the object-icon drawing in drawContent.
   */
  public static boolean editing;
  public static boolean overlayActive;
  private Image cursorImage;
  /**
   * Tile ids below this value count as floor and ids at or above it as solid; saveLevel and
   * loadSavedLevel overwrite the starting value with the one stored alongside the tile image.
   */
  private static short solidThreshold;
  public static MapEditor instance;
  /**
   * Cached tile sheet: frameIndex holds the map id, and image is the sheet that setupLevel slices
   * into LevelMap.tileSet and uses to spot exit cells.
   */
  private Sprite3 savedLevel;
  private static String imageResource;
  /**
   * saveKey names the record that saveLevel writes and loadSavedLevel reads; encodedData is the
   * source that initConstants unpacks into intTable3.
   */
  private static String saveKey;
  private static String encodedData;
  /**
   * Constants unpacked by initConstants; each numeric constant in this class is read from here by
   * index.
   */
  private static int[] intTable3;
  /**
   * Vertical offset of the cursor image, raised each frame in drawContent and wrapped once it
   * passes intTable3[12].
   */
  private int blinkOffset;
  private static int debugFlag;
  /**
   * Index into the tile sheet in tile mode, or into GameData.doList in object mode; the
   * intTable3[0] marker means nothing is selected. The initializer reads intTable3, so it depends
   * on the static block having run first.
   */
  private int selectedIndex = intTable3[0];

  static
  {
    // initStrings has to run before initConstants, because initConstants unpacks encodedData;
    // solidThreshold, overlayActive and editing then take their starting values from the table.
    initStrings();
    initConstants();
    solidThreshold = (short) intTable3[2];
    overlayActive = intTable3[2] != 0;
    editing = intTable3[2] != 0;
  }

  public MapEditor()
  {
    // The selection and placement fields start at the intTable3[0] marker, so nothing is picked
    // and no tile has been placed yet.
    mode3 = (byte) intTable3[0];
    highlightMode = intTable3[0];
    placedIndex = intTable3[0];
    lastX = intTable3[0];
    lastY = intTable3[0];
    // The palette has intTable3[1] slots, of which two are filled here.
    int[] palette = new int[intTable3[1]];
    palette[intTable3[2]] = intTable3[3];
    palette[intTable3[4]] = intTable3[5];
    colors = palette;
    wallId = (short) intTable3[6];
    alternateId = (short) intTable3[7];
    blinkOffset = intTable3[2];
    // These three menu items are built once and reused by openLevelList and updateMenu instead of
    // being rebuilt on each switch.
    editMenu = new MenuItem(Strings.editText, intTable3[2]);
    pointerMenu = new MenuItem(StringTable.httpMethodPost, intTable3[4]);
    defaultMenu = new MenuItem(StringTable.backText, intTable3[1]);
    // The cursor image is fetched while the editor archive is open, and the archive is released
    // afterwards.
    ImageArchive.open(Strings.editorArchiveName);
    cursorImage = ImageArchive.getImage(imageResource);
    ImageArchive.release();
  }

  /**
   * Gives the cells under an object back the free flag intTable3[17] that canPlace looks for. It
   * first counts the objects whose cell equals this object's cell, and only when that tally equals
   * intTable3[4] does it walk frame.children, adding each offset (row to x, col to y) to the
   * object's cell. Example: mapWidth 10, object cell (3,2), offset row 1 col 0 gives index
   * 2*10+3+1 = 24.
   */
  private void clearFootprint(SpriteObject object)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    int count = intTable3[2];
    int i = intTable3[2];
    while (i < objects.size())
    {
      Sprite other;
      if (((other = (SpriteObject) objects.elementAt(i)).posX / intTable3[10] == object.posX / intTable3[10]) && (other.posY / intTable3[10] == object.posY / intTable3[10]))
        count++;
      i++;
    }
    if (count == intTable3[4])
    {
      SpriteFrame2 frame = GameData.getDoById(object.spriteId);
      int k = intTable3[2];
      while (k < frame.children.size())
      {
        Position offset = (Position) frame.children.elementAt(k);
        LevelMap.tileFlags[(object.posY / intTable3[10] + offset.col) * LevelMap.mapWidth + object.posX / intTable3[10] + offset.row] = (short) intTable3[17];
        k++;
      }
    }
  }

  @Override
  public final void onTextEntered(String s)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    // Input that is empty after trimming is dropped; anything else is sent to the server as a
    // name.
    if (!s.trim().equals(""))
      PacketSender.getInstance().sendName(s);
  }

  /**
   * Lists each doList frame whose label contains s, showing the text after the first colon as the
   * name and the formatted durationMs and hitHeight as the cost. indexOf finds s anywhere in the
   * label, not just in the category prefix. The priority test matches openItemList: with mode3
   * equal to intTable3[9] any nonzero priority passes, otherwise just intTable3[4] or
   * intTable3[1]. Each row hands its doList index to LoadLevelAction, and no grid opens when
   * nothing matches.
   */
  private void showMatches(String s)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    // resetEditor clears placedIndex and selectedIndex first, so the list opens with no selection.
    resetEditor();
    Vector vector = new Vector();
    int i = intTable3[2];
    while (i < GameData.doList.size())
    {
      SpriteFrame2 frame = (SpriteFrame2) GameData.doList.elementAt(i);
      int index = frame.label.indexOf(s);
      if ((frame.priority != 0) && (index != intTable3[0]) && (((mode3 != intTable3[9]) && ((frame.priority == intTable3[4]) || (frame.priority == intTable3[1]))) || (mode3 == intTable3[9])))
      {
        String name = frame.label.substring(frame.label.indexOf(":") + intTable3[4]);
        String cost = GameState.format(frame.durationMs, frame.hitHeight, intTable3[4] != 0);
        vector.addElement(new LabelRow(this, "", new LoadLevelAction(this, i, s), frame, intTable3[16], cost, name));
      }
      i++;
    }
    if (vector.size() > 0)
    {
      ScrollMenu2.getInstance().setItemsGrid(vector, GameState.menuPosition, intTable3[16], intTable3[16]);
      ScrollMenu2.activeListener = new ScrollListener(this);
    }
  }

  /**
   * Opens the shared message dialog under the id intTable3[42].
   */
  public static void showIntro()
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    GameState.messageDialog.show(Strings.inputTitle, intTable3[42], intTable3[1]);
  }

  public final void addObject(SpriteObject object)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    // An object that isBlocked reports has its posY changed by intTable3[4] before it is stored.
    if (isBlocked(object))
      object.posY += intTable3[4];
    // The object joins both objects and LevelMap.effects; after its footprint is painted, effects
    // is re-sorted by y so that draw order follows depth.
    objects.addElement(object);
    LevelMap.effects.addElement(object);
    paintFootprint(object);
    LevelMap.sortByY(LevelMap.effects);
  }

  /**
   * The static accessors from here on let other classes in the package read and write the editor's
   * private fields.
   */
  static void setLastX(MapEditor editor, int lastX)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    editor.lastX = lastX;
  }

  /**
   * Fills imageResource, saveKey and encodedData through decodeBytes; initConstants relies on
   * encodedData being set here.
   */
  private static void initStrings()
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    byte[] imgKey = new byte[]{};
    imageResource = decodeBytes(imgKey);
    byte[] saveEnc = new byte[]{};
    saveKey = decodeBytes(saveEnc);
    byte[] encEnc = new byte[]{-10, -126, 42, 30, -30, -82, -107, -92, 23, 14, -60, -61, 31, 28, 51, 109, 101, -12, -38, 11, -98, 63, 0, -107, 68, 62, 81, -115, -84, 10, 2, 61, 21, -29, 52, -65, 71, -49, -76, 69, 119, 110, 97, -99, -65, -4, -41, -51, -59, 51, -47, -17, 55, -97, -112, 117, -89, -98, -77, 77, -113, -84, -46, -99, -11, 3, 2, 31, -25, -81, -94, 37, -41, -50, 94, 125, 95, 92, -61, -83, -91, 83, 103, 79, -41, 127, 72, -43, 7, -2, -40, 45, 47, 12, 55, 125, 85, -93, -88, 127, -121, 15, 24, -123, 55, 46, -107, -35, -1, 60, -69, 13, 5, -13, -108, -81, 119, -33, -34, -75, 103, 94, -78, -115, -49, -20, -100, -35, 53, -61, -36, -33, 39, -17, -126, 101, -105, -114, -79, -67, -97, -100, 35, -19, -27, 19, -18, 15, 23, -65, -59, 72, 6, 115, -43, 82, 40, -110, 72, -6, -46, -66, 14, 122, -122, 113, -37, -59, -9, -18, -19, 29, 63, 124, -9, 10, 2, 110, 62, 42, -10, 34, -105, -11, 39, 30, -61, -51, 15, 44, -122, -29, 115};
    encodedData = decodeBytes(encEnc);
  }

  static void resetEditorOf(MapEditor editor)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    editor.resetEditor();
  }

  @Override
  public final void onSelect(int command, int index)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    // Finds the first object whose cell equals the cursor cell; found keeps the intTable3[0]
    // marker when the cell is empty, and object then stays null.
    int found = intTable3[0];
    int i = intTable3[2];
    while (i < objects.size())
    {
      Sprite sprite;
      if (((sprite = (SpriteObject) objects.elementAt(i)).posX / intTable3[10] == cursorX) && (sprite.posY / intTable3[10] == cursorY))
      {
        found = i;
        break;
      }
      i++;
    }
    SpriteObject object = null;
    if (found != intTable3[0])
      object = (SpriteObject) objects.elementAt(found);
    // command selects the action; index is the list row for the commands that carry one.
    switch (command)
    {
      default:
        return;
      case 1:
      {
        Commands commands = Commands.getInstance();
        commands.open((byte) intTable3[37]);
        commands.finish();
        return;
      }
      case 6:
        openItemList();
        return;
      case 3:
        openObjectMenu();
        return;
      case 5:
        GameScreen2.getInstance().openSettings();
        return;
      // Placement menu; the placed-objects entry is added just when at least one object exists.
      case 2:
      {
        Vector vector;
        (vector = new Vector()).addElement(new MenuItem(Strings.categoriesText, intTable3[18]));
        vector.addElement(new MenuItem(Strings.decorText, intTable3[38]));
        if (objects.size() > 0)
          vector.addElement(new MenuItem(Strings.placedObjectsText, intTable3[19]));
        ScrollMenu2.getInstance().setItemsList(vector, intTable3[1]);
        return;
      }
      case 8:
        initEditor();
        return;
      // Picks entity index as the tile to paint. If a tile was placed earlier, the cursor, the
      // player marker and the camera jump back to that cell. highlightMode records whether the
      // picked tile is floor (below solidThreshold) or solid, and an index with no matching entity
      // changes nothing.
      case 17:
      {
        int k = intTable3[2];
        while (k < entities.length)
        {
          if (k == index)
          {
            if (lastX != intTable3[0])
            {
              cursorX = lastX;
              cursorY = lastY;
              ((Sprite) GameMidlet.player).posX = lastX * intTable3[10];
              ((Sprite) GameMidlet.player).posY = lastY * intTable3[10];
              Camera.getInstance().centerOn(((Sprite) GameMidlet.player).posX * BaseScreen3.stepSize, ((Sprite) GameMidlet.player).posY * BaseScreen3.stepSize);
            }
            selectedIndex = k;
            if (selectedIndex < solidThreshold)
              highlightMode = intTable3[4];
            else
              highlightMode = intTable3[2];
          }
          k++;
        }
        return;
      }
      // Starts tile editing. When entities has not been loaded yet, input is reset and a request
      // goes out while the screen waits, and setEntities opens the list once the reply is in;
      // otherwise the list opens at once.
      case 7:
        editing = intTable3[4] != 0;
        if (entities == null)
          if (entities == null)
          {
            GameState.resetInput();
            EventBus bus = EventBus.getInstance();
            bus.open((byte) intTable3[40]);
            bus.finish();
            GameState.startWaiting();
          }
          else;
        else
          openLevelList();
        return;
      // Requests a visit to the mover at index in LevelMap.sprites; an index past the end does
      // nothing.
      case 16:
        if (index < LevelMap.sprites.size())
        {
          Mover mover = (Mover) LevelMap.sprites.elementAt(index);
          EventBus.getInstance().requestVisit(mover.turnCount);
          return;
        }
        break;
      case 4:
        GameState.messageDialog.show(Strings.inputTitle + ":", intTable3[39], intTable3[1]);
        break;
      // Flips the object: transform 0 becomes intTable3[1] and any other value becomes
      // intTable3[2]. The move message names the cursor cell as both source and target, so just
      // the transform changes.
      case 12:
        if (found == intTable3[0])
        {
          GameState.showAlert(Strings.noObjectText);
          return;
        }
        if (object.transform == 0)
          object.transform = (byte) intTable3[1];
        else
          object.transform = (byte) intTable3[2];
        EventBus.getInstance().sendObjectMove(object.spriteId, cursorX, cursorY, cursorX, cursorY, object.transform);
        return;
      // index is the doList row stored by openItemList; the label text before the colon is the
      // category passed to showMatches, under the same priority filter.
      case 18:
      {
        int k = intTable3[2];
        while (k < GameData.doList.size())
        {
          SpriteFrame2 frame;
          int separator;
          if ((k == index) && ((frame = (SpriteFrame2) GameData.doList.elementAt(k)).priority != 0) && (((mode3 != intTable3[9]) && ((frame.priority == intTable3[4]) || (frame.priority == intTable3[1]))) || (mode3 == intTable3[9])) && ((separator = frame.label.indexOf(":")) != intTable3[0]))
            showMatches(frame.label.substring(intTable3[2], separator));
          k++;
        }
        break;
      }
      // Builds a form of intTable3[8] text editors with focus on the first; EditAction receives
      // the whole array when the form is submitted.
      case 15:
      {
        TextEditor[] editors = new TextEditor[intTable3[8]];
        int k = intTable3[2];
        while (k < intTable3[8])
        {
          editors[k] = new TextEditor();
          editors[k].setInputMode(intTable3[1]);
          k++;
        }
        editors[intTable3[2]].setFocused(intTable3[4] != 0);
        MenuItem submit = new MenuItem(StringTable.httpMethodPost, new EditAction(this, editors));
        TabScreen.getInstance().clear();
        ListMenu.getInstance().setup(editors, StringTable.cookiePath, Strings.formText, submit);
        GameState.activeMenu = ListMenu.getInstance();
        ((BaseScreen3) ListMenu.getInstance()).primaryItem = new MenuItem(Strings.closeText, intTable3[19]);
        return;
      }
      // Deletion is refused when no object is under the cursor or when the object has wallId;
      // otherwise ConfirmAction removes it once the user confirms.
      case 13:
        if ((found == intTable3[0]) || (object.spriteId == wallId))
        {
          GameState.showAlert(Strings.noObjectText);
          return;
        }
        GameState.showConfirm(Strings.confirmRemoveText, new ConfirmAction(this, object));
        return;
      case 14:
        TabScreen.getInstance().clear();
        GameState.prompt(Strings.namePrompt, intTable3[41]);
        return;
      // Starts moving the object under the cursor. selectedIndex becomes the doList frame whose
      // hitWidth equals the object's spriteId, and drawContent and canPlace work from that frame.
      // The footprint is cleared first so that the object's own cells count as free while it is
      // dragged; selectedCell keeps the start cell and secondaryItem becomes ApplyMoveCommand.
      case 11:
      {
        if (found == intTable3[0])
        {
          GameState.showAlert(Strings.noObjectText);
          return;
        }
        placedIndex = found;
        int k = intTable3[2];
        while (k < GameData.doList.size())
        {
          if (((SpriteFrame2) GameData.doList.elementAt(k)).hitWidth == object.spriteId)
          {
            selectedIndex = k;
            break;
          }
          k++;
        }
        super.primaryItem = null;
        super.tertiaryItem = null;
        clearFootprint(object);
        selectedCell = new Position(cursorX, cursorY, object.spriteId);
        secondaryItem = new MenuItem(Strings.placeText, new ApplyMoveCommand(this, object));
        return;
      }
    }
  }

  static boolean canPlaceOf(MapEditor editor, SpriteFrame2 frame)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    return editor.canPlace(frame);
  }

  // A cell is passable only when it holds the last sheet frame or is empty.
  private static boolean isBlockedAt(int x, int y)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    // The cell index is y*mapWidth+x, so with mapWidth 10 the cell (4,1) is index 14; callers in
    // handleInput check bounds before calling.
    if ((LevelMap.tiles[y * LevelMap.mapWidth + x] != LevelMap.tileSet.frameCount - intTable3[1]) && (LevelMap.tiles[y * LevelMap.mapWidth + x] != intTable3[0]))
      return intTable3[2] != 0;
    return intTable3[4] != 0;
  }

  /**
   * Checks doList entry index against the cursor cell. When canPlace returns the go-ahead, it
   * opens the price dialog with the frame's durationMs and hitHeight and three action objects
   * built for this frame and filter; on rejection canPlace has already shown an alert.
   */
  static void confirmPlace(MapEditor editor, int index, String filter)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    SpriteFrame2 frame = (SpriteFrame2) GameData.doList.elementAt(index);
    if (!editor.canPlace(frame))
      GameState.showPriceDialog(frame.durationMs, frame.hitHeight, new MapRenderTask(editor, frame, filter), new SendMoveAction(editor, frame, filter), new EndTurnAction(editor));
  }

  public final void showPlayerItems()
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    // No item list is cached yet: a request is sent, pendingAction is marked, and the method
    // returns without drawing anything.
    if (ItemListScreen2.currentItems == null)
    {
      GameState.startWaiting();
      PacketWriter.getInstance().sendFlagOne();
      ItemListScreen2.pendingAction = (byte) intTable3[1];
      return;
    }
    // The loading flag is cleared before the new request, so the next call goes on to build the
    // list.
    if (ItemListScreen2.loading)
    {
      ItemListScreen2.loading = intTable3[2] != 0;
      GameState.startWaiting();
      EventBus.getInstance().requestList(intTable3[4]);
      return;
    }
    Vector vector = new Vector();
    int i = intTable3[2];
    // Keeps only the items whose priority equals mode3.
    while (i < ItemListScreen2.currentItems.size())
    {
      Unit unit;
      if ((unit = (Unit) ItemListScreen2.currentItems.elementAt(i)).priority == mode3)
        vector.addElement(unit);
      i++;
    }
    // When nothing passes the filter, the item screen steps back if it is the current screen, and
    // then an alert is shown.
    if (vector.size() == 0)
    {
      if (GameState.currentScreen == ItemListScreen2.getInstance())
        ItemListScreen2.getInstance().previousScreen.show();
      GameState.showAlert(Strings.noItemsText);
      return;
    }
    ItemListScreen2.getInstance().show();
    ItemListScreen2.items = vector;
    ItemListScreen2.getInstance().drawFrame();
    ItemListScreen2.getInstance().showLoading();
  }

  /**
   * Drops both storage lists, sends a pair message and resets LevelMap.targetIndex to the
   * intTable3[0] marker.
   */
  public final void clearSelection()
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    leftItems = null;
    rightItems = null;
    PacketSender.getInstance().sendPair(intTable3[26], intTable3[2]);
    LevelMap.targetIndex = intTable3[0];
  }

  static int getCursorX(MapEditor editor)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    return editor.cursorX;
  }

  /**
   * Frames with priority intTable3[1] or intTable3[9] return at once. For other frames the check
   * compares the cell above the object with the object's own cell: a solid tile above a floor tile
   * gives the other result, to which addObject and setupLevel respond by changing posY.
   */
  private static boolean isBlocked(SpriteObject object)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    if ((GameData.getDoById(object.spriteId).priority == intTable3[1]) || (GameData.getDoById(object.spriteId).priority == intTable3[9]))
      return intTable3[2] != 0;
    // Example: mapWidth 10 and an object in cell (3,2) give index 13 for the cell above and 23 for
    // its own cell.
    int above = (object.posY / intTable3[10] - intTable3[4]) * LevelMap.mapWidth + object.posX / intTable3[10];
    if ((LevelMap.tiles[above] >= solidThreshold) && (LevelMap.tiles[object.posY / intTable3[10] * LevelMap.mapWidth + object.posX / intTable3[10]] < solidThreshold))
      return intTable3[4] != 0;
    return intTable3[2] != 0;
  }

  static void showMatchesOf(MapEditor editor, String s)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    editor.showMatches(s);
  }

  /**
   * Clears pending input, puts the cursor on the player's cell and takes the player sprite off the
   * map; resetEditor later puts it back through moveToSpawn.
   */
  private void centerOnPlayer()
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    GameState.resetInput();
    cursorX = ((Sprite) GameMidlet.player).posX / intTable3[10];
    cursorY = ((Sprite) GameMidlet.player).posY / intTable3[10];
    LevelMap.removeSprite(GameMidlet.player);
  }

  static boolean isBlockedOf(MapEditor editor, SpriteObject object)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    return isBlocked(object);
  }

  /**
   * Creates the editor if needed, then reports whether savedLevel holds a tile image.
   */
  public static boolean hasSavedLevel()
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    MapEditor editor;
    if (((editor = getInstance()).savedLevel == null) || (editor.savedLevel.image == null))
      return intTable3[2] != 0;
    return intTable3[4] != 0;
  }

  static void initEditorOf(MapEditor editor)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    editor.initEditor();
  }

  /**
   * Lazily creates the single editor; the constructor loads the cursor image, so the first call
   * goes through the image archive.
   */
  public static MapEditor getInstance()
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    if (instance == null)
      instance = new MapEditor();
    return instance;
  }

  /**
   * Stores both lists and the level ids, builds item rows for each, and shows them as two tabs,
   * except when the item grid menu is the current screen.
   */
  public final void loadLevel(Vector items, Vector ownedItems, int number, byte id)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    rightItems = items;
    leftItems = ownedItems;
    levelNumber = number;
    levelId = id;
    Vector availableRows = GameScreen2.getInstance().makeItemList(items, GameMidlet.player.turnCount, intTable3[8]);
    Vector storageRows = GameScreen2.getInstance().makeItemList(ownedItems, GameMidlet.player.turnCount, intTable3[1]);
    if (GameState.currentScreen != ItemGridMenu.instance)
    {
      TabScreen.getInstance().showTabs = intTable3[4] != 0;
      TabScreen console = TabScreen.getInstance();
      String[] titles = new String[intTable3[1]];
      titles[intTable3[2]] = Strings.availableText;
      titles[intTable3[4]] = Strings.storageText;
      Vector[] vectors = new Vector[intTable3[1]];
      vectors[intTable3[2]] = availableRows;
      vectors[intTable3[4]] = storageRows;
      console.setTabs(titles, vectors, null);
      // The move button is built from items, the first tab's list, and the back button goes
      // through CancelAction.
      MenuItem moveCommand = GameScreen2.getInstance().makeMenuItem(items, intTable3[4], intTable3[4], intTable3[2] != 0);
      MenuItem cancelCommand = new MenuItem(StringTable.backText, new CancelAction(this));
      TabScreen.getInstance().setTabButton(moveCommand, intTable3[2]);
      TabScreen.getInstance().setTabButton(cancelCommand, intTable3[4]);
      // show is skipped when the tab screen is already current, so a rebuild from reloadLevel
      // keeps the screen in place.
      if (GameState.currentScreen != TabScreen.getInstance())
        TabScreen.getInstance().show();
    }
  }

  /**
   * Puts the player sprite back on the map at spawnPoint (row as x, col as y), resets its state
   * and centres the camera, using stepSize to turn position units into pixels.
   */
  private void moveToSpawn()
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    LevelMap.addUnit(GameMidlet.player);
    ((Sprite) GameMidlet.player).posX = spawnPoint.row;
    ((Sprite) GameMidlet.player).posY = spawnPoint.col;
    ((Mover) GameMidlet.player).state = (byte) intTable3[2];
    Camera.getInstance().centerOn(spawnPoint.row * BaseScreen3.stepSize, spawnPoint.col * BaseScreen3.stepSize);
  }

  /**
   * Map content is drawn first, then the base screen's layers over it, and the HUD last.
   */
  @Override
  public final void paint(Graphics graphics)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    drawContent(graphics);
    super.paint(graphics);
    GameState.drawHud(graphics);
  }

  /**
   * Rebuilds the storage tabs after a move while keeping the active tab and the selected row.
   */
  public final void reloadLevel()
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    int tab = TabScreen.activeTab;
    int row = Console.selectedIndex;
    TabScreen.getInstance().clear();
    loadLevel(rightItems, leftItems, levelNumber, levelId);
    TabScreen.activeTab = tab;
    TabScreen.getInstance().rebuild();
    int size = TabScreen.getInstance().tabItems[tab].size();
    // When the list has shrunk, a row past the end moves to size minus intTable3[4], and an empty
    // tab falls back to intTable3[2].
    if (row >= size)
      if (size > 0)
        row = size - intTable3[4];
      else
        row = intTable3[2];
    Console.selectedIndex = row;
    TabScreen.getInstance().restoreSelection();
    GameState.gridCursor.setCellIndex(Console.selectedIndex);
  }

  public final int getLevelId()
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    return levelId;
  }

  /**
   * When neither editing nor the overlay is active, and this screen has no tertiary item while
   * GameScreen2 has one, LevelMap.selectionItem becomes this screen's tertiary item.
   */
  @Override
  public final void update()
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    GameScreen2.getInstance().update();
    if ((!editing) && (!overlayActive) && (super.tertiaryItem == null) && (((BaseScreen3) GameScreen2.getInstance()).tertiaryItem != null))
      super.tertiaryItem = LevelMap.selectionItem;
  }

  /**
   * Enters object editing: the options and action items are set, the editing flag is turned on,
   * the cursor goes to the player's cell, and the player sprite is taken off the map.
   */
  private void initEditor()
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    secondaryItem = new MenuItem(Strings.optionsText, intTable3[8]);
    super.tertiaryItem = new MenuItem(StringTable.httpMethodPost, intTable3[9]);
    super.primaryItem = null;
    editing = intTable3[4] != 0;
    cursorX = ((Sprite) GameMidlet.player).posX / intTable3[10];
    cursorY = ((Sprite) GameMidlet.player).posY / intTable3[10];
    LevelMap.removeSprite(GameMidlet.player);
  }

  /**
   * On failure an alert is shown and nothing else happens. On success the record at the selected
   * row moves: activeTab 0 moves it from rightItems to leftItems, any other tab moves it back.
   * reloadLevel then redraws.
   */
  public final void confirmMove(boolean success, String s)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    if (!success)
    {
      GameState.showAlert(s);
      return;
    }
    int tab = TabScreen.activeTab;
    int row = Console.selectedIndex;
    if (tab == 0)
    {
      DataRecord record = (DataRecord) rightItems.elementAt(row);
      leftItems.addElement(record);
      rightItems.removeElement(record);
    }
    else
    {
      DataRecord record = (DataRecord) leftItems.elementAt(row);
      rightItems.addElement(record);
      leftItems.removeElement(record);
    }
    reloadLevel();
    GameState.stopWaiting();
  }

  public final void setupLevel(byte mode, int ownerId, short[] tiles, byte width, Vector vector, Vector units)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    this.mode3 = mode;
    this.ownerId = ownerId;
    this.objects = vector;
    // The height comes from integer division, so 60 tiles with width 10 give height 6, and any
    // remainder is dropped.
    LevelMap.mapWidth = ((short) width);
    LevelMap.mapHeight = ((short) (tiles.length / width));
    LevelMap.tiles = tiles;
    // A fresh tileFlags array is created, and the loop below sets every cell.
    LevelMap.tileFlags = new short[tiles.length];
    // The level view is chosen from mode3; intTable3[9] has its own view and other modes are
    // offset from intTable3[7].
    if (this.mode3 == intTable3[9])
      GameState.mapView.changeLevel(intTable3[24]);
    else
      GameState.mapView.changeLevel(intTable3[7] + this.mode3);
    LevelMap.targetIndex = intTable3[0];
    int startX = intTable3[0];
    int exitCount = intTable3[2];
    int column = intTable3[2];
    // The grid is scanned column by column; floor cells get the free flag intTable3[17] and solid
    // cells get intTable3[25].
    while (column < width)
    {
      int row = intTable3[2];
      while (row < LevelMap.mapHeight)
      {
        if (LevelMap.tiles[(row * width + column)] < solidThreshold)
          LevelMap.tileFlags[(row * width + column)] = (short) intTable3[17];
        else
          LevelMap.tileFlags[(row * width + column)] = (short) intTable3[25];
        row++;
      }
      // Bottom cells that hold the last sheet row are map exits.
      if (LevelMap.tiles[((LevelMap.mapHeight - intTable3[4]) * width + column)] == savedLevel.image.getHeight() / (intTable3[10] * BaseScreen3.stepSize) - intTable3[4])
      {
        // An exit cell takes the tile from row mapHeight minus intTable3[1] and the exit flag
        // intTable3[26]; the first exit's x in position units becomes startX.
        LevelMap.tiles[((LevelMap.mapHeight - intTable3[4]) * width + column)] = LevelMap.tiles[((LevelMap.mapHeight - intTable3[1]) * width + column)];
        LevelMap.tileFlags[((LevelMap.mapHeight - intTable3[4]) * width + column)] = (short) intTable3[26];
        exitCount++;
        if (startX == intTable3[0])
          startX = column * intTable3[10];
      }
      column++;
    }
    // Spawn x is startX plus the exits' combined width (exitCount cells) divided by intTable3[1];
    // spawn y sits intTable3[27] units above the map's bottom edge. With no exit, startX keeps its
    // intTable3[0] starting value.
    spawnPoint = new Position(startX + exitCount * intTable3[10] / intTable3[1], LevelMap.mapHeight * intTable3[10] - intTable3[27]);
    DebugLog.logGrid(this.mode3, savedLevel.frameIndex, savedLevel.image.getHeight(), width, LevelMap.mapHeight, LevelMap.tiles, startX, exitCount);
    ((Sprite) GameMidlet.player).posX = spawnPoint.row;
    ((Sprite) GameMidlet.player).posY = spawnPoint.col;
    // If a placeholder for the player exists, it is moved to the spawn and its movement is reset.
    MovingCharacter placeholder;
    if ((placeholder = LevelMap.findPlaceholder(GameMidlet.player.turnCount)) != null)
    {
      placeholder.setPosition(((Sprite) GameMidlet.player).posX, ((Sprite) GameMidlet.player).posY);
      placeholder.resetMovement();
    }
    Camera.getInstance().setup(intTable3[28] + this.mode3);
    // The sheet is sliced into square frames one cell wide in pixels; this needs savedLevel.image,
    // which the exit test above also reads.
    LevelMap.tileSet = new SpriteSheet(savedLevel.image, intTable3[10] * BaseScreen3.stepSize, intTable3[10] * BaseScreen3.stepSize);
    int k = intTable3[2];
    // Each unit records its start position, and every unit except the player is added to the map.
    while (k < units.size())
    {
      Unit unit = (Unit) units.elementAt(k);
      unit.startX = unit.posX;
      unit.startY = ((Sprite) unit).posY;
      if (unit.turnCount != GameMidlet.player.turnCount)
        LevelMap.addUnit(unit);
      k++;
    }
    int spawnX = intTable3[2];
    int spawnY = intTable3[2];
    k = intTable3[2];
    // Objects still at (0,0) are treated as unplaced. Each takes the first cell still flagged free
    // and has its footprint painted, so the next one looks further on; the server is told of the
    // move from (intTable3[2], intTable3[2]).
    while (k < objects.size())
    {
      SpriteObject object;
      if ((((Sprite) (object = (SpriteObject) objects.elementAt(k))).posX == 0) && (object.posY == 0))
      {
        int spawned = intTable3[2];
        int cell = intTable3[2];
        while (cell < LevelMap.tiles.length)
        {
          if (LevelMap.tileFlags[cell] != intTable3[17])
          {
            cell++;
            continue;
          }
          object.posX = (cell % LevelMap.mapWidth * intTable3[10]);
          object.posY = (cell / LevelMap.mapWidth * intTable3[10]);
          spawnX = object.posX;
          spawnY = object.posY;
          spawned = intTable3[4];
          paintFootprint(object);
          EventBus.getInstance().sendObjectMove(object.spriteId, intTable3[2], intTable3[2], object.posX / intTable3[10], object.posY / intTable3[10], object.transform);
          break;
        }
        // When no free cell is left, the object takes the position of the last object placed this
        // way, or the starting spawnX and spawnY, and the server is told as well.
        if (spawned == 0)
        {
          object.posX = spawnX;
          object.posY = spawnY;
          EventBus.getInstance().sendObjectMove(object.spriteId, intTable3[2], intTable3[2], object.posX / intTable3[10], object.posY / intTable3[10], object.transform);
        }
      }
      // The same position correction as in addObject.
      if (isBlocked(object))
        object.posY += intTable3[4];
      k++;
    }
    GameScreen2.getInstance().refreshView();
    k = intTable3[2];
    // Every object goes into effects with its footprint painted, including objects already painted
    // during placement, and effects is sorted by y before the screen is shown.
    while (k < objects.size())
    {
      SpriteObject object = (SpriteObject) objects.elementAt(k);
      LevelMap.effects.addElement(object);
      paintFootprint(object);
      k++;
    }
    LevelMap.sortByY(LevelMap.effects);
    show();
    GameState.stopWaiting();
  }

  static void setCursorY(MapEditor editor, int y)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    editor.cursorY = y;
  }

  static int getLastX(MapEditor editor)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    return editor.lastX;
  }

  static int getLastY(MapEditor editor)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    return editor.lastY;
  }

  /**
   * Handles a server reply. Code 0 shows the message as a yes/no menu. Any other code shows it as
   * an alert, and code intTable3[1] also restores the tiles from backupTiles. The backup is then
   * dropped, and the player returns to spawnPoint with the camera reset.
   */
  public final void onResult(short code, String message)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    GameState.stopWaiting();
    if (code == 0)
    {
      Vector vector;
      (vector = new Vector()).addElement(new MenuItem(Strings.yesText, intTable3[31]));
      vector.addElement(new MenuItem(Strings.noText, intTable3[32]));
      GameState.showMenu(message, vector);
      return;
    }
    GameState.showAlert(message);
    if (code == intTable3[1])
      LevelMap.tiles = backupTiles;
    backupTiles = null;
    GameState.refresh();
    ((Sprite) GameMidlet.player).posX = spawnPoint.row;
    ((Sprite) GameMidlet.player).posY = spawnPoint.col;
    secondaryItem = GameScreen2.getInstance().continueButton;
    Camera.getInstance().setup(intTable3[28] + mode3);
  }

  /**
   * Lists the other players' movers (kind 0 with a turnCount different from the player's); each
   * item carries its index into LevelMap.sprites.
   */
  private static void openObjectMenu()
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    Vector vector = new Vector();
    int i = intTable3[2];
    while (i < LevelMap.sprites.size())
    {
      Mover mover;
      if ((((Sprite) (mover = (Mover) LevelMap.sprites.elementAt(i))).kind == 0) && (mover.turnCount != GameMidlet.player.turnCount))
        vector.addElement(new MenuItem(mover.label, intTable3[11], i));
      i++;
    }
    ScrollMenu2.getInstance().setItemsList(vector, intTable3[2]);
  }

  /**
   * x, y and size are in position units and stepSize scales them to pixels; each side of the box
   * spans size minus intTable3[4] units.
   */
  private void drawRectTile(Graphics graphics, int x, int y, int colorIndex, int size)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    graphics.setColor(colors[colorIndex]);
    graphics.drawRect(x * BaseScreen3.stepSize, y * BaseScreen3.stepSize, (size - intTable3[4]) * BaseScreen3.stepSize, (size - intTable3[4]) * BaseScreen3.stepSize);
  }

  private void openLevelList()
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    centerOnPlayer();
    // The backup is taken just when none exists, so repeated calls keep the tiles from before the
    // first edit for undo and change detection.
    if (backupTiles == null)
    {
      backupTiles = new short[LevelMap.tiles.length];
      int i = intTable3[2];
      while (i < LevelMap.tiles.length)
      {
        backupTiles[i] = LevelMap.tiles[i];
        i++;
      }
    }
    // Tile mode: the overlay is turned off, and the edit, post and options items are installed.
    overlayActive = intTable3[2] != 0;
    super.secondaryItem = editMenu;
    super.tertiaryItem = pointerMenu;
    super.primaryItem = new MenuItem(Strings.optionsText, intTable3[12]);
    Vector vector = new Vector();
    int i = intTable3[2];
    // Only entities with a cost pair set are offered; each row passes its entity index i twice to
    // BitmapLayer.
    while (i < entities.length)
    {
      if ((entities[i].column != intTable3[0]) || (entities[i].row != intTable3[0]))
      {
        String text = entities[i].text + "(" + GameState.format(entities[i].column, entities[i].row, intTable3[4] != 0) + ")";
        vector.addElement(new BitmapLayer(this, text, intTable3[13], i, i));
      }
      i++;
    }
    // The grid opens only when at least one entity is offered.
    if (vector.size() > 0)
      ScrollMenu2.getInstance().setItemsGrid(vector, GameState.menuPosition, intTable3[14] * BaseScreen3.stepSize, intTable3[14] * BaseScreen3.stepSize);
  }

  /**
   * Stores a newly received tile image and threshold.
   */
  public final void saveLevel(byte[] bs, int threshold)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    solidThreshold = (short) threshold;
    savedLevel.image = MathUtils.createImageFromBytes(bs);
    ByteArrayOutputStream outputByteStream = new ByteArrayOutputStream();
    DataOutputStream outputDataStream = new DataOutputStream(outputByteStream);
    try
    {
      // The record layout is frameIndex as a short, threshold as a short, then the raw image
      // bytes; loadSavedLevel reads it back in that order, so the two must change together.
      outputDataStream.writeShort(savedLevel.frameIndex);
      outputDataStream.writeShort(threshold);
      outputDataStream.write(bs);
      MathUtils.saveRecord(saveKey, outputByteStream.toByteArray());
      outputDataStream.close();
    }
    catch (Exception localException)
    {
      // A storage failure is printed and otherwise ignored; the image stays in memory for this
      // session.
      localException.printStackTrace();
    }
    // With the image in place, a pending enter request is sent instead of ending the wait;
    // otherwise waiting stops here.
    if (GameScreen2.pendingTargetId != intTable3[0])
    {
      EventBus.getInstance().requestEnter(GameScreen2.pendingTargetId);
      GameScreen2.pendingTargetId = intTable3[0];
      return;
    }
    GameState.stopWaiting();
  }

  public final void onLoaded(int result, int mode, short mapId, Vector vector)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    // Nonzero result: priorities from vector are copied onto the matching cached items by
    // turnCount, and the item list is shown again.
    if (result != 0)
    {
      int k = intTable3[2];
      while (k < vector.size())
      {
        Unit unit;
        Unit known = ItemListScreen2.findItem((unit = (Unit) vector.elementAt(k)).turnCount);
        if ((unit != null) && (known != null))
          known.priority = unit.priority;
        k++;
      }
      GameState.stopWaiting();
      showPlayerItems();
      return;
    }
    // Zero result: the player's priority is set to mode, the game screen is shown, and then the
    // tile image is secured.
    GameMidlet.player.priority = ((byte) mode);
    GameScreen2.getInstance().show();
    boolean ready;
    // On the first call the record store is tried; a cached image whose frameIndex equals mapId
    // can be used at once.
    if (savedLevel == null)
    {
      loadSavedLevel();
      if ((savedLevel != null) && (mapId == savedLevel.frameIndex))
        ready = intTable3[4] != 0;
      else
      {
        // Otherwise a request for the image goes out, with a new Sprite3 holding mapId when
        // nothing was cached, and waiting is left running.
        if (savedLevel == null)
        {
          savedLevel = new Sprite3();
          savedLevel.frameIndex = mapId;
        }
        EventBus bus = EventBus.getInstance();
        bus.open((byte) intTable3[36]);
        bus.finish();
        ready = intTable3[2] != 0;
      }
    }
    else
      ready = intTable3[4] != 0;
    // When ready, a pending enter request takes priority; otherwise loadState is set and waiting
    // stops.
    if (ready)
    {
      if (GameScreen2.pendingTargetId != intTable3[0])
      {
        EventBus.getInstance().requestEnter(GameScreen2.pendingTargetId);
        GameScreen2.pendingTargetId = intTable3[0];
        return;
      }
      GameState.loadState = intTable3[4];
      GameState.stopWaiting();
      return;
    }
    GameState.loadState = intTable3[4];
  }

  private Sprite3 loadSavedLevel()
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    DataInputStream dataInput;
    // With no stored record, the method returns null and savedLevel is left unchanged.
    if ((dataInput = GameData.openStream(saveKey)) == null)
      return null;
    savedLevel = new Sprite3();
    try
    {
      savedLevel.frameIndex = dataInput.readShort();
      solidThreshold = dataInput.readShort();
      // Everything after the two shorts is taken as image bytes, sized by available().
      byte[] packed = new byte[dataInput.available()];
      dataInput.read(packed);
      savedLevel.image = MathUtils.createImageFromBytes(packed);
      dataInput.close();
    }
    catch (Exception localException)
    {
      // Any read or decode failure resets savedLevel to null.
      localException.printStackTrace();
      savedLevel = null;
    }
    return savedLevel;
  }

  private void resetEditor()
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    placedIndex = intTable3[0];
    selectedIndex = intTable3[0];
    editing = intTable3[2] != 0;
    overlayActive = intTable3[2] != 0;
    updateMenu();
    super.tertiaryItem = null;
    // The player sprite, which initEditor or centerOnPlayer removed, is put back at the spawn if
    // it is not on the map.
    if (LevelMap.findSpriteById(GameMidlet.player.turnCount) == null)
      moveToSpawn();
  }

  static void setSelectedIndex(MapEditor editor, int selectedIndex)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    editor.selectedIndex = selectedIndex;
  }

  static int getCursorY(MapEditor editor)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    return editor.cursorY;
  }

  @Override
  public final void handleInput()
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    super.handleInput();
    // Outside editing, the map view and the player respond to keys as in normal play.
    if (!editing)
    {
      GameState.mapView.update();
      GameMidlet.player.handleKeys();
      GameMidlet.player.reset();
      return;
    }
    // One direction key is handled per call, tested in order. The cursor moves only when the
    // target cell lies inside the map and isBlockedAt allows it, yet moved is set even when the
    // cursor stays put.
    int moved = intTable3[2];
    if (GameState.isKeyPressed(intTable3[1]))
    {
      if (cursorY > 0 && !isBlockedAt(cursorX, cursorY - intTable3[4]))
        cursorY -= intTable3[4];
      if (cursorY < 0)
        cursorY = intTable3[2];
      moved = intTable3[4];
    }
    else if (GameState.isKeyPressed(intTable3[9]))
    {
      if (cursorX > 0 && !isBlockedAt(cursorX - intTable3[4], cursorY))
        cursorX -= intTable3[4];
      if (cursorX < 0)
        cursorX = intTable3[2];
      moved = intTable3[4];
      ((Mover) GameMidlet.player).lastState = Mover.defaultState;
    }
    else if (GameState.isKeyPressed(intTable3[18]))
    {
      if (cursorX < LevelMap.mapWidth - intTable3[4] && !isBlockedAt(cursorX + intTable3[4], cursorY))
        cursorX += intTable3[4];
      if (cursorX >= LevelMap.mapWidth)
        cursorX = (LevelMap.mapWidth - intTable3[4]);
      moved = intTable3[4];
      ((Mover) GameMidlet.player).lastState = (byte) intTable3[2];
    }
    else if (GameState.isKeyPressed(intTable3[19]))
    {
      if (cursorY < LevelMap.mapHeight - intTable3[4] && !isBlockedAt(cursorX, cursorY + intTable3[4]))
        cursorY += intTable3[4];
      if (cursorY >= LevelMap.mapHeight)
        cursorY = (LevelMap.mapHeight - intTable3[4]);
      moved = intTable3[4];
    }
    if (GameState.pointerPressed)
    {
      // A tap becomes a cell by adding the camera offset and dividing by the cell size in pixels:
      // camera currentX 100, pointerX 60, tileSize 16 and stepSize 2 give 160/32 = column 5.
      int x = (Camera.getInstance().currentX + GameState.pointerX) / (LevelMap.tileSize * BaseScreen3.stepSize);
      int y = (Camera.getInstance().currentY + GameState.pointerY) / (LevelMap.tileSize * BaseScreen3.stepSize);
      // A second tap on the same cell triggers the right command.
      if ((x == cursorX) && (y == cursorY) && (secondaryItem != null))
        secondaryItem.activate();
      cursorX = x;
      cursorY = y;
      moved = intTable3[4];
      // Clearing pointerPressed consumes the tap, so it is handled once.
      GameState.pointerPressed = intTable3[2] != 0;
    }
    // After any move the player sprite marks the cursor at the cell plus intTable3[20], and a
    // carried object follows to the cell's origin; effects is re-sorted because its y may have
    // changed.
    if (moved != 0)
    {
      ((Sprite) GameMidlet.player).posX = cursorX * intTable3[10] + intTable3[20];
      ((Sprite) GameMidlet.player).posY = cursorY * intTable3[10] + intTable3[20];
      if ((placedIndex != intTable3[0]) && (objects.size() > 0))
      {
        Sprite object;
        (object = (SpriteObject) objects.elementAt(placedIndex)).posX = (cursorX * intTable3[10]);
        object.posY = (cursorY * intTable3[10]);
        LevelMap.sortByY(LevelMap.effects);
      }
    }
  }

  @Override
  public final void onKeyDown(int key)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    GameScreen.getInstance().openMenu(key, this);
    super.onKeyDown(key);
  }

  @Override
  public final void drawContent(Graphics graphics)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    GameState.mapView.drawBack(graphics);
    // Cell highlights are drawn only while editing and with no overlay open.
    if ((editing) && (GameState.overlay == null))
    {
      // Tile mode: the overlay is off and no object is being carried.
      if ((!overlayActive) && (placedIndex == intTable3[0]))
      {
        if (selectedIndex != intTable3[0])
        {
          int i = intTable3[2];
          while (true)
          {
            if (i >= LevelMap.tileFlags.length)
            {
              LevelMap.tileSet.drawFrame(selectedIndex, cursorX * intTable3[10] * BaseScreen3.stepSize, cursorY * intTable3[10] * BaseScreen3.stepSize, intTable3[2], intTable3[2], graphics);
              break;
            }
            // With highlightMode 0, solid tiles whose entity has a cost are outlined; with
            // highlightMode intTable3[4], floor tiles are. The selected frame is drawn at the
            // cursor after the loop so that it sits above the boxes.
            if (((highlightMode == 0) && (LevelMap.tiles[i] >= solidThreshold) && (LevelMap.tiles[i] < entities.length) && ((entities[LevelMap.tiles[i]].row != intTable3[0]) || (entities[LevelMap.tiles[i]].column != intTable3[0]))) || ((highlightMode == intTable3[4]) && (LevelMap.tiles[i] < solidThreshold)))
              drawRectTile(graphics, intTable3[1] + i % LevelMap.mapWidth * intTable3[10], intTable3[1] + i / LevelMap.mapWidth * intTable3[10], intTable3[2], intTable3[21]);
            i++;
          }
        }
      }
      else if (selectedIndex != intTable3[0])
      {
        SpriteFrame2 frame;
        // Object mode: a floor object outlines every free cell except the cursor's, while the wall
        // groups (priority intTable3[1] or intTable3[9]) outline floor cells directly below a
        // solid cell, the same rule canPlace checks.
        if (((frame = (SpriteFrame2) GameData.doList.elementAt(selectedIndex)).priority != intTable3[1]) && (frame.priority != intTable3[9]))
        {
          int i = intTable3[2];
          while (i < LevelMap.tileFlags.length)
          {
            if ((LevelMap.tileFlags[i] == intTable3[17]) && ((i % LevelMap.mapWidth != cursorX) || (i / LevelMap.mapWidth != cursorY)))
              drawRectTile(graphics, intTable3[1] + i % LevelMap.mapWidth * intTable3[10], intTable3[1] + i / LevelMap.mapWidth * intTable3[10], intTable3[2], intTable3[21]);
            i++;
          }
        }
        else
        {
          int i = intTable3[2];
          while (i < LevelMap.tiles.length)
          {
            if ((i >= LevelMap.mapWidth) && (LevelMap.tiles[i] < solidThreshold) && (LevelMap.tiles[i - LevelMap.mapWidth] >= solidThreshold))
              drawRectTile(graphics, intTable3[1] + i % LevelMap.mapWidth * intTable3[10], intTable3[1] + i / LevelMap.mapWidth * intTable3[10], intTable3[2], intTable3[21]);
            i++;
          }
        }
      }
      // The cursor box is drawn last among the highlights, in the second palette colour.
      drawRectTile(graphics, cursorX * intTable3[10], cursorY * intTable3[10], intTable3[4], intTable3[10]);
    }
    // The front layer is drawn after the highlights, so foreground tiles cover them.
    GameState.mapView.drawFront(graphics);
    if (editing)
    {
      // The icon of the frame being placed is drawn at the cursor, shifted by the frame's own
      // offset.
      if ((overlayActive) && (selectedIndex != intTable3[0]))
      {
        SpriteFrame2 frame = (SpriteFrame2) GameData.doList.elementAt(selectedIndex);
        GameData.drawIcon(graphics, frame.imageIndex, (cursorX * intTable3[10] + frame.offsetX) * BaseScreen3.stepSize, (cursorY * intTable3[10] + frame.offsetY) * BaseScreen3.stepSize, intTable3[2]);
      }
      if (GameState.overlay == null)
        graphics.drawImage(cursorImage, (cursorX * intTable3[10] + intTable3[20]) * BaseScreen3.stepSize, (cursorY * intTable3[10] + blinkOffset) * BaseScreen3.stepSize, intTable3[22]);
      // Shows the selected tile's text and cost above the cursor.
      if (highlightMode != intTable3[0])
        GameState.font.drawText(graphics, entities[selectedIndex].text + "(" + GameState.format(entities[selectedIndex].column, entities[selectedIndex].row, intTable3[4] != 0) + ")", (cursorX * intTable3[10] + intTable3[20]) * BaseScreen3.stepSize, (cursorY * intTable3[10] - intTable3[23]) * BaseScreen3.stepSize, intTable3[1]);
      // blinkOffset rises by intTable3[4] each frame and wraps past intTable3[12], which makes the
      // cursor image bob.
      blinkOffset += intTable3[4];
      if (blinkOffset > intTable3[12])
        blinkOffset = intTable3[2];
    }
    GameState.paintNotices(graphics);
    LevelMap.paintOverlays(graphics);
    HudRenderer.paint(graphics);
  }

  /**
   * Here the target's posX and posY are cell coordinates, compared with each object's cell, and
   * the spriteId must match as well.
   */
  public final void removeObject(SpriteObject target)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    SpriteObject found;
    int i = intTable3[2];
    while (true)
    {
      if (i >= objects.size())
      {
        found = null;
        break;
      }
      SpriteObject object;
      if ((((Sprite) (object = (SpriteObject) objects.elementAt(i))).posX / intTable3[10] == target.posX) && (object.posY / intTable3[10] == target.posY) && (object.spriteId == target.spriteId))
      {
        found = object;
        break;
      }
      i++;
    }
    // The match leaves effects first; clearFootprint runs while it is still in objects, so its own
    // cell is part of the tally, and then it is removed from objects.
    LevelMap.effects.removeElement(found);
    clearFootprint(found);
    objects.removeElement(found);
    GameState.refresh();
    GameState.stopWaiting();
  }

  @Override
  public final void show()
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    super.show();
    updateMenu();
  }

  static Position getSelectedCell(MapEditor editor)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    return editor.selectedCell;
  }

  /**
   * Marks the cells an object covers so that canPlace rejects them.
   */
  public final void paintFootprint(SpriteObject object)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    SpriteFrame2 frame = GameData.getDoById(object.spriteId);
    // The flag depends on the frame: alternateId gives intTable3[33], wallId gives intTable3[24],
    // sheetIndex intTable3[4] or intTable3[1] give intTable3[34] or intTable3[35], and anything
    // else keeps intTable3[25], the value setupLevel gives solid tiles.
    int flag = intTable3[25];
    if (frame.hitWidth == alternateId)
      flag = intTable3[33];
    else if (frame.hitWidth == wallId)
      flag = intTable3[24];
    else if (frame.sheetIndex == intTable3[4])
      flag = intTable3[34];
    else if (frame.sheetIndex == intTable3[1])
      flag = intTable3[35];
    int i = intTable3[2];
    while (i < frame.children.size())
    {
      Position offset = (Position) frame.children.elementAt(i);
      LevelMap.tileFlags[(object.posY / intTable3[10] + offset.col) * LevelMap.mapWidth + object.posX / intTable3[10] + offset.row] = (short) flag;
      i++;
    }
  }

  static void centerOnPlayerOf(MapEditor editor)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    editor.centerOnPlayer();
  }

  /**
   * Builds one ActionButton per entry of names, reading every array at the same index, so each
   * must be at least as long as names; a null types array passes intTable3[0] instead.
   */
  public final void setupMenus(byte mapMode, String label, String[] names, short[] ids, short[] progresses, String[] maxLevels, String[] descriptions, int[] types, short[] ratings)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    GameScreen2.getInstance();
    GameScreen2.copyUnit(GameMidlet.player);
    Vector vector = new Vector();
    int i = intTable3[2];
    while (i < names.length)
    {
      // LinkAction receives this row's progress and description along with mapMode.
      vector.addElement(new ActionButton(this, Strings.optionsText, new LinkAction(this, mapMode, progresses[i], descriptions[i]), i, names[i], ids[i], progresses[i], maxLevels[i], types == null ? intTable3[0] : types[i], descriptions[i], ratings[i]));
      i++;
    }
    if (vector.size() > 0)
    {
      TabScreen.getInstance().show();
      Console.active = intTable3[4] != 0;
      TabScreen console = TabScreen.getInstance();
      String[] titles = new String[intTable3[4]];
      titles[intTable3[2]] = label;
      Vector[] vectors = new Vector[intTable3[4]];
      vectors[intTable3[2]] = vector;
      console.setTabs(titles, vectors, null);
    }
  }

  @Override
  public final void onCommand(int action, int index)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    switch (action)
    {
      default:
        return;
      case 4:
        resetEditor();
        return;
      case 5:
        openLevelList();
        return;
      // Main menu: storage, map editing, visit and shop appear for the owner, with visit added
      // when more than intTable3[4] sprites of kind 0 are on the map; close appears for everyone.
      case 2:
      {
        Vector vector = new Vector();
        if (ownerId == GameMidlet.player.turnCount)
        {
          vector.addElement(new MenuItem(Strings.storageText, intTable3[4]));
          vector.addElement(new MenuItem(Strings.editMapText, intTable3[1]));
          int players = intTable3[2];
          int k = intTable3[2];
          while (k < LevelMap.sprites.size())
          {
            if (((Sprite) LevelMap.sprites.elementAt(k)).kind == 0)
              players++;
            k++;
          }
          if (players > intTable3[4])
            vector.addElement(new MenuItem(Strings.visitText, intTable3[8]));
          vector.addElement(new MenuItem(Strings.shopText, intTable3[9]));
        }
        vector.addElement(new MenuItem(Strings.closeMenuText, intTable3[12]));
        ScrollMenu2.getInstance().setItemsList(vector, intTable3[2]);
        return;
      }
      // Object menu placed above the cursor cell: x is centred by subtracting widthPx divided by
      // intTable3[1], y sits above by the menu's height, and both are shifted by the camera and
      // clamped at the left and top screen edges.
      case 3:
      {
        Vector vector;
        (vector = new Vector()).addElement(new MenuItem(Strings.moveText, intTable3[29]));
        vector.addElement(new MenuItem(Strings.flipText, intTable3[20]));
        vector.addElement(new MenuItem(Strings.deleteText, intTable3[30]));
        ScrollMenu2.getInstance().setItemsList(vector, intTable3[1]);
        ScrollMenu2 menu = ScrollMenu2.getInstance();
        int x = cursorX * intTable3[10] * BaseScreen3.stepSize - Camera.getInstance().currentX - ScrollMenu2.getInstance().widthPx / intTable3[1] + intTable3[20];
        int y = cursorY * intTable3[10] * BaseScreen3.stepSize - Camera.getInstance().currentY - ScrollMenu2.getInstance().heightPx - intTable3[20];
        menu.originX = x;
        menu.originY = y;
        if (menu.originX < 0)
          menu.originX = intTable3[2];
        if (menu.originY < 0)
          menu.originY = intTable3[2];
        return;
      }
      // 100 sends the dialog text through EventBus and stops waiting; 101 sends it through
      // Commands.
      case 100:
        EventBus.getInstance().sendInput(GameState.messageDialog.getText(), intTable3[2], intTable3[2]);
        GameState.stopWaiting();
        return;
      case 101:
        Commands.getInstance().sendText(GameState.messageDialog.getText(), (byte) intTable3[2]);
        break;
      case 53:
        Commands.getInstance().sendQuery(intTable3[2]);
        GameState.startWaiting();
        return;
      // 50 uploads LevelMap.tiles with flag intTable3[4] and waits; 51 discards the edits by
      // restoring backupTiles.
      case 50:
        EventBus.getInstance().sendTiles(LevelMap.tiles, intTable3[4]);
        GameState.startWaiting();
        return;
      case 51:
        LevelMap.tiles = backupTiles;
        backupTiles = null;
        GameState.refresh();
        return;
      case 8:
        ListMenu.getInstance();
        GameState.activeMenu = null;
        return;
      // Finishes tile editing. The selection is cleared, and the tiles are uploaded with flag
      // intTable3[2] if any cell differs from backupTiles, which openLevelList must have filled;
      // the player then returns to the spawn with editing off.
      case 1:
      {
        selectedIndex = intTable3[0];
        highlightMode = intTable3[0];
        lastX = intTable3[0];
        lastY = intTable3[0];
        int changed = intTable3[2];
        for (int k = intTable3[2]; k < backupTiles.length; k++)
          if (backupTiles[k] != LevelMap.tiles[k])
          {
            changed = intTable3[4];
            break;
          }
        if (changed != 0)
        {
          EventBus.getInstance().sendTiles(LevelMap.tiles, intTable3[2]);
          GameState.startWaiting();
        }
        moveToSpawn();
        editing = intTable3[2] != 0;
        updateMenu();
        super.tertiaryItem = null;
        return;
      }
      // Paints selectedIndex into the cursor cell.
      case 0:
      {
        if (selectedIndex == intTable3[0])
          return;
        int cell = cursorY * LevelMap.mapWidth + cursorX;
        if ((entities[LevelMap.tiles[cell]].row == intTable3[0]) && (entities[LevelMap.tiles[cell]].column == intTable3[0]))
        {
          GameState.showAlert(Strings.cannotPlaceText);
          return;
        }
        // Floor and solid tiles can't replace each other: with solidThreshold 20, tile 5 can't go
        // on a cell holding 25, and tile 25 can't go on a cell holding 5.
        if (((selectedIndex < solidThreshold) && (LevelMap.tiles[cell] >= solidThreshold)) || ((selectedIndex >= solidThreshold) && (LevelMap.tiles[cell] < solidThreshold)))
        {
          GameState.showAlert(Strings.cannotPlaceText);
          return;
        }
        // The cell is remembered so that picking another tile in onSelect returns the cursor here.
        lastX = cursorX;
        lastY = cursorY;
        LevelMap.tiles[(cursorY * LevelMap.mapWidth + cursorX)] = ((short) selectedIndex);
        return;
      }
    }
  }

  private void updateMenu()
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    // The owner gets continueButton relabelled with optionsText; the button belongs to
    // GameScreen2, so the new label also appears wherever that screen uses it.
    if (ownerId == GameMidlet.player.turnCount)
    {
      secondaryItem = GameScreen2.getInstance().continueButton;
      ((MenuItem) secondaryItem).label = Strings.optionsText;
      super.primaryItem = defaultMenu;
      return;
    }
    // Others get the default menu, and the continue button too when inputMode is 0.
    super.primaryItem = defaultMenu;
    if (GameState.inputMode == 0)
      secondaryItem = GameScreen2.getInstance().continueButton;
  }

  /**
   * Lists one entry per category, the label text before the first colon, under the same priority
   * filter as showMatches; each entry keeps the doList index of the first frame in its category.
   */
  private void openItemList()
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    Vector vector = new Vector();
    int i = intTable3[2];
    while (i < GameData.doList.size())
    {
      SpriteFrame2 frame;
      int separator;
      if (((frame = (SpriteFrame2) GameData.doList.elementAt(i)).priority != 0) && (((mode3 != intTable3[9]) && ((frame.priority == intTable3[4]) || (frame.priority == intTable3[1]))) || (mode3 == intTable3[9])) && ((separator = frame.label.indexOf(":")) != intTable3[0]))
      {
        // Scans the entries built so far; a category already present is not added again.
        int exists = intTable3[2];
        String category = frame.label.substring(intTable3[2], separator);
        int k = intTable3[2];
        while (k < vector.size())
        {
          if (((MenuItem) vector.elementAt(k)).label.equals(category))
            exists = intTable3[4];
          k++;
        }
        if ((exists == 0) || (vector.size() == 0))
          vector.addElement(new MenuItem(category, intTable3[15], i));
      }
      i++;
    }
    ScrollMenu2.getInstance().setItemsList(vector, intTable3[1]);
  }

  static void setCursorX(MapEditor editor, int x)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    editor.cursorX = x;
  }

  // Unpacks four chars of the decoded string into each int.
  private static void initConstants()
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    String s1 = encodedData;
    // Dividing the length by 4 rounds down, so leftover chars that don't fill a group are ignored.
    // Example: chars 0x01, 0x02, 0x03, 0x04 give 0x01020304; chars wider than 8 bits overlap their
    // neighbours through the OR.
    int count = s1.length() / 4;
    intTable3 = new int[count];
    int i = 0;
    while (i < count)
    {
      intTable3[i] = (s1.charAt(i * 4) << 24 | s1.charAt(i * 4 + 1) << 16 | s1.charAt(i * 4 + 2) << 8 | s1.charAt(i * 4 + 3));
      i++;
    }
  }

  static void openItemListOf(MapEditor editor)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    editor.openItemList();
  }

  /**
   * Enter opens GameScreen2's settings.
   */
  @Override
  public final void onEnter()
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    GameScreen2.getInstance().openSettings();
  }

  /**
   * Stores the tile entries, opens the tile list and ends the wait that onSelect's editing branch
   * started.
   */
  public final void setEntities(Cell[] cells)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    this.entities = cells;
    openLevelList();
    GameState.stopWaiting();
  }

  // Decodes an encrypted string; the last two bytes hold a checksum of the result.
  private static String decodeBytes(byte[] bs)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    // The two trailing bytes are kept out of the text and used as the checksum below.
    int length = bs.length - 2;
    byte[] decoded = new byte[length];
    byte[] key = new byte[]{};
    int i = 0;
    while (i < length)
    {
      // Each byte is XORed with i*13 and one key byte, then a second key byte is subtracted, all
      // modulo 256.
      decoded[i] = (byte) (((bs[i] & 0xff) ^ (i * 13 & 0xff) ^ (key[(i * 7 + 3 & 0xf)] & 0xff)) - (key[(i & 0xf)] & 0xff) & 0xff);
      i++;
    }
    int checksum = 0;
    int k = 0;
    while (k < length)
    {
      // Rolling checksum: multiply by 31, add the byte, keep 16 bits. Decoded bytes 1 and 2 give
      // 1*31+2 = 33, which must match trailing bytes 0x00 and 0x21.
      checksum = checksum * 31 + (decoded[k] & 0xff) & 0xffff;
      k++;
    }
    // A checksum mismatch returns the empty string, and so does a failed UTF-8 conversion.
    if (checksum != (((bs[length] & 0xff) << 8) | (bs[(length + 1)] & 0xff)))
      return "";
    try
    {
      return new String(decoded, 0, length, "UTF-8");
    }
    catch (Exception localException)
    {
    }
    return "";
  }

  static void setLastY(MapEditor editor, int lastY)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    editor.lastY = lastY;
  }

  private boolean canPlace(SpriteFrame2 frame)
  {
    if (debugFlag != debugFlag) {
      int ignored = debugFlag;
    }
    // Wall groups: an object with the same id in the cursor cell blocks placement, but the object
    // being moved, at placedIndex, is skipped.
    if ((frame.priority == intTable3[1]) || (frame.priority == intTable3[9]))
    {
      String alert = "";
      int i = intTable3[2];
      while (i < objects.size())
      {
        SpriteObject object = (SpriteObject) objects.elementAt(i);
        if ((i != placedIndex) && (object.spriteId == frame.hitWidth) && (cursorX == object.posX / intTable3[10]) && (cursorY == object.posY / intTable3[10]))
        {
          alert = Strings.occupiedText;
          break;
        }
        i++;
      }
      if (!alert.equals(""))
      {
        GameState.showAlert(alert);
        return intTable3[4] != 0;
      }
      if ((frame.priority == intTable3[1]) || (frame.priority == intTable3[9]))
      {
        // A wall group also needs a solid tile in the cell above and a floor tile in the cursor
        // cell.
        int above = (cursorY - intTable3[4]) * LevelMap.mapWidth + cursorX;
        if ((LevelMap.tiles[above] < solidThreshold) || (LevelMap.tiles[cursorY * LevelMap.mapWidth + cursorX] >= solidThreshold))
        {
          GameState.showAlert(Strings.needWallText);
          return intTable3[4] != 0;
        }
      }
    }
    else
    {
      // A floor object needs the free flag intTable3[17] on the cursor cell and on each offset
      // cell; cells painted by paintFootprint fail this test.
      if (LevelMap.tileFlags[cursorY * LevelMap.mapWidth + cursorX] != intTable3[17])
      {
        GameState.showAlert(Strings.cannotPlaceText);
        return intTable3[4] != 0;
      }
      int i = intTable3[2];
      while (i < frame.children.size())
      {
        Position offset = (Position) frame.children.elementAt(i);
        if (LevelMap.tileFlags[(cursorY + offset.col) * LevelMap.mapWidth + cursorX + offset.row] != intTable3[17])
        {
          GameState.showAlert(Strings.cannotPlaceText);
          return intTable3[4] != 0;
        }
        i++;
      }
    }
    // Every rejection path returns intTable3[4] != 0 and passing returns intTable3[2] != 0;
    // confirmPlace goes ahead when the negation of this result holds.
    return intTable3[2] != 0;
  }
}
