/*
 * Provides one shared instance through which callers read player, screen and map state and send
 * actions. Each method forwards to Commands, PacketSender, NetworkSender2 or a screen singleton,
 * or reads static fields of GameState, GameScreen2 and LevelMap. Numeric constants come from
 * keyTable, and boolean results are keyTable entries compared with zero. initKeys reads
 * stringTable, so the static block decodes the string first, then builds keyTable, and only then
 * creates the instance.
 */
package unnamed;

import java.util.Vector;

import main.GameMidlet;

public class GameActions {

    static {
        initStringTable();
        initKeys();
        instance = new GameActions();
 }
public static GameActions instance;

	
    public void sendPlayerLevel() {
           Commands.getInstance().sendLevel(GameMidlet.player.level);
    }

    public void sendByte (int value) {
          // The cast keeps only the low 8 bits, so 300 is sent as 44.
          PacketSender.getInstance().sendByte((byte) value);
    }

    public void sendPoint(int x, int y) {
           Commands.getInstance().sendPoint(x, y);
    }

    public void sendMove (int x, int y) {
          PacketSender.getInstance().sendMove(x, y);
    }

    public boolean isShopState() {
          return GameState.currentScreen instanceof MapScreen2;
    }


    public void sendMessage(int playerId, byte chatState, String text) {
           Commands.getInstance().sendMessage(playerId, chatState, text);
    }

    public int getLevel() {
          return GameMidlet.player.level;
    }

    /**
     * Scans ScrollText entries of kind 0 and returns the speed of the first whose lowercased text
     * starts with prefix. Only the text is lowercased, so a prefix containing upper-case letters
     * never matches. keyTable[0] is returned when the list is null or nothing matches.
     */
    public int findIndexByPrefix(String prefix) {
        Vector list = GameScreen2.listenerList;
        if (list != null) {
            for (int i = keyTable[2]; i < list.size(); i++) {
                ScrollText p = (ScrollText) list.elementAt(i);
                if (p.kind == 0 && p.text != null && p.text
                        .toLowerCase().startsWith(prefix))
                    return p.speed;
            }
        }
        return keyTable[0];
    }

    // Decodes an obfuscated string and verifies its trailing checksum
    private static String decodeString(byte[] encoded) {
        int len=encoded.length-2;byte[]raw=new byte[len];byte[]key={};
        for(int i=0;i<len;i++){int prev=i*13&0xFF;int xor=prev^(key[(i*7+3)&0xF]&0xFF);raw[i]=(byte)(((encoded[i]&0xFF)^xor)-(key[i&0xF]&0xFF)&0xFF);}
        // Same 16-bit c*31+b checksum, compared with the big-endian value in the last two bytes; a
        // mismatch gives the empty string.
        int c=0;for(int i=0;i<len;i++)c=(c*31+(raw[i]&0xFF))&0xFFFF;
        int ec=((encoded[len]&0xFF)<<8)|(encoded[len+1]&0xFF);
        if(c!=ec)return "";try{return new String(raw,0,len,"UTF-8");}catch(Exception e){return "";}
    }

    public void clearTabs() {
          TabScreen.getInstance().clear();
    }

    public void checkConnection() {
        // When the SoundManager reports not ready, GameResetter.resetIfNotInGame runs first and
        // SleepTimer is then resumed with 15000.
        if (!SoundManager.getInstance().isReady()) {
            GameResetter.resetIfNotInGame();
            SleepTimer.resume(15000L);
        }
    }

    public void sendSelect(int selection) {
           Commands.getInstance().sendSelect(selection);
    }

    public void clearSession() {
          GameState.clearSession();
    }

    public void sendReset() {
          BattleScene.getInstance().onCommand(keyTable[4], keyTable[2]);
    }

    public Vector copyList() {
        Vector src = LevelMap.sprites;
        Vector copy = new Vector();
        if (src != null)
            synchronized (src) {
                for (int i = keyTable[2]; i < src.size(); i++)
                    copy.addElement(src.elementAt(i));
            }
        return copy;
    }

    public void sendRect(int p1, int p2, int p3, int p4) {
          PacketSender.getInstance().sendQuad(p1, p2, p3, p4);
    }

    public void refreshBoard() {
          BoardScreen.getInstance()
                  .onCommand(keyTable[1], keyTable[0]);
    }

    public void sendBytePacket() {
           // keyTable[2] is narrowed to a byte, so only its low 8 bits are sent.
           Commands.getInstance().sendCommand(keyTable[5], (byte)keyTable[2], keyTable[1]);
    }

    public boolean isLoaded() {
          return GameResetter.isInGameScreen();
    }

    public int getTurnState() {
          return GameScreen2.turnState;
    }

    public boolean isSoundManagerScreen() {
          return GameState.currentScreen instanceof SoundManager;
    }

