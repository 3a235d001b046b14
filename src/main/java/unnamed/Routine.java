/*
 * Runs a Task that, on each update, reads the current level index from GameActions and then does
 * one of four things: uses a named item, changes map size and moves using a static action table,
 * runs a recovery sequence, or waits and calls TaskRunner.cleanUpAndMove. Every numeric constant
 * comes from the constants array, which the static initializer fills by unpacking an encoded
 * string, so decodeConstants must run before any table, id list or settings code touches it.
 * handleCommand bumps shared counters (Signals.flushSignal, Signals.startSignal,
 * MenuStates.SKIN_D); runRecovery and useSpecialItem record these counters before acting and then
 * wait for them to change. A delay and an armed flag persist through RecordStorage, written by
 * saveSettings and read back by loadSettings in the same int-then-boolean layout.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Task that acts on the current game mode, keeps a small set of
 * settings in record storage, and reacts to a few commands.
 */
public final class Routine extends Task {
	/**
	 * Text returned by toString.
	 */
	private static String label = decodeString48(new byte[] {});

	@Override
	public String toString() {
		return label;
	}

	private static String targetItemName = decodeString48(new byte[] {});
	private static final int[][] actionTable;
	private static String idleMessage = decodeString48(new byte[] {});
	private static String statusKey = decodeString48(new byte[] {});
	private static String lowCountMessage = decodeString48(new byte[] {
		(byte) 0xe4, 0x72, (byte) 0xb0, 0x27, (byte) 0xe5, (byte) 0x81, 0x62, (byte) 0xd1, (byte) 0x91,
		(byte) 0xf4, 0x68, (byte) 0xbc, (byte) 0xb4, (byte) 0xc2, (byte) 0xbf, (byte) 0xc0, 0x6e, (byte) 0xb3, (byte) 0xbd,
		(byte) 0xbd, (byte) 0xd7, (byte) 0xd5, 0x14, (byte) 0xf5, 0x14, 0x00, 0x4c, (byte) 0xbe, 0x3b,
		0x2b, 0x06, 0x0e, 0x12
	});
	/**
	 * Maps a level code to a row of actionTable: each listed code yields its own constant, and any
	 * other code falls through to constants[13], which update treats as meaning no row exists.
	 */
	public static int codeToIndex(int code) {
		switch (code) {
			case 34:
				return constants[3];
			case 35:
				return constants[4];
			case 36:
				return constants[5];
			case 40:
				return constants[6];
			case 41:
				return constants[7];
			case 42:
				return constants[8];
			case 43:
				return constants[9];
			case 47:
				return constants[10];
			case 50:
				return constants[11];
			case 54:
				return constants[12];
		}
		return constants[13];
	}

	/**
	 * Pause after a confirmed table move, passed to CounterMonitor.pause; loaded from and saved to
	 * RecordStorage.
	 */
	public static long savedDelay;
	/**
	 * When set, runRecovery first calls useMatchingItems; persisted together with savedDelay.
	 */
	public static boolean armed;

	/**
	 * The facade version picks the path. Older versions check a base limit, may resize, press a
	 * key and wait on flushSignal. Newer ones check a stored count and a base limit, press a key
	 * with that count and wait on MenuStates.SKIN_D. Any failed threshold stops all TaskRunner2
	 * tasks, sends a message and returns.
	 */
	private void runRecovery() {
		final GameActions actions = GameActions.instance;
		final GameFacade5 facade = GameFacade5.INSTANCE;

		if (armed) {
			useMatchingItems();
		}

		if (facade.getVersion() < constants[15]) {
			if (facade.getBaseLimit() < constants[16]) {
				TaskRunner2.stopAll();
				MessageHelper.sendRequest(idleMessage);
				return;
			}

			// Resizes only when both height and width differ from the targets; a view that matches
			// in one dimension is left alone.
			if (actions.getHeight() != constants[17] && actions.getWidth() != constants[18]) {
				actions.notifyGame(constants[17], constants[18]);
				actions.sendRect(constants[17], constants[18], constants[0], constants[1]);
				CounterMonitor.pause(500);
			}

			// The counter is read before the key press, so a change that lands while the key is
			// being handled still counts in awaitChangeFrom.
			final int before = Signals.flushSignal.getCounter();

			facade.onKeyPress(
				facade.getVersion() < constants[10] ?
					constants[19] : constants[20]);

			// Waits up to 15 seconds; the 500 ms pause follows only an observed change, and a
			// timeout simply returns.
			if (Signals.flushSignal.awaitChangeFrom(before, 15000)) {
				CounterMonitor.pause(500);
			}
		} else {
			// The value stored under statusKey serves both as a minimum check and as the argument
			// to onKeyDown.
			final int stored = SettingsStore.get(statusKey);

			if (stored < constants[21]) {
				TaskRunner2.stopAll();
				MessageHelper.sendRequest(lowCountMessage);
				return;
			}

			if (facade.getBaseLimit() < constants[22]) {
				TaskRunner2.stopAll();
				MessageHelper.sendRequest(lowStockMessage);
				return;
			}

			final int before = MenuStates.SKIN_D.getCounter();

			facade.onKeyDown(stored);

			if (MenuStates.SKIN_D.awaitChangeFrom(before, 15000)) {
				CounterMonitor.pause(500);

				// cleanUpAndMove is tried only after the SKIN_D change is seen, with a further
				// 1000 ms pause when it reports success.
				if (TaskRunner.cleanUpAndMove(constants[23])) {
					CounterMonitor.pause(1000);
				}
			}
		}
	}

