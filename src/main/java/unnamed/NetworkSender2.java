/*
 * Builds outgoing game packets. Each public method opens a packet with an opcode read from
 * codeTable, writes its fields, then calls finish, so open has to come before any write. Short
 * payloads use the inherited write helpers. Longer ones write straight to stream.getOutput()
 * inside a try that swallows failures, so a partly written packet is still finished. Several
 * requests post a status line once finish returns, and callers share a single instance obtained
 * from getInstance.
 */
package unnamed;

import java.io.IOException;

import main.GameMidlet;

public final class NetworkSender2 extends PacketWriter2 {
    /**
     * Decoded text printed in front of the sprite id in sendUnitStatus.
     */
    private static String logPrefix;
    private static String codeText;
    /**
     * Opcodes and field constants by index, unpacked by initTable from codeText.
     */
    private static int[] codeTable;
    private static NetworkSender2 instance;
	private static int sentinel;

	  static {
		// initStrings has to fill codeText before initTable unpacks it; in the other order the
		// table would be built from a null string.
		initStrings();
		initTable();
	}

    public final void sendUnitMove(SpriteObject sprite) {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		// Payload is the sprite id as a short, x and y divided by codeTable[14] into one byte
		// each, then the transform byte; sendUnitStatus writes the same layout under another
		// opcode.
		open((byte) codeTable[16]);

		try {
			super.stream.getOutput().writeShort(sprite.spriteId);
			// Integer division drops the remainder: if the divisor were 8, posX 40 and posX 47
			// would both be sent as 5.
			super.stream.getOutput().writeByte(sprite.posX / codeTable[14]);
			super.stream.getOutput().writeByte(sprite.posY / codeTable[14]);
			super.stream.getOutput().writeByte(sprite.transform);
		} catch (Exception ex) {
			
		}

		finish();
	}
        
	public final void sendItemUse(short itemId) {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		open((byte) codeTable[23]);
		writeShort(itemId);
		finish();
	}

	public final void sendCommandId(int id) {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		// prepareCommand runs before the packet is opened.
		GameState.prepareCommand();
		open((byte) codeTable[15]);
		writeInt(id);
		finish();
	}

	public final void sendUnitStatus(SpriteObject sprite) {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}

        // Logs the sprite id to standard output on every call, before anything is written.
        System.out.println(new StringBuilder(logPrefix).append(sprite.spriteId).toString());

		open((byte) codeTable[13]);

		try {
			super.stream.getOutput().writeShort(sprite.spriteId);
			super.stream.getOutput().writeByte(sprite.posX / codeTable[14]);
			super.stream.getOutput().writeByte(sprite.posY / codeTable[14]);
			super.stream.getOutput().writeByte(sprite.transform);
		} catch (IOException ex) {
			
		}

