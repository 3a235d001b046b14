/*
 * Routes messages, choice lists and numeric state codes to alerts, menus and follow-up sends on
 * the game's screen and network singletons. Class loading decodes text fields and the
 * packedNumbers table first, and every other method compares against that table. onState
 * dispatches on the incoming code, reads the code stored by the previous call in
 * GameMidlet.lastCode, and stores the new one at the end. showChoices and handleResponse first
 * offer their input to other handlers and build their own display only when none accepts it. The
 * static waiting flag is written by both showOptions and onState.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import main.GameMidlet;

/**
 * Message handler for system messages and dialogs
 * Shows messages and choice menus and reacts to state codes
 */
public final class MessageHandler
{
    // === MESSAGE WAITING ===
    public static boolean waiting;

    // === TEXT CONSTANTS ===
    // Source text for the packed numbers
    private static String packedText;

    // Log message prefix
    private static String logPrefix;

    private static String logSeparator;

    // === OBFUSCATED STATIC CONFIG ===
    private static int[] packedNumbers;

    private static int opaqueFlag;

    /**
     * initText must run before initNumbers, because initNumbers parses the packedText that
     * initText assigns, and every method reading packedNumbers depends on both having run.
     */
    static
    {
        initText();
        initNumbers();
    }

    // === CONSTRUCTOR / INITIALIZATION ===