	/**
	 * Set by handleCommand for skip or search commands and read by update and waitForState;
	 * volatile so a write from the command path is seen by those polling loops.
	 */
	private volatile boolean stopped;
	private static String lowStockMessage = decodeString48(new byte[] {});

	/**
	 * Polls the level index every 100 ms until it equals mode or timeoutMs passes. A set stopped
	 * flag ends the wait early with the same result as a timeout, while a match returns the other
	 * result; with 15000 ms the loop makes at most about 150 checks.
	 */
	boolean waitForState(int mode, long timeoutMs) {
		final long deadline = System.currentTimeMillis() + timeoutMs;

		while (System.currentTimeMillis() < deadline) {
			if (stopped) {
				return constants[1] != 0;
			}

			if (GameActions.instance.getLevelIndex() == mode) {
				return constants[2] != 0;
			}

			CounterMonitor.pause(100);
		}

		return constants[1] != 0;
	}

	private static String stopPrefix = decodeString48(new byte[] {});
	private static String skipPrefix = decodeString48(new byte[] {});
	private static String searchText = decodeString48(new byte[] {});
	private static String hubPrefix = decodeString48(new byte[] {});
	private static String saveKey = decodeString48(new byte[] {});

	private static String encodedConstants = decodeString48(new byte[] {
		0x13, (byte) 0xea, 0x6d, (byte) 0x99, 0x77, 0x66, (byte) 0x82, 0x65,
		(byte) 0xd4, (byte) 0x98, (byte) 0xff, (byte) 0x9f, 0x28, 0x6a, (byte) 0x9e, 0x29,
		(byte) 0xc3, 0x3a, (byte) 0x9d, 0x67, 0x47, 0x36, (byte) 0xd2, (byte) 0xfd,
		(byte) 0x84, (byte) 0xa8, 0x2f, 0x67, (byte) 0xd8, (byte) 0xba, (byte) 0xae, 0x00,
		(byte) 0xb3, 0x4a, (byte) 0xcd, 0x4e, (byte) 0x97, (byte) 0xc6, 0x22, 0x33,
		(byte) 0xb4, (byte) 0xf8, 0x5f, 0x0e, (byte) 0x88, (byte) 0x8a, 0x7e, (byte) 0xfe,
		0x63, (byte) 0x9a, (byte) 0xfd, 0x1a, (byte) 0x9a, (byte) 0xd9, 0x4f, (byte) 0xb4,
		0x21, 0x77, 0x72, (byte) 0xad, (byte) 0xb8, (byte) 0xda, 0x0e, (byte) 0xdb,
		0x53, (byte) 0xaa, 0x2d, 0x37, 0x37, (byte) 0xa6, (byte) 0xbb, (byte) 0xe0,
		0x64, 0x58, (byte) 0xbf, (byte) 0xdf, 0x25, (byte) 0xca, (byte) 0xde, (byte) 0xca,
		0x03, 0x2b, 0x5d, (byte) 0x8b, 0x07, 0x4e, (byte) 0x92, 0x55,
		(byte) 0xc4, 0x6f, 0x66, (byte) 0xb3, 0x5a, (byte) 0x8e, (byte) 0xee, 0x1a,
		(byte) 0xf3, (byte) 0xf5, 0x4f, 0x03, 0x57, 0x06, (byte) 0xe2, (byte) 0xe7,
		(byte) 0xf4, (byte) 0xb8, 0x1f, 0x72, (byte) 0xc8, 0x4a, (byte) 0xb6, 0x24,
		(byte) 0xa3, 0x5a, (byte) 0xa5, 0x52, (byte) 0xa7, (byte) 0xd6, (byte) 0xca,
		(byte) 0xcd, (byte) 0xa4, (byte) 0xc8, 0x4f, 0x21, (byte) 0xf8, (byte) 0x9a, 0x46,
		(byte) 0xf3, (byte) 0x93, 0x6a, (byte) 0xed, 0x17, (byte) 0xf7, (byte) 0xe6, (byte) 0xfa,
		0x1f, 0x54, 0x18, 0x7f, 0x13, (byte) 0xa8, (byte) 0xea, 0x16,
		(byte) 0xc1, 0x43, (byte) 0xba, 0x1d, 0x0e, (byte) 0xc7, (byte) 0xb6, 0x52,
		(byte) 0xd0, (byte) 0x87, 0x28, (byte) 0xaf, (byte) 0xcf, 0x1a, (byte) 0xe6, 0x2e,
		(byte) 0xda, 0x33, 0x2f, 0x4d, (byte) 0xfb, 0x28, 0x05, (byte) 0xf6,
		0x45, 0x34, 0x79, (byte) 0xe4, (byte) 0xbc, 0x08, 0x0a, 0x18,
		0x2a, (byte) 0xe3, 0x1b, 0x65, (byte) 0xab, 0x67, 0x16, 0x59,
		0x75, (byte) 0xe4, (byte) 0x88, 0x56, 0x6c, 0x38, 0x5a, (byte) 0xcd,
		(byte) 0xd2, (byte) 0xd3, 0x2a, (byte) 0xad, 0x16, (byte) 0xe7, 0x26,
		(byte) 0xc2, 0x26, 0x63, (byte) 0xd8, 0x3f, 0x5f, (byte) 0xaa,
		0x4e, 0x5e, 0x4a, (byte) 0x83, 0x3d, 0x4a, 0x0b, (byte) 0x87,
		(byte) 0xf6, 0x2f, (byte) 0xb1, 0x44, (byte) 0xe8, 0x6c, 0x0c, (byte) 0x98,
		(byte) 0xfa, 0x6e, (byte) 0xe3, 0x73, (byte) 0x8a, 0x0e, 0x0a, (byte) 0xd7,
		(byte) 0x86, (byte) 0x9d, 0x7e, 0x74, 0x38, (byte) 0x9c, (byte) 0xb1, 0x0c,
		(byte) 0xca, 0x3e, (byte) 0xea, (byte) 0xd9, (byte) 0xda, 0x3d, (byte) 0xe8, 0x0b,
		0x56, (byte) 0xb2, (byte) 0xb6, 0x66, 0x2d, (byte) 0xcf, (byte) 0xac, 0x78,
		(byte) 0x82, (byte) 0xce, 0x3a, 0x13, 0x5b, 0x67, 0x62
	});