		finish();
	}
	

	public final void sendPair(int x, int y) {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		open((byte) codeTable[10]);

		try {
			// x goes out as a short and y as a single byte.
			super.stream.getOutput().writeShort(x);
			super.stream.getOutput().writeByte(y);
		} catch (Exception ex) {
			
		}

		finish();
	}

	public final void sendTarget(int target) {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		open((byte) codeTable[17]);
		writeByte(target);
		finish();
	}

	public final void sendSkill(int skill) {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		open((byte) codeTable[25]);
		writeInt(skill);
		finish();
	}

	public final void sendSlot(short slot) {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		open((byte) codeTable[24]);
		writeByte(slot);
		finish();
	}

	public final void sendRest() {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		// Sends the opcode with no payload.
		open((byte) codeTable[5]);
		finish();
	}

	public final void sendHome() {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		open((byte) codeTable[0]);
		// Sends LoginScreen.highScore as it stands at call time.
		writeInt(LoginScreen.highScore);
		finish();
	}

	public final void sendShortList(short[] values, int count) {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		open((byte) codeTable[11]);

		try {
			// The receiver gets count, then values.length, then one byte per element starting at
			// index codeTable[12], then codeTable[12] again as a closing short.
			super.stream.getOutput().writeShort(count);
			super.stream.getOutput().writeShort(values.length);

			for (int i = codeTable[12]; i < values.length; i++)
				super.stream.getOutput().writeByte(values[i]);

			super.stream.getOutput().writeShort(codeTable[12]);
		} catch (Exception ex) {
			
		}

		finish();
	}

	public final void sendEndTurnA() {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		open((byte) codeTable[3]);
		finish();
		// The status message appears only after finish returns, and the same pattern is used in
		// sendEndTurnB, sendItemCancel and sendConfirm.
		GameState.showStatus(StringTable.requestSent);
	}

	public final void sendCount(int count) {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		open((byte) codeTable[19]);
		writeInt(count);
		finish();
	}
	public final void sendEndTurnB() {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		open((byte) codeTable[4]);
		finish();
		GameState.showStatus(StringTable.requestSent);
	}

	public final void sendChat(String text, int value, int mode) {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		open((byte) codeTable[21]);

		try {
			super.stream.getOutput().writeByte(mode);
			super.stream.getOutput().writeUTF(text);

			// The int is written only for mode codeTable[22], so a reader must check the mode byte
			// before expecting it.
			if (mode == codeTable[22])
				super.stream.getOutput().writeInt(value);
		} catch (IOException ex) {
			
		}

		finish();
	}

	private static void initTable() {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		final String text = codeText;
		// Integer division drops trailing chars that do not fill a whole int.
		final int count = text.length() / 4;
		codeTable = new int[count];

		// every four chars of the decoded text form one int
		for (int index = 0; index < count; index++) {
			// Four chars are packed big-endian per int, so chars 0, 0, 0, 7 give 7.
			codeTable[index] = (text.charAt(index * 4) << 24) | (text.charAt(index * 4 + 1) << 16)
					| (text.charAt(index * 4 + 2) << 8) | text.charAt(index * 4 + 3);
		}
	}

	public final void sendItemCancel(short itemId) {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		open((byte) codeTable[1]);
		writeShort(itemId);
		finish();
		GameState.showStatus(StringTable.requestSent);
	}

	public final void sendConfirm() {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		open((byte) codeTable[2]);
		finish();
		GameState.showStatus(StringTable.requestSent);
	}

	public final void sendGroupAction(int action) {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		// Nothing is sent unless GameMidlet.gameMode equals codeTable[7] or codeTable[8].
		if (GameMidlet.gameMode == codeTable[7] || GameMidlet.gameMode == codeTable[8]) {
			open((byte) codeTable[9]);
			writeByte(action);
			finish();
		}
	}

	/**
	 * Unscrambles each byte with masks built from its position and key bytes, then compares a
	 * 16-bit hash with the last two bytes read big-endian; a mismatch or an encoding failure
	 * returns an empty string.
	 */
	private static String decodeText(byte[] data) {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		final int length = data.length - 2;
		final byte[] decoded = new byte[length];
		final byte[] key = {};

		for (int j = 0; j < length; j++) {
			decoded[j] = (byte) ((((data[j] & 0xFF) ^ ((j * 13) & 0xFF) ^ (key[(j * 7 + 3) & 15] & 0xFF))
					- (key[j & 15] & 0xFF)) & 0xFF);
		}

		int hash = 0;
		for (int i = 0; i < length; i++) {
			// For decoded bytes 65 and 66, the hash goes 0*31+65 = 65, then 65*31+66 = 2081, and
			// every step is kept to 16 bits.
			hash = (hash * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
		}

		// the last two bytes hold a 16-bit checksum of the decoded text
		final int expected = ((data[length] & 0xFF) << 8) | (data[length + 1] & 0xFF);
		// Callers get an empty string, not an exception, when the checksum does not match.
		if (hash != expected) {
			return "";
		}

		try {
			return new String(decoded, 0, length, "UTF-8");
		} catch (Exception ex) {
			return "";
		}
	}

	public final void sendCancel() {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		open((byte) codeTable[6]);
		finish();
	}

	private static void initStrings() {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		// logPrefix is decoded before codeText; both must be set before initTable and any send
		// method run.
		logPrefix = decodeText(new byte[] {});
		codeText = decodeText(
				new byte[] { 71, -99, 111, -38, 46, -39, -64, -69, 115, -70, -42, -42, -17, 90, -35, -57, -105, 77, -97,
						10, 30, -119, -112, -57, 35, -118, 6, 6, 31, -118, -19, -107, -25, 61, -49, 58, -50, 121, 96, 1,
						19, -38, 118, 118, 79, -70, 61, 77, 55, -19, -1, 106, -66, 41, 48, 13, -122, -23, 99, 112, 56,
						43, -128, -114, 58, -102, 16, -32, 110, 25, 0, -123, -77, 122, -106, -65, -81, 26, -99, -14, 87,
						-115, 95, 25, -101, 8, -109, 54, 99, 74, -58, -58, -33, 74, -82, -37, -102, 58, -80, -93, 14,
						-71, -96, 37, 83, -102, 53, 54, 15, 122, -3, 82, -9, 45, -66, 45, -2, 105, 112, 21, 3, -22, 101,
						100, 63, -86, 13, -126, -57, 29, -18, 94, -82, 89, 64, -59, -13, 58, 85, 81, 111, -38, 93, -78,
						23, -51, 30, 112, -98, 9, 16, -75, -93, 10, -123, -68, -40, -53, -96, -92, 103, -67, 79, -70,
						78, -7, -31, -106, -109, 90, -10, -10, -49, 58, -66, -31, -73, 109, 127, -22, 62, -87, -79, -114,
						-91, -8 });
	}

	public final void sendWait(int ticks) {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		open((byte) codeTable[18]);
		writeInt(ticks);
		finish();
	}

	public final void sendRegion(int id, int x, int y, int width, int height, int flags) {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		// Payload is the id as a short, followed by x, y, width, height and flags as one byte
		// each.
		open((byte) codeTable[20]);

		try {
			super.stream.getOutput().writeShort(id);
			super.stream.getOutput().writeByte(x);
			super.stream.getOutput().writeByte(y);
			super.stream.getOutput().writeByte(width);
			super.stream.getOutput().writeByte(height);
			super.stream.getOutput().writeByte(flags);
		} catch (IOException ex) {
			
		}

		finish();
	}
	/**
	 * The instance is created on the first call and returned unchanged on every later call.
	 */
	public static NetworkSender2 getInstance() {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		if (instance == null)
			instance = new NetworkSender2();

		return instance;
	}
}
