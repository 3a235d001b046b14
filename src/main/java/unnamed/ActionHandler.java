/*
 * Checks a unit command against the player's turn and the target item's kind, then hands it on as
 * an ActionDispatcher. It goes ahead only when playerId equals the current player's turnCount, and
 * never for slot 0 on an item that GameData.isSpecialKind accepts. The slot equal to
 * numberTable[0] is queued with Worker under the target value. Every other slot first asks for
 * confirmation, using the prompt at StringTable.actionPrompts[slot].
 */
package unnamed;

import main.GameMidlet;

final class ActionHandler implements Action
{
  private final int slot;
  private final int playerId;
  private final int progress;
  private final DataRecord target;

  private static String encodedString;
  private static int[] numberTable;

  ActionHandler(final GameScreen2 gameScreen2, final DataRecord target, final int playerId, final int slot, final int progress) {
    super();
    this.target = target;
    this.playerId = playerId;
    this.slot = slot;
    this.progress = progress;
  }

  @Override
  public final void execute() {
    // The item is looked up before the turn check, so getItem runs on every call, with the value
    // cast to short.
    final Sprite2 entry = GameData.getItem((short) this.target.value);
    if (this.playerId == GameMidlet.player.turnCount && (!GameData.isSpecialKind(entry.flags) || this.slot != 0)) {
      if (this.slot == ActionHandler.numberTable[0]) {
        Worker.scheduleRequest(this.target.value, new ActionDispatcher(this, this.slot, this.progress, this.target));
      } else {
        GameState.showConfirm(StringTable.actionPrompts[this.slot], new ActionDispatcher(this, this.slot, this.progress, this.target));
      }
    }
  }

  static {
    initStrings();
    initNumbers();
  }

  // Unpacks the decoded string into ints, four chars per value.
  private static void initNumbers() {
    final String value = ActionHandler.encodedString;
    ActionHandler.numberTable = new int[value.length() / 4];
    for (int i = 0; i < ActionHandler.numberTable.length; ++i) {
      final int[] numberTable = ActionHandler.numberTable;
      final int n = i;
      final int n2 = value.charAt(i * 4) << 24;
      final char char1 = value.charAt(i * 4 + 1);
      final int n3 = 16;
      final int n4 = n2 | char1 << n3;
      final int n5 = i * 4 + 2;
      final int n6 = 8;
      final char char2 = value.charAt(n5);
      final int n7 = 0;
      numberTable[n] = (n4 | char2 << n6) | value.charAt(i * 4 + 3 + n7);
    }
  }

  private static void initStrings() {
    ActionHandler.encodedString = decodeString(new byte[] { 85, -2, -122, -5, 0, 1 });
  }

  // Decodes the bytes and checks the trailing 16-bit checksum.
  private static String decodeString(final byte[] array) {
    final int n = array.length - 2;
    final byte[] array2 = new byte[n];
    final byte[] array3 = {};
    for (int i = 0; i < n; ++i) {
      array2[i] = (byte)(((((array[i] & 0xFF) ^ i * 13 & 0xFF) ^ (array3[i * 7 + 3 & 0xF] & 0xFF)) - (array3[i & 0xF] & 0xFF)) & 0xFF);
    }
    int n2 = 0;
    for (int j = 0; j < n; ++j) {
      // A rolling hash kept modulo 65536. For decoded bytes 1, 2 it gives 1, then 1*31+2 = 33, so
      // the two trailing input bytes would have to be 0x00, 0x21.
      n2 = (n2 * 31 + (array2[j] & 0xFF) & 0xFFFF);
    }
    // The expected checksum is stored big-endian in the last two input bytes, which are left out
    // of the decoded text.
    final int n3 = (array[n] & 0xFF) << 8 | (array[n + 1] & 0xFF);
    if (n2 != n3) {
      return "";
    }
    try {
      return new String(array2, 0, n, "UTF-8");
    }
    catch (Exception ex) {
      return "";
    }
  }
}