    /**
     * Initialize obfuscated text strings
     * Called once during static initialization
     */
    private static void initText()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }

        byte[] data = {};
        logPrefix = decodeText(data);

        data = new byte[]{(byte) 6, (byte) 154, (byte) 67, (byte) 246, (byte) 8, (byte) 0};
        logSeparator = decodeText(data);
        data = new byte[]{};
        packedText = decodeText(data);
    }

    /**
     * Shows a menu whose only entry is the join label wired to a JoinCallback for this handler,
     * then sets the default screen's expansion and the shared waiting flag from packed values.
     */
    public final void showOptions(String message, String detail)
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        Vector options;
        (options = new Vector()).addElement(new MenuItem(StringTable.joinLabel, new JoinCallback(this)));
        GameState.showMenu(message, options);
        GameState.defaultScreen.setExpanded(packedNumbers[1] != 0);
        // A non-zero packed value sets waiting; onState can change it again when the previous code
        // equals packedNumbers[3].
        waiting = packedNumbers[2] != 0;
    }

    // === MESSAGE DISPLAY METHODS ===

    /**
     * Display a message to the user
     *
     * @param msg      message text to display
     * @param interact if true, show with an ExitToMenuAction callback; if false, show directly
     */
    public final void showMessage(String msg, boolean interact)
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }

        // The interactive path attaches an ExitToMenuAction bound to this handler; the other path
        // shows a plain alert with no follow-up action.
        if (interact)
        {
            GameState.displayWithCallback(msg, new ExitToMenuAction(this));
        }
        else
        {
            GameState.showAlert(msg);
        }
    }

    /**
     * Display an error message to the user
     *
     * @param msg error message text
     */
    public static void showError(String msg)
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }

        GameState.showAlert(msg);
    }

    // === TEXT DECODING UTILITY ===

    /**
     * Decode obfuscated text with checksum verification
     *
     * @param encoded encoded text with checksum in last 2 bytes
     * @return decoded string, or empty if checksum fails
     */
    private static String decodeText(byte[] encoded)
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }// Last 2 bytes contain checksum, rest is payload

        // The input must hold at least the two checksum bytes; with fewer, the computed length is
        // negative and the array allocation throws.
        int encodedLen = encoded.length - 2;
        byte[] decoded = new byte[encodedLen];

        // Cipher key
        byte[] encryptionKeys = {};

        // Formula: (encoded XOR (i*13 mod 256) XOR key[...]) - key[i mod 16]
        for (int i = 0; i < encodedLen; ++i)
        {
            // Each step is masked with 255 so the subtraction wraps modulo 256 before the cast
            // back to a byte; for example 10 minus 20 gives 246.
            decoded[i] = (byte) (
                (
                    (encoded[i] & 255)                                           // Original byte
                        ^ (i * 13 & 255)                                             // XOR with position-dependent value
                        ^ (encryptionKeys[(i * 7 + 3) & 15] & 255)                   // XOR with key byte
                )
                    - (encryptionKeys[i & 15] & 255) & 255                             // Subtract key byte
            );
        }

        // Verify checksum by recalculating hash and comparing
        // Algorithm: sum = (sum * 31 + byte) & 0xFFFF
        int calculatedSum = 0;
        for (int i = 0; i < encodedLen; ++i)
        {
            // The mask keeps the sum within 16 bits; for payload bytes 65 and 66 the sum goes 65,
            // then 65 times 31 plus 66 equals 2081.
            calculatedSum = calculatedSum * 31 + (decoded[i] & 255) & 0xFFFF;
        }

        // Extract expected checksum from last 2 bytes
        int expectedSum = ((encoded[encodedLen] & 255) << 8) | (encoded[encodedLen + 1] & 255);

        // Fail if checksum doesn't match
        if (calculatedSum != expectedSum)
        {
            // A mismatch yields an empty string rather than an exception, so callers cannot tell
            // bad input from empty text.
            return "";
        }

        try
        {
            return new String(decoded, 0, encodedLen, "UTF-8");
        }
        catch (Exception e)
        {
            return "";
        }
    }

    // === ENCODED STRING PARSING ===

    /**
     * Parse packed text by converting 4-char groups to 32-bit integers
     * Each group of 4 characters represents one integer (big-endian)
     */
    private static void initNumbers()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }

        String src = packedText;// Calculate number of 4-character groups
        // Integer division drops trailing characters; a 10-character string gives 2 numbers and
        // ignores the last 2 characters.
        int groupCount = src.length() / 4;
        packedNumbers = new int[groupCount];

        // Convert each 4 characters to one 32-bit integer (big-endian)
        // Shifting: char[i*4]<<24 | char[i*4+1]<<16 | char[i*4+2]<<8 | char[i*4+3]
        for (int i = 0; i < groupCount; ++i)
        {
            // Each character is taken as one byte, big-endian; characters 0, 0, 1, 2 give 258, and
            // a character above 255 would overlap the neighbouring byte's bits.
            packedNumbers[i] = (
                (src.charAt(i * 4) << 24)
                    | (src.charAt(i * 4 + 1) << 16)
                    | (src.charAt(i * 4 + 2) << 8)
                    | (src.charAt(i * 4 + 3))
            );
        }
    }

    // === DIALOG HANDLING METHODS ===

    /**
     * Reset game state and clear the cached tables
     */
    public static void resetGame()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        PacketHandler5.register();

        // When GameData.pendingCount equals packedNumbers[0] NetworkSender2 sends home; any other
        // count runs GameScreen2's retreat instead, and the turn count is sent in both cases.
        if (GameData.pendingCount == packedNumbers[0])
        {
            NetworkSender2.getInstance().sendHome();
        }
        else
        {
            GameScreen2.getInstance().onRetreat();
        }

        NetworkSender2.getInstance().sendCount(GameMidlet.player.turnCount);

        // Replace the cached tables with empty ones
        GameData.cacheMain = new Hashtable<>();
        // Assigning fresh tables leaves any other holder of the old Hashtable references with the
        // old contents.
        GameData.shortCache = new Hashtable<>();
    }

    /**
     * Handle a response with a message
     *
     * @param responseCode  response code
     * @param requiresReset 0 shows the message as a menu with an action, else shows it directly
     * @param message       message text
     */
    public final void handleResponse(byte responseCode, byte requiresReset, String message)
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }

        // First try other validation handlers
        if (Validator.check(responseCode, requiresReset, message))
        {
            // A true result from Validator.check means the response was consumed, so nothing is
            // shown here.
            return;
        }

        if (requiresReset == 0)
        {
            GameState.showMenu(message, new ToggleModeAction(this, responseCode));
        }
        else
        {
            GameState.showAlert(message);
        }
    }

    /**
     * Handles a state code: logs it, dispatches on it only while Context has a handler installed,
     * and finally stores it as GameMidlet.lastCode for the next call.
     */
    public static void onState(byte code)
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }

        // lastCode still holds the previous call's code here, since it is only overwritten at the
        // end of this method.
        if (GameMidlet.lastCode == packedNumbers[3])
        {
            waiting = packedNumbers[1] != 0;
        }

        System.out.println(new StringBuilder(logPrefix).append(code).append(logSeparator).append(GameScreen2.lastState).toString());
        // With no handler installed the switch is skipped, but lastCode is still updated below.
        if (Context.getInstance().handler != null)
        {
            switch (code)
            {
                // Case 3 has no break and falls through into the shared break with cases 4 to 7
                // and default.
                case 3:
                    PacketHandler6.installInstance();
                    GameScreen2.getInstance();
                    GameScreen2.playMusicForState();
                case 4:
                case 5:
                case 6:
                case 7:
                default:
                    break;
                case 8:
                    GameScreen2.getInstance().needsRefresh = packedNumbers[2] != 0;
                    PacketHandler5.register();
                    if (GameScreen2.stage != packedNumbers[0])
                    {
                        // setStage receives the current stage before the field is reset on the
                        // next line, so this order matters.
                        Commands.getInstance().setStage(GameScreen2.stage);
                        GameScreen2.stage = packedNumbers[0];
                    }
                    else if (GameScreen2.lastState != packedNumbers[0])
                    {
                        // The target level is packedNumbers[4] plus lastState; the tutorial then
                        // starts only if the level is ready and the level index equals that same
                        // base value.
                        GameState.mapView.changeLevel(packedNumbers[4] + GameScreen2.lastState);
                        if (GameState.levelReady && LevelMap.levelIndex == packedNumbers[4])
                        {
                            (GameState.tutorial = new MapScreen()).startSequenceC(GameScreen2.instance);
                        }

                        GameMidlet.player.setFrame(packedNumbers[5]);
                        GameState.refresh();
                    }
                    else
                    {
                        GameScreen2.getInstance().onRetreat();
                        GameState.refresh();
                    }
                    break;
                case 9:
                    // Case 9 acts only when LevelMap.isReady equals packedNumbers[0], otherwise it
                    // just records packedNumbers[0] as the load state; the chain below takes the
                    // first match, so a listening board screen wins over the checks on the
                    // previous code.
                    PacketDispatcher.registerInstance();
                    if (LevelMap.isReady == packedNumbers[0])
                    {
                        if (BoardScreen.listening)
                        {
                            GameState.music.release();
                            BoardScreen.getInstance().show();
                            GameState.refresh();
                        }
                        else if (GameMidlet.lastCode == packedNumbers[6])
                        {
                            // This branch and the next were chosen by the previous call's code,
                            // because lastCode is not yet updated.
                            LevelMap.tileSize = packedNumbers[7];
                            LevelMap.previousLevel = packedNumbers[0];
                            PacketSender.getInstance().sendMove(GameScreen2.turnState, packedNumbers[0]);
                        }
                        else if (GameMidlet.lastCode == packedNumbers[8])
                        {
                            GameState.music.release();
                            PacketSender.getInstance().sendMove(GameScreen2.turnState, packedNumbers[0]);
                        }
                        else if (GameScreen2.lastState != packedNumbers[0])
                        {
                            GameScreen2.getInstance();
                            GameScreen2.resetDeath();
                        }
                        else if (GameScreen2.previousMode != packedNumbers[0])
                        {
                            GameState.resetTransient();
                            // sendMove receives the old previousMode before it is reset on the
                            // next line.
                            PacketSender.getInstance().sendMove(GameScreen2.previousMode, packedNumbers[0]);
                            GameScreen2.previousMode = packedNumbers[0];
                        }
                        else
                        {
                            GameScreen2.getInstance().onTimer();
                        }
                    }
                    else
                    {
                        LevelMap.loadState = packedNumbers[0];
                    }
                    break;
                case 10:
                    // Creates the Cache singleton on first use and installs it as the Context
                    // handler.
                    if (Cache.instance == null)
                    {
                        Cache.instance = new Cache();
                    }

                    Context.getInstance().handler = Cache.instance;
                    // With pendingWrites equal to packedNumbers[0] a packet carrying
                    // GameData.checksumText is sent; with no field inventory a reset is sent;
                    // otherwise a move is sent, field images load and auto-play is set from the
                    // player's turn count.
                    if (GameDataStore.pendingWrites == packedNumbers[0])
                    {
                        NetworkSender sender;
                        (sender = NetworkSender.getInstance()).open((byte) packedNumbers[9]);
                        sender.writeString(GameData.checksumText);
                        sender.finish();
                    }
                    else if (FieldScreen.inventory == null)
                    {
                        NetworkSender.getInstance().sendReset();
                    }
                    else
                    {
                        PacketSender.getInstance().sendMove(packedNumbers[10], packedNumbers[1]);
                        FieldScreen.loadImages();
                        FieldScreen.getInstance().setAutoPlay(GameMidlet.player.turnCount, packedNumbers[1] != 0);
                    }
                    break;
                case 11:
                    PacketHandler2.register();
                    // Case 11 resets the level index and sends a move, then clears transient state
                    // and sends a target only when GameScreen2.pendingTargetId differs from
                    // packedNumbers[0].
                    LevelMap.levelIndex = packedNumbers[0];
                    PacketSender.getInstance().sendMove(packedNumbers[11], packedNumbers[1]);
                    if (GameScreen2.pendingTargetId != packedNumbers[0])
                    {
                        GameState.resetTransient();
                        NetworkSender2.getInstance().sendTarget(packedNumbers[1]);
                    }
                    break;
                case 12:
                    // Lazily creates PacketHandler3, installs it, clears transient state and sends
                    // a command opened with a packed type and finished with no payload; as the
                    // last case it needs no break.
                    if (PacketHandler3.instance == null)
                    {
                        PacketHandler3.instance = new PacketHandler3();
                    }

                    Context.getInstance().handler = PacketHandler3.instance;
                    Commands commands = Commands.getInstance();
                    GameState.resetTransient();
                    commands.open((byte) packedNumbers[2]);
                    commands.finish();
            }
        }

        // Runs after the switch on every call, so the next call's comparisons see this code.
        GameMidlet.lastCode = code;
    }

    /**
     * Offers the choice list to AccessGuard, ItemCache and OptionRegistry in turn; the first that
     * accepts it ends the call, with OptionRegistry also refreshing the screen, otherwise any
     * tutorial is dropped and a menu is built.
     */
    public final void showChoices(int id, byte type, String[] options, String title, String subtitle, boolean[] flags)
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }

        if (AccessGuard.isPermittedList(id, type, options, title, subtitle))
        {
            return;
        }
        else if (ItemCache.setState(id, type, options))
        {
            return;
        }
        else if (OptionRegistry.parseArgs(id, type, options))
        {
            GameState.refresh();
            return;
        }
        else
        {
            if (GameState.tutorial != null)
            {
                GameState.tutorial = null;
            }

            GameState.refresh();
            Vector items = new Vector();
            // Indexing starts at packedNumbers[1], and each entry's ConditionalSendCommand keeps
            // its own index together with id and type.
            int index = packedNumbers[1];

            while (true)
            {
                // The loop ends only here; if the start index is already past the array, an empty
                // list is shown.
                if (index >= options.length)
                {
                    // A non-null title selects MenuScreen with title, subtitle and flags; without
                    // one the ScrollMenu2 list is used.
                    if (title != null)
                    {
                        MenuScreen.getInstance().setItems(items, id, title, subtitle, flags);
                    }
                    else
                    {
                        ScrollMenu2.getInstance().setItemsList(items, packedNumbers[1]);
                    }

                    return;
                }

                items.addElement(new MenuItem(options[index], new ConditionalSendCommand(this, index, id, type)));
                ++index;
            }
        }
    }
}
