/*
 * Runs a scrolling list screen drawn over a parent screen, showing either a Vector of TextItemData
 * rows (viewMode 0) or fixed labels from StringTable.itemLabels. show() calls enter() to load the
 * icon, pick the title and view mode, lay out the list and size the grid cursor; it then calls
 * onShow() to build the soft keys and finally the base show(). Each frame, update() scrolls the
 * selected label sideways when it is too wide and picks the soft keys, and paint() draws either
 * the list or a player summary panel. handleInput() toggles between list and summary, and
 * onCommand() acts on the chosen row by opening an edit form or sending data through the network
 * senders. Every layout constant comes from the static numbers table, which the static initializer
 * fills before any instance exists.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class ItemListScreen extends BaseScreen
{
   /**
    * Screen underneath this one, set by show(); it is updated and painted first, and it is shown
    * again when command 0 arrives.
    */
   private BaseScreen parentScreen;
   /**
    * 0 means rows come from items; any other value draws the fixed StringTable.itemLabels rows
    * instead.
    */
   private int viewMode;
   /**
    * Row data, cast to TextItemData wherever it is read; replaced through setItems().
    */
   private Vector items;
   /**
    * Loaded lazily in enter() and cleared on command 0, so the next entry reloads it from the
    * archive.
    */
   private Image iconImage;
   private int itemHeight2;
   /**
    * Horizontal shift applied only to the selected row's label; it goes negative as the text
    * scrolls left.
    */
   private int scrollOffset2;
   /**
    * 0 shows the list; numbers[2] shows the summary panel; updateMenuState() flips between them.
    */
   private int menuMode;
   /**
    * Y of the TextPicker header, read in enter() after the picker's position is final.
    */
   private int listTop;
   /**
    * Height of the list area, used as the clip height and for cursor sizing.
    */
   private int listBottom;
   private int listWidth;
   private int listX;
   /**
    * Signed per-frame change of scrollOffset2; update() flips it at each end of the scroll.
    */
   private int scrollStep;

   /**
    * Sets width, height and left edge either from the full screen size (BoardScreen.listening) or
    * from the LoginScreen box, then centres the list on GameState.centerX.
    */
   private void layoutList()
   {
       if (dummyFlag != dummyFlag) { int unusedFlag = dummyFlag; }
       if (BoardScreen.listening)
	   {
	       listWidth = GameState.screenWidth + numbers[13];
	       listBottom = GameState.screenHeight - numbers[1] - headerHeight +
		   (BaseScreen3.touchZone << numbers[2]);
	   }
       else
	   {
	       listWidth = LoginScreen.getInstance().boxWidth;

	       listBottom = LoginScreen.getInstance().boxHeight;
	   }

       // Row height is copied from the inherited itemHeight so that later changes to it take
       // effect only on the next layout.
       itemHeight2 = itemHeight;

       listX = GameState.centerX - listWidth / numbers[3];
   }

    /**
     * Packs every four chars of numbersData big-endian into one int. For example, chars 0, 0, 1,
     * 44 give 256 + 44 = 300. Chars past the last full group of four are ignored, and each char
     * should fit in 8 bits, because higher bits would overlap the next shift.
     */
    private static void initNumbers()
    {
        if (dummyFlag != dummyFlag) { int unusedFlag = dummyFlag; }
        String data = numbersData;
        int count = data.length() / 4;
        numbers = new int[count];
        for (int i = 0; i < count; ++i)
        {
            numbers[i] = (data.charAt(i * 4    ) << 24) | (data.charAt(i * 4 + 1) << 16)
                       | (data.charAt(i * 4 + 2) << 8)  |  data.charAt(i * 4 + 3);
        }
    }

    /**
     * Table of layout and protocol constants read throughout the class; filled once in the static
     * initializer.
     */
    private static int[] numbers;
    
    private static String numbersData;

    /**
     * Reads numbers, so it relies on the static initializer having already run, which
     * getInstance() guarantees.
     */
    public ItemListScreen()
    {
        this.viewMode = numbers[0];
        this.menuMode = numbers[0];
        new Position(numbers[0], numbers[2]);
        this.scrollOffset2 = numbers[0];
        this.scrollStep = numbers[5];
    }

    /**
     * Keeps the parent animating, then advances the marquee for the selected label and picks the
     * soft keys for the current mode.
     */
    @Override
    public final void update()
    {   
        if (dummyFlag != dummyFlag) { int unusedFlag = dummyFlag; }
        if ( parentScreen != null )
        {
            parentScreen.update();
        }

        // The width is measured on the selected row only (mode is the inherited selection index),
        // because only that row scrolls.
        int textWidth = 0;
        if ( viewMode == 0 )
        {
            TextItemData item = (TextItemData) items.elementAt( mode );
            textWidth = GameState.font.measureWidth( item.label );
        }
        else
        {
            textWidth = GameState.font.measureWidth( StringTable.itemLabels[mode] );
        }

        // The label scrolls only when it is wider than the list minus a margin; otherwise its
        // offset snaps back to the table's base value.
        if ( textWidth > listWidth - numbers[17] )
        {
            scrollOffset2 = scrollOffset2 + scrollStep;

            // When the offset passes the point where the text's right end lines up with the
            // visible edge, the step switches to numbers[2]. Once the offset rises above 0 it
            // switches back to numbers[5], so the label bounces between its two ends.
            if (scrollOffset2 <= -(textWidth - (listWidth - numbers[18])))
            {
                scrollStep = numbers[2];
            }

            if (scrollOffset2 > 0)
            {
                scrollStep = numbers[5];
            }

        } else {
            scrollOffset2 = numbers[0];
        } 

        // In list mode the back key is offered, except on level numbers[1], which offers only the
        // secondary key. In summary mode both keys are removed.
        if ( menuMode == 0 )
        {
        if ( LevelMap.levelIndex != numbers[1] )
        {
            primaryItem = backCommand;
            secondaryItem = null;
        }        
        else
        {
            primaryItem = null;
        secondaryItem = secondaryCommand;                
        }
    }
        else
        {
            primaryItem = null;
            secondaryItem = null;
        }
    }

    /**
     * Draws the background, then either the board title or the parent's content. The list pane,
     * the base soft keys and the frame are drawn only while ListMenu is not the active menu.
     */
    @Override
    public final void paint(Graphics g)
    {
        if (dummyFlag != dummyFlag) { int unusedFlag = dummyFlag; }
        GameState.drawBackground(g);
           
        if ( BoardScreen.listening )
        {
            GameState.boardRenderer.drawTiledBackground(g);
            GameState.boardRenderer.drawTitle(g, StringTable.titleText.toUpperCase(),
                GameMidlet.player.stats[numbers[0]] + StringTable.defaultName,
                GameMidlet.player.stats[numbers[3]] + StringTable.valueLabel);
        } 
        else if ( parentScreen != null )
        {
            parentScreen.drawContent(g);
        }

        if ((ListMenu.instance == null) || (GameState.activeMenu != ListMenu.instance))
        {

        // Without the board, the TextPicker header is painted and the origin is moved below it,
        // and the clip height leaves out the header border and touch margins.
        if (!BoardScreen.listening)
        {
        TextPicker.getInstance().paint(g);
        g.translate(numbers[0], this.listTop + TextPicker.borderColor + BaseScreen3.touchZone);
            g.setClip(listX + numbers[10], numbers[0], listWidth - numbers[8],
                      TextPicker.getInstance().height - TextPicker.borderColor - 
                      numbers[3] * BaseScreen3.touchZone);                 
        }    
        else
        {
        g.translate(numbers[0], this.listTop);
            g.setClip(listX + numbers[10], numbers[0], listWidth - numbers[8],
                  this.listBottom);
        }

        // In summary mode, rows areaHeight tall show the name, the level (unless randomOn), the
        // stat value, and the status text (only when randomOn). Each text is centred at
        // areaHeight/numbers[3] plus k rows.
        if (menuMode == numbers[2])
        {
        int areaHeight = (listBottom - TextPicker.borderColor + (BaseScreen3.touchZone << numbers[2])) / numbers[11];
        int xPos0 = listX + listWidth / numbers[3];

        GameState.font.drawText(g, StringTable.dtdDeclaration +((Mover)GameMidlet.player).label, xPos0,
            areaHeight / numbers[3], numbers[3]);

        if (!MapScreen.randomOn)
        {
            GameState.font.drawText( g, StringTable.versionLabel + ": " + GameMidlet.player.level, xPos0,
                areaHeight / numbers[3] + areaHeight, numbers[3]);
        }

        GameState.font.drawText( g, GameMidlet.player.stats[numbers[3]] +
            StringTable.valueLabel, xPos0, areaHeight / numbers[3]
                + (areaHeight << numbers[2]), numbers[3]);

        if (MapScreen.randomOn)
        {
            GameState.font.drawText( g, GameScreen2.getStatusText(),
                xPos0, areaHeight / numbers[3] + areaHeight * numbers[12],
                    numbers[3]);
        }
        }
        else
        {
        // Moves the drawing up by the cursor's scroll position so the rows under the viewport
        // appear; row y values stay unscrolled.
        g.translate(numbers[0], -GridCursor.snapX);


        if ( viewMode == 0 )
        {
        drawFileItems(g);
        }
        else
        {
            drawMenuItems(g);
        }
        }

        // The base soft keys are hidden only while a tutorial exists and a scene is active.
        if (GameState.tutorial == null || !MapScreen.sceneActive)
        {
        super.paint(g);
        }
        
        GameState.drawFrame(g);
        }
    }

    /**
     * Draws the fixed rows numbers[0] up to numbers[3] from itemLabels. The selected row gets a
     * highlight unless cursorHidden, and only its label is shifted by scrollOffset2. Text y is the
     * row centre minus half of BaseScreen3.heldKey.
     */
    private void drawMenuItems(Graphics g)
    {
        if (dummyFlag != dummyFlag) { int unusedFlag = dummyFlag; }
        for (int i = numbers[0]; i < numbers[3]; i++)
        {    
        if (!cursorHidden && i == mode) 
        {                      
            
    GameState.boardRenderer.fillHighlight(g, listX + numbers[12] * BaseScreen3.stepSize, i * itemHeight2 + numbers[10],
    listWidth - numbers[11] *
       BaseScreen3.stepSize, itemHeight2);
        }
        GameState.font.drawText(g, StringTable.itemLabels[i], listX + numbers[8] +
                (mode == i ? scrollOffset2 : numbers[0]),
                (i * itemHeight2) + numbers[10] + itemHeight2 / numbers[3] - 
                    (BaseScreen3.heldKey / numbers[3]), numbers[0]);
        }
    }

    /**
     * Tells the grid cursor how many rows exist and their total height, for example 5 rows at 20
     * px give 100. Level numbers[1] uses a fixed count and height to match the fixed rows that
     * enter() selects there. It does nothing while items is null.
     */
    private void resizeList()
    {
        if (dummyFlag != dummyFlag) { int unusedFlag = dummyFlag; }
        if (this.items != null)
        {
        items.size();
        int totalHeight = this.items.size() * this.itemHeight2;
        int itemCount = this.items.size();

            if (LevelMap.levelIndex == numbers[1])
            {
                totalHeight = this.itemHeight2 << numbers[2];
                itemCount = numbers[3];
            }

            // The viewport starts below the header border and touch zone unless the board layout
            // is active, and its height is reduced by the same margins.
            GameState.gridCursor.setup(listX, listTop + (!BoardScreen.listening ? 
                                                     (TextPicker.borderColor + BaseScreen3.touchZone) :
                                                     numbers[0]), listWidth, itemHeight2,
                                   listWidth, totalHeight, listWidth, listBottom -
                                   (TextPicker.borderColor + (numbers[3] * BaseScreen3.touchZone)) - 
                                   BaseScreen3.touchZone, itemCount);
        }
    }

    /**
     * Works in two passes: first the highlight and icon of each row, then each label clipped to
     * the column right of the icon. This keeps a scrolled label from covering the icons. It needs
     * iconImage, which enter() loads.
     */
    private void drawFileItems(Graphics g)
    {
        if (dummyFlag != dummyFlag) { int unusedFlag = dummyFlag; }
        // iconX is the width of the icon column; the icon is drawn at half of it, and the text
        // starts at its right edge.
        int iconX = numbers[14] + iconImage.getWidth();
        int iconCount = items.size();       
        for (int i = numbers[0]; i < iconCount; ++i)
        {            
            if (i == mode && !cursorHidden)
    {
        if (BoardScreen.listening)
        {

        g.setColor(numbers[15]);
        g.fillRect(listX, i * itemHeight2, listWidth - 
                numbers[12] * BaseScreen3.stepSize, itemHeight2);
        }
        else
        {            
        GameState.boardRenderer.fillHighlight(g, listX + numbers[11], i * itemHeight2,
            listWidth - numbers[11] * BaseScreen3.stepSize, itemHeight2);
        }
        }
    g.drawImage(iconImage, listX + iconX / numbers[3],  i * itemHeight2 +
        itemHeight2 / numbers[3], numbers[12]);
        }

        for (int i = numbers[0]; i < iconCount; ++i)
        {   
        TextItemData item = (TextItemData) items.elementAt(i);
    
    // The clip's y is GridCursor.snapX to match the upward translation in paint(), so the clip
    // follows the scrolled rows.
    g.setClip(listX + iconX - numbers[12], GridCursor.snapX, listWidth - 
          iconX - numbers[3], listBottom - (!BoardScreen.listening ? 
          (TextPicker.borderColor + numbers[3] * BaseScreen3.touchZone) : numbers[0]));
    GameState.font.drawText(g, item.label, listX + iconX, i * itemHeight2 + itemHeight2 /
        numbers[3] - (BaseScreen3.heldKey / numbers[3]), numbers[0]);
        }
    }

    /**
     * Loads the icon once, then chooses the title and view mode for the current level. On level
     * numbers[1] it also sends an int and a byte and commits.
     */
    public final void enter()
    {
        if (dummyFlag != dummyFlag) { int unusedFlag = dummyFlag; }
        if (iconImage == null)
        {
        // The archive is opened only for the single lookup and released straight away.
        ImageArchive.open( StringTable.archiveName );
        iconImage = ImageArchive.getImage( iconResource );
        ImageArchive.release();   
        }

    String title;

        if (LevelMap.levelIndex == numbers[1])
        {
        viewMode = numbers[2];       
            title = StringTable.menuLabels[numbers[2]];
            NetworkSender.getInstance().sendIntAndByte(numbers[0], numbers[0]);
            GameState.commitChanges();
        }
        else
        {
        title = StringTable.menuLabels[numbers[0]];
           viewMode = numbers[0];
        }

    // Layout must come before TextPicker.init, which takes listWidth and listBottom. listTop is
    // read only after the board layout may have moved the picker. resizeList() runs last because
    // it uses listTop.
    layoutList();

    TextPicker.getInstance().init(title, this.listWidth, this.listBottom,
            numbers[3]);

    if (BoardScreen.listening)
        {
        TextPicker.getInstance().y = numbers[1] + headerHeight + numbers[2];
        }

    this.listTop = TextPicker.getInstance().y;

    resizeList();
    }

    /**
     * Command 0 returns to the parent. Commands 1 and 2 act on the selected row, and command 100
     * sends the number typed in the message dialog.
     */
    @Override
    public final void onCommand(int key, int direction)
    {
        if (dummyFlag != dummyFlag) { int unusedFlag = dummyFlag; }
        switch (key)
        {
          case 0:
              // Clears cursor wrap-around before leaving, and drops the icon so that the next
              // enter() reloads it.
              GameState.gridCursor.wrapAround = numbers[0] != 0;
            parentScreen.show();
            iconImage = null;
            break;
          case 1:
              case 2:
                  // In fixed-label mode a selection opens the message dialog instead of acting on
                  // a row.
                  if (viewMode != 0)
                  {
                      GameState.messageDialog.show(StringTable.soapActionHeader, numbers[4], numbers[2]);
                  }
                  else
                  {
                      TextItemData optionItem;
                      // A hint containing prefixMarker opens a two-field form. Its title is the
                      // item label. Its submit item wraps a LabeledFieldsCommand holding this
                      // screen, the formatted hint and both editors.
                      if ((optionItem = (TextItemData) items.elementAt(mode)).hint.indexOf(prefixMarker) != numbers[5])
                      {
                          String labelText = optionItem.hint;
                          // key2 is the hint up to and including the marker, extended by
                          // numbers[6] chars, and it is passed with "" to font.format.
                          String key2 = optionItem.hint.substring(numbers[0],
                               optionItem.hint.indexOf(prefixMarker) + numbers[6]);
                          String desc = GameState.font.format(labelText, key2, "");
                          String titleLabel = optionItem.label;
                          TextEditor[] editFields = new TextEditor[numbers[3]];
                          editFields[numbers[0]] = new TextEditor();
                          editFields[numbers[2]] = new TextEditor();
                          editFields[numbers[0]].setInputMode(numbers[0]);
                          editFields[numbers[2]].setInputMode(numbers[2]);
                          ListMenu.getInstance().setup(editFields,
                                   titleLabel, StringTable.primaryTable,
                                   new MenuItem(StringTable.httpMethodPost,
                                   new LabeledFieldsCommand(this, desc, editFields)));
                          GameState.activeMenu = ListMenu.getInstance();
                      }
                      else
                          if (optionItem.hint.indexOf(keySuffix) == numbers[5])
                          {
                              GameState.commitChanges();
                              Commands cmds = Commands.getInstance();
                              String value = optionItem.description;   
                              cmds.open((byte)numbers[7]);
                              cmds.writeString(value);
                              cmds.finish();
                          }
                          else
                          {
                              // Otherwise the hint is cut just past keySuffix, formatted, and sent
                              // through NetworkSender2 under code numbers[9], with the commit
                              // after the send.
                              String sub2 = optionItem.hint.substring(numbers[0],
                                   optionItem.hint.indexOf(keySuffix) + numbers[8]);
                              String desc = GameState.font.format(optionItem.hint,
                                                                  sub2, "");

                              NetworkSender2 sender2 = NetworkSender2.getInstance();
                              sender2.open((byte)numbers[9]);
                              sender2.writeString(desc);
                              sender2.finish();
                              GameState.commitChanges();
                          }
                  }   
              break;
              case 100:
              try
                  {
                // An empty dialog sends nothing. The parsed value goes out with a byte chosen by
                // whether row 0 is selected. A parse failure or any other exception is swallowed,
                // so nothing is sent.
                if (GameState.messageDialog.getText().equals(""))
                {
                return;
                }

                int getItemValue = Integer.parseInt(GameState.messageDialog.getText());
            NetworkSender.getInstance().sendIntAndByte(getItemValue, mode == 0 ? 
                                   numbers[2] : numbers[0]);
            GameState.commitChanges();
                }
                catch (Exception ex)
                {
                }
                default:
                    break;
        }
    }

    /**
     * initStrings() must run first because initNumbers() parses numbersData, which it sets.
     */
    static
    {
        initStrings();
        initNumbers();
    }

    /**
     * Creates the single shared instance on first call; later calls return the same object.
     */
    public static ItemListScreen getInstance()
    {
        if (dummyFlag != dummyFlag) { int unusedFlag = dummyFlag; }
        if (instance == null)
        {
            instance = new ItemListScreen();
        }

        return instance;
    }
    
    private static ItemListScreen instance;

    /**
     * Choosing the already-selected row again with flag set triggers the secondary soft key if
     * present, else the primary, before the base class handles the selection.
     */
    @Override
    public final void setMode(int mode, boolean flag)
    {
        if (dummyFlag != dummyFlag) { int unusedFlag = dummyFlag; }
        if(flag && this.mode == mode)
        {
            if(secondaryItem != null)
            {
                secondaryItem.activate();
            }
            else if(primaryItem != null)
            {
                primaryItem.activate();
            }
        }
        super.setMode(mode, flag);
    }
    
    private static int dummyFlag;
    
    @Override
    public final void onKeyDown(int i)
    {
        if (dummyFlag != dummyFlag) { int unusedFlag = dummyFlag; }
    }
    
    /**
     * Rebuilt on each onShow(); update() may later detach them from the soft-key slots without
     * discarding them.
     */
    private MenuItem backCommand;
    private MenuItem secondaryCommand;
    MenuItem exitCommand;
    
    /**
     * Builds fresh back, secondary and exit items and puts them in the primary, secondary and
     * tertiary slots. update() may clear the first two on the next frame.
     */
    @Override
    public final void onShow()
    {
        if (dummyFlag != dummyFlag) { int unusedFlag = dummyFlag; }
        backCommand = new MenuItem(StringTable.menuLabels[numbers[0]], numbers[2]);
        primaryItem = backCommand;
        secondaryCommand = new MenuItem(StringTable.errorMessage, numbers[3]);
        secondaryItem = secondaryCommand;
        exitCommand = new MenuItem(StringTable.exitLabel, numbers[0]);
        super.tertiaryItem = exitCommand;
    }

    /**
     * Toggles between the list and the summary panel. Entering the summary drops the primary key
     * and uses menuLabels[numbers[3]]. Leaving it picks the title from viewMode. The header is
     * then given the new title and mode.
     */
    private void updateMenuState()
    {
        if (dummyFlag != dummyFlag) { int unusedFlag = dummyFlag; }
        String title = null;
        if (menuMode == 0)
        {
            menuMode = numbers[2];

            primaryItem = null;
            title = StringTable.menuLabels[numbers[3]];
        }
        else
        {
            if (viewMode == numbers[2])
            {
                title = StringTable.menuLabels[numbers[2]];
            }
            else
            {
                title = StringTable.menuLabels[numbers[0]];
            }
            menuMode = numbers[0];
        }
    
        TextPicker.getInstance().setItem(title, menuMode);
    }


    /**
     * Mode toggles happen only outside the board layout, either by one of two keys or by a pending
     * pointer hit on the header strip.
     */
    @Override
    public final void handleInput()
    {
        if (dummyFlag != dummyFlag) { int unusedFlag = dummyFlag; }
        super.handleInput();

        if (!BoardScreen.listening )
        {
        if (GameState.pressedKeys[numbers[16]] ||
            GameState.pressedKeys[numbers[11]] )
        {
        updateMenuState();
        }
        if (GameState.refreshPending )
        {
        if (GameState.hitTest(numbers[0], TextPicker.getInstance().y,
                  GameState.screenWidth, TextPicker.borderColor))
        {
            // The pending flag is cleared before toggling so that one tap toggles only once.
            GameState.refreshPending = numbers[0] != 0;
            updateMenuState();                
        }
        }
        }
    }

    /**
     * Each string is decoded through decodeString(); a failed checksum leaves it "".
     */
    private static void initStrings()
    {
        if (dummyFlag != dummyFlag) { int unusedFlag = dummyFlag; }
        byte[] iconResourceData = { };
        iconResource = decodeString(iconResourceData);
        
        byte[] prefixData = { };
        prefixMarker = decodeString(prefixData);
        
        byte[] keySuffixData = { (byte)0xa9, (byte)0x13, (byte)0x4b, (byte)0x5b, (byte)0xb6, (byte)0x00,
            (byte)0x7f, (byte)0x34, (byte)0x83, (byte)0xf7, (byte)0xa0, (byte)0xc0 };
        keySuffix = decodeString(keySuffixData);

        byte[] numbersData2 = { };
        numbersData = decodeString(numbersData2);
    }
    
    private static String  iconResource;
    /**
     * Searched for in item hints by onCommand() to choose between the form and the two send paths.
     */
    private static String  prefixMarker;
    private static String  keySuffix;

    /**
     * Lays out first so that resizeList() sizes the cursor with the current width and height, then
     * resets the marquee so the new selection starts unscrolled.
     */
    public final void setItems(Vector _items)
    {
        if (dummyFlag != dummyFlag) { int unusedFlag = dummyFlag; }
        layoutList();
        
        items = _items;
        resizeList();
        scrollOffset2 = numbers[0];
    }
    
    // Decodes an obfuscated string; yields "" when the trailing checksum does not match.
    private static String decodeString(byte[] data)
    {
        if (dummyFlag != dummyFlag) { int unusedFlag = dummyFlag; }
        // The last two bytes hold a checksum, so the payload is the length minus 2.
        int len = data.length - 2;
        byte[] encryptedData = new byte[len];
        byte[] key = { };
        for (int i = 0; i < len; ++i)
        {
            // Each byte is unmasked by XOR with a key byte at (i*7+3)&0xF mixed with (i*13)&0xFF,
            // then reduced by key[i&0xF] modulo 256.
            int k = key[(i * 7 + 3) & 0xF] & 0xFF;
            k ^= (i * 13) & 0xFF;
            k = (data[i] & 0xFF) ^ k;
            k = (k - (key[i & 0xF] & 0xFF)) & 0xFF;
            encryptedData[i] = (byte) k;
        }
        // The checksum is cs = cs*31 + b modulo 65536, for example bytes 1, 2 give 1*31 + 2 = 33.
        // It is compared with the big-endian 16-bit trailer.
        int cs = 0;
        for (int i = 0; i < len; ++i)
        {
            int b = encryptedData[i] & 0xFF;
            cs = (cs * 31 + b) & 0xFFFF;
        }
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (cs != expected) return "";
        try
        {
            // The payload is read as UTF-8; an unsupported encoding also yields "".
            return new String(encryptedData, 0, len, "UTF-8");
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * enter() runs first to load the icon, lay out the list and size the cursor. Then the list
     * mode, the selection and the parent are reset, the soft keys are built, and the base class
     * shows the screen.
     */
    public final void show(BaseScreen parentScreen)
    {
        if (dummyFlag != dummyFlag) { int unusedFlag = dummyFlag; }
        enter();

        this.menuMode = numbers[0];
        this.mode = numbers[0];
        this.parentScreen = parentScreen;

        onShow();
    
        super.show();
    }
}
