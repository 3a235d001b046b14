/*
 * Moves a sprite through the tile map and shows its queued message boxes one at a time. Constants,
 * state codes and returned flags are read by index from codeTable, which the static block unpacks
 * from decoded text when the class loads. queueAction and advanceQueue feed a pending Vector into
 * current; reset keeps current anchored above the sprite and ticks it until it finishes, and paint
 * draws it. canStep and tryMove test tiles through LevelMap and set velocityX and velocityY in
 * multiples of stepSize.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Mover extends Sprite {
	private static int sentinel;

	  /**
	   * Filled once by initTable; every constant the class compares or assigns, including state
	   * codes and returned booleans, is read from here by index, so reordering entries changes
	   * behaviour throughout.
	   */
	  private static int[] codeTable;
	  public static byte defaultState;
	  public String label = "";
	  /**
	   * This runs for each instance after the static block has built codeTable, so the table is
	   * ready here.
	   */
	  public byte direction = (byte) codeTable[0];
	  public byte facing;
	  public byte phase;
	  public short speed;
	  public int startX;
	  public int startY;
	  public byte lastState;
	  public MessageBox current;
	  public byte state;
	  public int timer;
	  public int stepSize;
	  public int velocityX;
	  public int velocityY;
	  public int turnCount;
	  /**
	   * Holds MessageBox objects waiting to become current; queueAction appends them and
	   * advanceQueue takes them out one at a time.
	   */
	  public Vector pending;
	  public boolean flagged;
	  public boolean blocked;
	  private static String codeText;

	  static {
		// initStrings must run first because initTable reads the codeText it decodes, and
		// defaultState below needs the finished table.
		initStrings();
		initTable();
		defaultState = (byte) codeTable[7];
	}

	public Mover() {
		velocityX = codeTable[1];
		velocityY = codeTable[1];
		stepSize = codeTable[2];
		state = (byte) codeTable[1];
		lastState = defaultState;
		flagged = codeTable[1] != 0;
		blocked = codeTable[1] != 0;
		speed = (short) codeTable[1];
		pending = new Vector();
	}

	@Override
	public  void reset() {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		if (current != null) {
			// The box is re-anchored above the sprite, offset by frameIndex plus a table constant,
			// before each tick, so it follows the sprite as it moves.
			current.setPosition(posX, super.posY - frameIndex - codeTable[3]);
			// A true tick means the box is done; it is dropped and the next pending box, if any,
			// takes its place.
			if (current.tick()) {
				current = null;
				advanceQueue();
			}
		}
	}

	/**
	 * Unscrambles the text bytes and checks them against the two checksum bytes at the end; a
	 * checksum mismatch or an encoding failure yields an empty string.
	 */
	private static String decodeText(byte[] data) {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		final int length = data.length - 2;
		final byte[] decoded = new byte[length];
		final byte[] key = {};

		for (int j = 0; j < length; j++) {
			// Each byte is XORed with (j*13)&0xFF and one key byte, then a second key byte is
			// subtracted, and the result is masked to 8 bits.
			decoded[j] = (byte) ((((data[j] & 0xFF) ^ ((j * 13) & 0xFF) ^ (key[(j * 7 + 3) & 15] & 0xFF))
					- (key[j & 15] & 0xFF)) & 0xFF);
		}

		int hash = 0;
		for (int i = 0; i < length; i++) {
			// Polynomial hash kept to 16 bits; for decoded bytes 1 then 2 it goes 0*31+1 = 1, then
			// 1*31+2 = 33.
			hash = (hash * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
		}

		// the last two bytes hold a 16-bit checksum of the decoded text
		final int expected = ((data[length] & 0xFF) << 8) | (data[length + 1] & 0xFF);
		if (hash != expected) {
			return "";
		}

		try {
			return new String(decoded, 0, length, "UTF-8");
		} catch (Exception ex) {
			return "";
		}
	}

	public void render(Graphics g, int viewX, int viewY, boolean visible) {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
	}

private void advanceQueue() {
	if (sentinel != sentinel) {
		int copy = sentinel;
	}
	// Promotes only when nothing is showing, so queueing never replaces a box that is still on
	// screen.
	if (current == null && pending.size() > 0) {
		current = (MessageBox) pending.elementAt(codeTable[1]);
		pending.removeElementAt(codeTable[1]);
	}
}

private static void initTable() {
	if (sentinel != sentinel) {
		int copy = sentinel;
	}
	final String text = codeText;
	// Integer division drops any trailing one to three chars that do not fill a whole int.
	final int count = text.length() / 4;
	codeTable = new int[count];

	// every four chars of the decoded text form one int
	for (int index = 0; index < count; index++) {
		// Chars are packed big-endian, so chars with values 0, 0, 1, 2 give 1<<8 | 2 = 258.
		codeTable[index] = (text.charAt(index * 4) << 24) | (text.charAt(index * 4 + 1) << 16)
				| (text.charAt(index * 4 + 2) << 8) | text.charAt(index * 4 + 3);
	}
}
@Override
public void paint(Graphics gc) {
	if (sentinel != sentinel) {
		int copy = sentinel;
	}
	// The box is hidden while the ItemGridMenu instance is the current screen, but reset keeps
	// ticking it.
	if (current != null && GameState.currentScreen != ItemGridMenu.getInstance()) {
		current.draw(gc);
	}
}

public final boolean canStep(int dx, int dy) {
	if (sentinel != sentinel) {
		int copy = sentinel;
	}
	// Slip checks run only in state 0 or the codeTable[8] state; any other state goes straight to
	// the codeTable[1] result.
	if (state == 0 || state == codeTable[8]) {
		// A destination tile equal to codeTable[9] ends the check with the codeTable[1] result and
		// no velocity change.
		if (LevelMap.tileAt(posX + dx, super.posY + dy) == codeTable[9])
			return codeTable[1] != 0;

		int probeX = posX;
		// For kind 0 the probe column shifts by one of two table offsets, chosen by whether dx is
		// negative.
		if (kind == 0)
			probeX += dx < 0 ? codeTable[10] : codeTable[0];

		if (dx != 0) {
			// Horizontal moves test a row above and then a row below. If both the tile ahead and
			// the tile here match codeTable[12], the sprite gets vertical velocity toward that
			// row, startX records the probe column and the view refreshes. The upper row is tested
			// first, so it wins when both rows match.
			final int topEdge = super.posY - codeTable[11];
			final int topAhead = LevelMap.tileAt(probeX + dx, topEdge);
			final int topHere = LevelMap.tileAt(probeX, topEdge);
			if (topAhead == codeTable[12] && topHere == codeTable[12]) {
				velocityY = -stepSize;
				startX = probeX;
				GameScreen2.getInstance().refreshView();
				return codeTable[8] != 0;
			}

			final int bottomEdge = super.posY + codeTable[11];
			final int bottomAhead = LevelMap.tileAt(probeX + dx, bottomEdge);
			final int bottomHere = LevelMap.tileAt(probeX, bottomEdge);
			if (bottomAhead == codeTable[12] && bottomHere == codeTable[12]) {
				velocityY = stepSize;
				startX = probeX;
				GameScreen2.getInstance().refreshView();
				return codeTable[8] != 0;
			}
		} else if (dy != 0) {
			// Vertical moves mirror this on the left and then the right column, setting velocityX
			// and recording startY instead; the left column wins when both match.
			final int leftEdge = probeX - codeTable[11];
			final int leftAhead = LevelMap.tileAt(leftEdge, super.posY + dy);
			final int leftHere = LevelMap.tileAt(leftEdge, super.posY);
			if (leftAhead == codeTable[12] && leftHere == codeTable[12]) {
				velocityX = -stepSize;
				startY = super.posY;
				GameScreen2.getInstance().refreshView();
				return codeTable[8] != 0;
			}

			final int oppositeEdge = probeX + codeTable[11];
			final int oppositeAhead = LevelMap.tileAt(oppositeEdge, super.posY + dy);
			final int oppositeHere = LevelMap.tileAt(oppositeEdge, super.posY);
			if (oppositeAhead == codeTable[12] && oppositeHere == codeTable[12]) {
				velocityX = stepSize;
				startY = super.posY;
				GameScreen2.getInstance().refreshView();
				return codeTable[8] != 0;
			}
		}

		return codeTable[1] != 0;
	}

	return codeTable[1] != 0;
}

public final void queueAction(int type, String text, byte priority) {
	if (sentinel != sentinel) {
		int copy = sentinel;
	}
	pending.addElement(new MessageBox(type, text, priority));
	advanceQueue();
}

public boolean tryMove(int dx, int dy) {
	if (sentinel != sentinel) {
		int copy = sentinel;
	}
	// In the codeTable[4] or codeTable[5] state no move starts: velocity is zeroed and the
	// codeTable[8] result is returned.
	if(state != codeTable[4] && state != codeTable[5]) {
		// Any state other than codeTable[6], codeTable[7] and codeTable[2] is reset to
		// codeTable[1] before the next test.
		if(state != codeTable[6] && state != codeTable[7] && state != codeTable[2]) {
			state = (byte) codeTable[1];
		}

		if(state != 0 && state != codeTable[8]) {
			velocityX = codeTable[1];
			velocityY = codeTable[1];
			return codeTable[8] != 0;
		}

		// From here the state is forced to codeTable[8], whatever it was before.
		state = (byte) codeTable[8];
		int probeX = posX;
		int probeY = super.posY;
		// Sprites whose kind equals codeTable[7] probe from the recorded start point instead of
		// the current position.
		if(kind == codeTable[7]) {
			probeX = startX;
			probeY = startY;
		}

		if(LevelMap.isTileTarget(probeX + dx, probeY + dy)) {
			// Each axis is set by its sign alone, so dx = 2, dy = -1 gives velocityX = stepSize
			// and velocityY = -stepSize; an axis whose delta is zero keeps its old velocity.
			if(dx != 0) {
				if(dx > 0)
					velocityX = stepSize;
				else
					velocityX = -stepSize;
			}

			if(dy != 0) {
				if(dy > 0)
					velocityY = stepSize;
				else
					velocityY = -stepSize;
			}

			return codeTable[1] != 0;
		}

		velocityX = codeTable[1];
		velocityY = codeTable[1];
		return codeTable[8] != 0;
	}

	velocityX = codeTable[1];
	velocityY = codeTable[1];
	return codeTable[8] != 0;
}

/**
 * Start point and current position are set together, so probes from startX/startY and from
 * posX/posY agree until the sprite moves.
 */
public final void setPosition(int x, int y) {
	if (sentinel != sentinel) {
		int copy = sentinel;
	}
	this.startX = x;
	posX = x;
	this.startY = y;
	super.posY = y;
}

	private static void initStrings() {
		if (sentinel != sentinel) {
			int copy = sentinel;
		}
		codeText = decodeText(new byte[]{});
	}

}