    public boolean isCurrentTarget(Object item) {
        BaseScreen screen = GameState.currentScreen;
        // The screen type only matters when item is the current screen's previousScreen: then the
        // result is keyTable[1] != 0 for a TabScreen or SoundManager and keyTable[2] != 0
        // otherwise. Every other case also gives keyTable[2] != 0.
        if (screen != null && screen.previousScreen != null 
            && screen.previousScreen == item) {
            boolean fromInventory = (screen instanceof TabScreen) 
                || (screen instanceof SoundManager);
            return fromInventory ? keyTable[1] != 0 : keyTable[2] != 0;
        }
        return keyTable[2] != 0;
    }

    public void showLabel(String msg) {
           GameState.showLabel(msg);
    }

    public int getHeight() {
           // Casts the player to Sprite and returns its posX; a player that is not a Sprite throws
           // ClassCastException.
           return ((Sprite)GameMidlet.player).posX;
    }

    public boolean isNotBusy() {
          // The && is evaluated before ?:, so keyTable[2] != 0 is returned only when the screen is
          // not a MapScreen2 and levelIndex differs from keyTable[0]; every other case gives
          // keyTable[1] != 0.
          return !(GameState.currentScreen instanceof MapScreen2)
                  && LevelMap.levelIndex != keyTable[0]
                  ? keyTable[2] != 0
                  : keyTable[1] != 0;
    }

    public void setHandler(Unit u) {
          // Both fields get the same unit, so GameScreen2 and LevelMap point at one unit.
          GameScreen2.activeUnit = u;
           LevelMap.focusUnit = u;
    }

    public int getLevelIndex() {
          return LevelMap.levelIndex;
    }

    public void setMapSelection(int index) {
         MapScreen2.getInstance().selectedIndex = index;
    }

    private static String stringTable;
    private static void initStringTable() {
        byte[]d={};
        stringTable=decodeString(d);
    }

    public boolean hasPending() {
        return GameState.pendingScreen != null
                ? keyTable[1] != 0
                : keyTable[2] != 0;
    }

    public void sendText(String text) {
           PacketSender.getInstance().sendName(text);
    }

    public boolean isTabScreen() {
          return GameState.currentScreen instanceof TabScreen;
    }

    public void resetBoard() {
          FieldScreen.getInstance().leaveMap();
    }

    public int getLastState() {
          return GameScreen2.lastState;
    }

    public void sendTriple(int p1, int p2, int p3) {
           // p2 is narrowed to a byte, so 200 is sent as -56.
           Commands.getInstance().sendCommand(p1, (byte) p2, p3);
    }

    public boolean isBoardScreen() {
          return GameState.currentScreen instanceof BoardScreen;
    }

    private static int[]keyTable;
    // Packs every four characters of the string table into one int
    private static void initKeys(){
        String s=stringTable;int c=s.length()/4;keyTable=new int[c];
        // A string shorter than four characters gives an empty table, and any later keyTable index
        // then throws ArrayIndexOutOfBoundsException.
        for(int i=0;i<c;i++)keyTable[i]=(s.charAt(i*4)<<24)|(s.charAt(i*4+1)<<16)|(s.charAt(i*4+2)<<8)|s.charAt(i*4+3);
    }

    public boolean isGameCoreScreen() {
          return GameState.currentScreen instanceof GameCore;
    }

    public void sendPosition(int x, int y) {
           Commands.getInstance().sendPosition(x, y);
    }

    public void sendTarget(int value) {
           // The short cast wraps values outside 16 bits; for example 40000 becomes -25536.
           Commands.getInstance().sendTarget((short) value);
    }

    public int getWidth() {
          return ((Sprite)GameMidlet.player).posY;
    }

    public void dismiss() {
          GameCore.instance.handleKey(keyTable[2]);
    }

    public boolean hasSecondary() {
        // Returns keyTable[1] != 0 while a dialog is open and keyTable[2] != 0 otherwise.
        return GameState.activeDialog != null
                ? keyTable[1] != 0
                : keyTable[2] != 0;
    }

    public void resetPlayers() {
        // Both states are reset to keyTable[0] before any wait is sent.
        GameScreen2.nextState = (byte)keyTable[0];
         GameScreen2.menuState = (byte)keyTable[0];
        // When mode differs from keyTable[3], a wait is sent and onRetreat runs only if
        // waitUntilReady(15000L) returns false. When mode already equals keyTable[3], onRetreat
        // runs at once.
        if (GameMidlet.mode != keyTable[3])
        {
            Commands.getInstance().sendWait(keyTable[3]);
            if (!TaskRunner.waitUntilReady(15000L))
            {
                GameScreen2.getInstance().onRetreat();
            }
        }
        else
        {
            GameScreen2.getInstance().onRetreat();
        }
    }

    public void handleEvent() {
          GameState.processEvents();
    }

    public void sendSkillLevel() {
          NetworkSender2.getInstance().sendSkill(GameMidlet.player.level);
    }

    public void setMapSize(int w, int h) {
           LevelMap.mapWidth = w;
           LevelMap.mapHeight = h;
    }

    public int getPlayerState() {
          return ((Mover)GameMidlet.player).state;
    }

    public void sendWait(int value) {
           Commands.getInstance().sendWait(value);
    }

    public void notifyGame(int value, int key) {
           GameMidlet.player.setTarget(value, key);
    }

}