	/**
	 * Filled once by decodeConstants in the static initializer; every index used elsewhere assumes
	 * the array is long enough.
	 */
	private static int[] constants;

	/**
	 * Entry point that queues a fresh Routine with TaskRunner2.
	 */
	public static void main() {
		TaskRunner2.schedule(new Routine());
	}

	// Unpacks four chars of the encoded string into each int.
	private static void decodeConstants() {
		// Int i takes chars 4i to 4i+3, most significant first, so chars 0x00, 0x00, 0x01, 0x02
		// give 258. A trailing group shorter than four chars is dropped, and each char must fit in
		// eight bits or it overlaps the next field.
		final String encoded = encodedConstants;
		final int count = encoded.length() / 4;

		constants = new int[count];

		for (int index = 0; index < count; index++) {
			constants[index] =
				(encoded.charAt(index << 2) << 24)
					| (encoded.charAt((index << 2) + 1) << 16)
					| (encoded.charAt((index << 2) + 2) << 8)
					| encoded.charAt((index << 2) + 3);
		}
	}

	// ============================================================
	// util
	// ============================================================

	private static String decodeString48(byte[] encoded) {
		// The final two input bytes are a big-endian checksum. Each other byte is XORed with the
		// low byte of index times 13, XORed with key byte (index*7+3) mod 16, and then has key
		// byte index mod 16 subtracted.
		final int length = encoded.length - 2;
		final byte[] decoded = new byte[length];
		final byte[] key = key48();

		for (int index = 0; index < length; index++) {
			int value = encoded[index] & 0xff;
			value ^= (index * 13) & 0xff;
			value ^= key[(index * 7 + 3) & 15] & 0xff;
			value -= key[index & 15] & 0xff;
			decoded[index] = (byte) (value & 0xff);
		}

		// A 31-based rolling hash kept to 16 bits: decoded bytes 1 and 2 give 1, then 1*31+2 = 33,
		// so the trailer must be 0x00, 0x21.
		int checksum = 0;
		for (int index = 0; index < length; index++) {
			checksum = (checksum * 31 + (decoded[index] & 0xff)) & 0xffff;
		}

		final int expected =
			((encoded[length] & 0xff) << 8) | (encoded[length + 1] & 0xff);

		// A checksum mismatch and a failed UTF-8 conversion both yield an empty string rather than
		// an exception.
		if (checksum != expected) {
			return "";
		}

		try {
			return new String(decoded, 0, length, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static byte[] key48() {
		return new byte[] {};
	}

	/**
	 * Builds one actionTable row with constants[0] slots, putting op at slot constants[1] and id
	 * at slot constants[2]; update reads those same two slots as the setMapSize arguments.
	 */
	private static void setActionEntry(int index, int op, int id) {
		final int[] entry = new int[constants[0]];

		entry[constants[1]] = op;
		entry[constants[2]] = id;
		actionTable[index] = entry;
	}
	// ============================================================
	// start
	// ============================================================

	private static int[] itemIds;

	static {
		// Must come first, because the id list, the action table and loadSettings all index
		// constants.
		decodeConstants();

		final int[] ids = new int[constants[24]];
		ids[constants[1]] = constants[25];
		ids[constants[2]] = constants[26];
		ids[constants[0]] = constants[27];
		ids[constants[28]] = constants[29];
		ids[constants[30]] = constants[31];
		ids[constants[32]] = constants[33];
		itemIds = ids;

		// Rows not set below stay null, so codeToIndex may only return indexes that one of these
		// calls fills.
		actionTable = new int[constants[34]][];
		setActionEntry(constants[3], constants[4], constants[35]);
		setActionEntry(constants[4], constants[36], constants[35]);
		setActionEntry(constants[37], constants[38], constants[39]);
		setActionEntry(constants[40], constants[41], constants[42]);
		setActionEntry(constants[43], constants[44], constants[42]);
		setActionEntry(constants[5], constants[45], constants[46]);
		setActionEntry(constants[6], constants[47], constants[48]);
		setActionEntry(constants[7], constants[49], constants[42]);
		setActionEntry(constants[8], constants[50], constants[51]);
		setActionEntry(constants[11], constants[52], constants[53]);
		setActionEntry(constants[12], constants[54], constants[55]);
		setActionEntry(constants[10], constants[56], constants[57]);
		setActionEntry(constants[9], constants[58], constants[59]);

		// Runs last, so saved values override the field defaults at class load.
		loadSettings();
	}

	/**
	 * Reads an int delay, then a boolean flag. A missing record leaves the defaults, and a short
	 * or unreadable record is deleted so later loads start clean.
	 */
	static void loadSettings() {
		final byte[] saved = RecordStorage.readRecord(saveKey);

		if (saved != null) {
			try {
				final DataInputStream stream =
					new DataInputStream(new ByteArrayInputStream(saved));

				savedDelay = stream.readInt();
				armed = stream.readBoolean();
				stream.close();
			} catch (Exception ignored) {
				RecordStorage.deleteStore(saveKey);
			}
		}
	}

	public Routine() {
	}

	/**
	 * Calls the superclass first, then resets stopped to its cleared value.
	 */
	@Override
	public void markStarted() {
		super.markStarted();
		stopped = constants[1] != 0;
	}

	// ============================================================
	// main tick
	// ============================================================

	@Override
	protected void update() throws Exception {
		// Steps run in priority order and each branch returns. After 180000 ms idle the game is
		// reset and the sleep timer resumed for 16000 ms, and a loaded state does nothing. A
		// pending stop clears the flag and resets players between two 2-second pauses; otherwise
		// the level index selects the special item, a table move, recovery or a fallback move.
		final GameActions actions = GameActions.instance;

		if (isIdleFor(180000)) {
			GameResetter.resetIfNotInGame();
			SleepTimer.resume(16000);
			return;
		}

		if (actions.isLoaded()) {
			return;
		}

		if (stopped) {
			stopped = constants[1] != 0;
			CounterMonitor.pause(2000);
			actions.resetPlayers();
			CounterMonitor.pause(2000);
			return;
		}

		final int mode = actions.getLevelIndex();

		if (mode == constants[11]) {
			useSpecialItem();
			return;
		}

		final int index = codeToIndex(mode);

		if (index != constants[13]) {
			final int[] entry = actionTable[index];
			actions.setMapSize(entry[constants[1]], entry[constants[2]]);
			actions.sendMove(index, constants[13]);

			// A state change confirmed within 15 seconds pauses 1000 ms for the constants[10]
			// mode, or savedDelay otherwise.
			if (waitForState(index, 15000)) {
				CounterMonitor.pause(
					mode == constants[10] ? 1000 : savedDelay
				);
			}

			return;
		}

		if (mode == constants[14]) {
			runRecovery();
			return;
		}

		// Keeps at least 2000 ms after startTime: if 500 ms have passed and the game is not busy,
		// it pauses 1500 ms before cleanUpAndMove.
		final long elapsed = System.currentTimeMillis() - startTime;

		if (actions.isNotBusy() && elapsed < 2000) {
			CounterMonitor.pause(2000 - elapsed);
		}

		if (TaskRunner.cleanUpAndMove(constants[14])) {
			CounterMonitor.pause(2500);
		}
	}

	// ============================================================
	// commands
	// ============================================================

	@Override
	protected boolean handleCommand(String command) {
		// Each prefix bumps one shared counter. Stop wakes the flushSignal wait in runRecovery,
		// skip or search sets stopped and wakes the startSignal wait in useSpecialItem, and hub
		// wakes the SKIN_D wait; anything else goes to the superclass.
		if (command.startsWith(stopPrefix)) {
			Signals.flushSignal.increment();
			return constants[2] != 0;
		}

		if (command.startsWith(skipPrefix)
			|| command.indexOf(searchText) != constants[13]) {
			stopped = constants[2] != 0;
			Signals.startSignal.increment();
			return constants[1] != 0;
		}

		if (command.startsWith(hubPrefix)) {
			MenuStates.SKIN_D.increment();
			return constants[2] != 0;
		}

		return super.handleCommand(command);
	}

	// ============================================================
	// actions
	// ============================================================

	private void useSpecialItem() {
		// If the named item is found, sends its turnCount with onKeyUp, reading startSignal
		// beforehand so the reply is not missed; touch and a 2-second pause follow only if the
		// counter moves within 15 seconds.
		final Mover item = GameFacade5.INSTANCE.findByName(targetItemName);

		if (item != null) {
			final int before = Signals.startSignal.getCounter();

			GameFacade5.INSTANCE.onKeyUp(item.turnCount);

			if (Signals.startSignal.awaitChangeFrom(before, 15000)) {
				touch();
				CounterMonitor.pause(2000);
			}
		}
	}

	/**
	 * Fetches a list, waiting up to 15000 ms, and sends one sendPoint with a 50 ms pause for each
	 * DataRecord whose value appears in itemIds. The break keeps a repeated id in itemIds from
	 * sending twice for one record, and entries that are not DataRecords are skipped.
	 */
	static void useMatchingItems() {
		final Vector list = ProbeTask.fetchList(15000);

		if (list != null) {
			for (int index = constants[1]; index < list.size(); index++) {
				final Object value = list.elementAt(index);

				if (value instanceof DataRecord) {
					final short itemId = ((DataRecord) value).value;

					for (int inner = constants[1]; inner < itemIds.length; inner++) {
						if (itemIds[inner] == itemId) {
							GameActions.instance.sendPoint(
								itemId,
								constants[2]
							);

							CounterMonitor.pause(50);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Writes the int-then-boolean layout that loadSettings reads. savedDelay is narrowed to int,
	 * so only its low 32 bits survive a round trip, and any exception is swallowed without being
	 * reported.
	 */
	public static void saveSettings() {
		try {
			final ByteArrayOutputStream buffer =
				new ByteArrayOutputStream();
			final DataOutputStream stream =
				new DataOutputStream(buffer);

			stream.writeInt((int) savedDelay);
			stream.writeBoolean(armed);
			// Flushes before toByteArray so every written byte is in the buffer.
			stream.flush();

			RecordStorage.writeRecord(saveKey, buffer.toByteArray());
			stream.close();
			buffer.close();
		} catch (Exception ignored) {
		}
	}
}
