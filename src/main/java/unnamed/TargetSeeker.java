/*
 * Holds the shared loop for seekers that find units, walk up to them and send each a pointer
 * command, while tracking the names already handled. The runner calls update, which only works
 * while isLoaded is false. On the origin level and state it calls process, and so approachTarget.
 * Otherwise it moves back to the recorded origin or retries the level change. Replies come back
 * through onRequest and handleCommand; these bump a CounterMonitor that approachTarget waits on.
 * lastCommandTime is static, so all seekers share one throttle. Subclasses supply getKind and may
 * override getRetryDelay and process.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * Base class for loops that find unit targets, walk up to them and send
 * them a command, keeping track of the names already handled.
 */
abstract class TargetSeeker extends Task {
	/**
	 * Unpacked from intTableSource in the static block; index 3 and index 4 supply the two boolean
	 * results, and the other entries serve as level ids, thresholds and offsets.
	 */
	private static int[] intTable;

	/** Reset to zero in {@link #reset()}; compared against {@link #getRetryDelay()}. */
	long lastActionTime;
	/** Time of the last move or stall handling. */
	long lastMoveTime;

	private static final Random random;
	/**
	 * Static, so it spaces commands across every seeker instance. onRequest may set it up to one
	 * second ahead to lengthen the next wait.
	 */
	static long lastCommandTime;

	/**
	 * Level index captured at construction; update compares against it to decide whether to work
	 * here or move back.
	 */
	final int originId;
	/**
	 * Names whose targets were confirmed through commitTarget; never cleared, so findTarget skips
	 * them for the life of this object.
	 */
	private final Vector collectedNames;
	/**
	 * Its counter is read before each pointer command and bumped by commitTarget and onRequest,
	 * which ends the wait in approachTarget.
	 */
	private CounterMonitor timer;
	/**
	 * Name of the unit last sent a command; commitTarget moves it into collectedNames only if a
	 * commit arrives before the next command replaces it.
	 */
	private String pendingName;
	/**
	 * Names skipped for now in any-level mode; cleared on reset, when no target is found, and
	 * before a level change, so those units can be tried again.
	 */
	private final Vector ignoredNames;
	private int mode;
	private int originX;
	private int originY;
	private int originTarget;
	int score;
	private static String prefixA4;
	private static String prefixB4;
	private static String prefixC3;
	private static String intTableSource;
	private static int opaqueGuard;
	{
		// Instance initializers run before the constructor body, so reset() in the constructor can
		// already use ignoredNames.
		this.collectedNames = new Vector();
		this.ignoredNames = new Vector();
		this.timer = new CounterMonitor();
	}

	static {
		// Strings first, because initIntTable reads intTableSource, which initStrings sets.
		initStrings();
		initIntTable();
		random = new Random();
	}

	/**
	 * @param mode level a target must have, or the value that accepts any
	 *             level
	 */
	TargetSeeker(final int mode) {
		// The origin level, state and position are snapshotted here; update later sends the unit
		// back to exactly these values.
		final GameActions game = GameActions.instance;
		this.mode = mode;
		this.originId = game.getLevelIndex();
		this.originTarget = game.getLastState();
		this.originX = game.getHeight();
		this.originY = game.getWidth();
		this.reset();
	}

	/**
	 * @param low  inclusive lower bound
	 * @param high inclusive upper bound
	 * @return a uniformly-random value in {@code [low, high]}
	 */
	static int randomBetween(int low, int high) {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 5 + 2) % 4;
		}
		// Bounds given in either order work the same: randomBetween(9, 2) is handled as
		// randomBetween(2, 9).
		if (low > high) {
			final int tmp = low;
			low = high;
			high = tmp;
		}
		return low + TargetSeeker.random.nextInt(high + intTable[3] - low);
	}

	boolean canRetry(final GameActions game) {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 7 + 5) % 4;
		}
		// While the game is busy, a retry is allowed only once getRetryDelay has passed since
		// lastActionTime. After reset that time is 0, so the first check passes at once.
		if (!game.isNotBusy()) {
			if (System.currentTimeMillis() - this.lastActionTime >= this
					.getRetryDelay()) {
				return intTable[3] != 0;
			}
			return intTable[4] != 0;
		} else {
			final long elapsed;
			// When not busy, the first two seconds of the run are padded out. Example: started 500
			// ms ago, so this pauses 1500 ms.
			if ((elapsed = System.currentTimeMillis() - this.startTime) < 2000L) {
				CounterMonitor.pause(2000L - elapsed);
			}
			return intTable[3] != 0;
		}
	}

	final void handleStall(final GameActions game) {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 3 + 3) % 4;
		}
		// The stall limit is 15 s plus a random extra, so repeated idle nudges do not fall on a
		// fixed period. When it passes, the unit re-sends its own position and the stall clock
		// restarts.
		if (System.currentTimeMillis() - this.lastMoveTime > 15000L + randomBetween(intTable[3], intTable[11]) * intTable[12]) {
			this.touch();
			this.lastMoveTime = System.currentTimeMillis();
			game.notifyGame(game.getHeight(), game.getWidth());
			game.sendRect(game.getHeight(), game.getWidth(), intTable[10], intTable[4]);
			CounterMonitor.pause(1000L);
		}
	}

	/**
	 * @param kind a mode id
	 * @return {@code true} for the special modes and one further mode
	 */
	static boolean isProtected(final int kind) {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 5 + 5) % 4;
		}
		// Returns the flag from intTable[3] for the three special kinds and one further kind, and
		// the intTable[4] flag otherwise.
		if (isSpecialKind(kind) || kind == intTable[5]) {
			return intTable[3] != 0;
		}
		return intTable[4] != 0;
	}

	/**
	 * @param kind a mode id
	 * @return {@code true} if the mode is protected, or is a defined slot
	 *         other than the excluded one
	 */
	static boolean isAttackable(final int kind) {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 7 + 4) % 5;
		}
		// A kind fails only when it is not protected and is either the excluded slot or has no
		// defined slot in TaskRunner.
		if (!isProtected(kind)
				&& (kind == intTable[6] || !TaskRunner.isSlotDefined(kind))) {
			return intTable[4] != 0;
		}
		return intTable[3] != 0;
	}

	private static void initIntTable() {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 3 + 5) % 5;
		}
		// every four chars of the source string pack one int, high char first
		final String src = TargetSeeker.intTableSource;
		final int len = src.length() / 4;
		TargetSeeker.intTable = new int[len];
		for (int i = 0; i < len; ++i) {
			TargetSeeker.intTable[i] = src.charAt(i * 4) << 24 | src
					.charAt(i * 4 + 1) << 16 | src
					.charAt(i * 4 + 2) << 8 | src
					.charAt(i * 4 + 3);
		}
	}

	@Override
	public void markStarted() {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 5 + 5) % 5;
		}
		super.markStarted();
		// reset runs after the superclass has marked the start, so a restarted task begins with
		// fresh timers and no ignored names. collectedNames keeps its entries.
		this.reset();
	}

	private void reset() {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 5 + 1) % 4;
		}
		this.lastActionTime = 0L;
		this.lastMoveTime = System.currentTimeMillis();
		if (!this.ignoredNames.isEmpty()) {
			this.ignoredNames.removeAllElements();
		}
	}

	@Override
	public final int getCount() {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 7 + 5) % 5;
		}
		return this.score;
	}

	@Override
	protected void update() {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 3 + 5) % 5;
		}
		final GameActions game;
		// Three cases follow: on the origin level and state, process does the work. On the origin
		// level in another state, the unit moves back and waits up to 5 s. Off the origin level, a
		// special origin stops every task; otherwise the level change is retried when canRetry
		// allows.
		if (!(game = GameActions.instance).isLoaded()) {
			if (game.getLevelIndex() == this.originId) {
				if (game.getLastState() == this.originTarget) {
					this.process(game);
				} else {
					game.setMapSize(this.originX, this.originY);
					game.sendMove(this.originId, this.originTarget);
					if (waitForState(game, this.originTarget, 5000L)) {
						CounterMonitor.pause(1500L);
					}
				}
			} else if (isSpecialKind(this.originId)) {
				TaskRunner2.stopAll();
			} else if (this.canRetry(game)) {
				if (!this.ignoredNames.isEmpty()) {
					this.ignoredNames.removeAllElements();
				}
				if (TaskRunner.cleanUpAndMove(this.originId)) {
					this.lastActionTime = System.currentTimeMillis();
					// A shorter settle time when the move already landed in the origin state, and
					// a longer one otherwise.
					CounterMonitor.pause((game.getLastState() == this.originTarget) ? 1500L : 3500L);
				}
			}
		}
	}

	void process(final GameActions game) {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 5 + 5) % 5;
		}
		this.approachTarget(game);
	}

	final void approachTarget(final GameActions game) {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 3 + 2) % 4;
		}
		// Protected levels use a 2 s gap between commands; all others use 6 s.
		final long timeout = isProtected(game.getLevelIndex()) ? 2000L : 6000L;
		if (System.currentTimeMillis() - TargetSeeker.lastCommandTime > timeout) {
			final Unit target;
			// With no candidate left, the ignore list is emptied so skipped units come back next
			// pass, and the stall check may nudge the unit.
			if ((target = this.findTarget(game)) == null) {
				if (!this.ignoredNames.isEmpty()) {
					this.ignoredNames.removeAllElements();
				}
				this.handleStall(game);
			} else {
				// In any-level mode a chosen name is added to the ignore list at once, so the next
				// pass moves on to another unit even if this one never answers.
				if (this.mode == intTable[7] && !this.ignoredNames
						.contains(target.label)) {
					this.ignoredNames.addElement(target.label);
				}
				// The unit moves only when either axis differs by more than the reach in
				// intTable[8]. It stops intTable[9] short on the side it comes from.
				if (Math.abs(game.getHeight() - target.posX) > intTable[8] || Math
						.abs(game.getWidth() - target.posY) > intTable[8]) {
					this.lastMoveTime = System.currentTimeMillis();
					final int targetX = (game.getHeight() < target.posX) ? (target.posX - intTable[9]) : (target.posX + intTable[9]);
					game.notifyGame(targetX, target.posY);
					game.sendRect(targetX, target.posY, intTable[10], intTable[4]);
					CounterMonitor.pause(100L);
				}
				TargetSeeker.lastCommandTime = System.currentTimeMillis();
				this.pendingName = target.label;
				// The counter is read before the command is sent, so a reply that arrives during
				// sendPointer still counts as a change when the wait starts.
				final int counter = this.timer.getCounter();
				GameFacade3.instance.sendPointer(target.level, this.getKind());
				if (this.timer.awaitChangeFrom(counter, 5000L)) {
					this.touch();
					this.lastMoveTime = System.currentTimeMillis();
				}
			}
		}
	}

	private Unit findTarget(final GameActions game) {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 7 + 6) % 4;
		}
		// Works on a copy, so the list may change in the game while this loop runs.
		final Vector units = game.copyList();
		for (int i = intTable[4]; i < units.size(); ++i) {
			final Object element;
			if ((element = units.elementAt(i)) instanceof Unit) {
				final Unit candidate;
				// The first unit in list order that passes every test is returned: kind 0, not
				// flagged, mode 0, a level other than the player's, below the limit, not ignored
				// or collected, and matching the mode unless in any-level mode.
				if ((candidate = (Unit) element).kind == 0 && !candidate.flagged && candidate.mode == 0 && candidate.level != game.getLevel() && candidate.level < intTable[13] && !this.ignoredNames
						.contains(candidate.label) && !this.collectedNames
						.contains(candidate.label) && (this.mode == intTable[7] || this.mode == candidate.level)) {
					return candidate;
				}
			}
		}
		return null;
	}

	final void commitTarget() {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 3 + 4) % 5;
		}
		// The name is added once only; the counter is bumped even without a pending name, so a
		// waiting approachTarget is still released.
		if (this.pendingName != null) {
			if (!this.collectedNames.contains(this.pendingName)) {
				this.collectedNames.addElement(this.pendingName);
			}
			this.pendingName = null;
		}
		this.timer.increment();
	}

	@Override
	protected boolean onRequest(final int level, final int value, final int code, final String text) {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 7 + 7) % 4;
		}
		// Text replies go to handleCommand, also release the waiter and restart the shared
		// throttle.
		if (code == intTable[7]) {
			this.handleCommand(text);
			this.timer.increment();
			TargetSeeker.lastCommandTime = System.currentTimeMillis();
			return intTable[3] != 0;
		}
		// A reply with this seeker's kind for the player's own level counts as a hit and raises
		// score by intTable[3].
		if (code == this.getKind()
				&& level == GameActions.instance.getLevel()) {
			this.timer.increment();
			this.score += intTable[3];
			TargetSeeker.lastCommandTime = System.currentTimeMillis();
		} else if (code == intTable[8] && this
				.getKind() == intTable[14] && !isProtected(GameActions.instance.getLevelIndex())) {
			// Setting the time one second ahead makes the next command wait that much longer than
			// the normal gap.
			TargetSeeker.lastCommandTime = System.currentTimeMillis() + 1000L;
		}
		return intTable[4] != 0;
	}

	long getRetryDelay() {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 7 + 5) % 4;
		}
		return 3500L;
	}

	abstract int getKind();

	static boolean waitForState(final GameActions game, final int target, final long timeoutMs) {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 3 + 4) % 5;
		}
		final long deadline = System.currentTimeMillis() + timeoutMs;
		// Polls every 100 ms; a 5000 ms timeout gives about 50 checks before it reports failure.
		while (game.getLastState() != target) {
			if (System.currentTimeMillis() >= deadline) {
				return intTable[4] != 0;
			}
			CounterMonitor.pause(100L);
		}
		return intTable[3] != 0;
	}

	static boolean isSpecialKind(final int kind) {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 7 + 7) % 5;
		}
		if (kind == intTable[0] || kind == intTable[1] || kind == intTable[2]) {
			return intTable[3] != 0;
		}
		return intTable[4] != 0;
	}

	static boolean isExcludedName(final String name) {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 5 + 3) % 5;
		}
		// Matches by prefix only, so any name that begins with one of the three decoded prefixes
		// is excluded.
		if (name.startsWith(TargetSeeker.prefixA4) || name.startsWith(TargetSeeker.prefixB4) || name
				.startsWith(TargetSeeker.prefixC3)) {
			return intTable[3] != 0;
		}
		return intTable[4] != 0;
	}

	/** Decodes the payload and checks it against the trailing 16-bit checksum. */
	private static String decodeString66(final byte[] b) {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 5 + 5) % 4;
		}
		final int pLen;
		// The same scheme as HuntScreen's decoder: the last two input bytes are a big-endian
		// 16-bit checksum over the decoded payload.
		final byte[] p = new byte[pLen = b.length - 2];
		final byte[] k = {};
		for (int i = 0; i < pLen; ++i) {
			p[i] = (byte) (b[i] & 0xFF ^ i * 13 & 0xFF ^ k[i * 7 + 3 & 0xF] & 0xFF);
			int n = i & 0xF;
			p[i] -= k[n] & 0xFF;
		}
		int cc = 0;
		for (int i = 0; i < pLen; ++i) {
			cc = cc * 31 + (p[i] & 0xFF) & 0xFFFF;
		}
		// A mismatch returns an empty string, and a name check against an empty prefix would then
		// match every name.
		if (cc != ((b[pLen] & 0xFF) << 8 | (b[pLen + 1] & 0xFF))) {
			return "";
		}
		try {
			return new String(p, 0, pLen, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static void initStrings() {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 5 + 1) % 5;
		}
		final byte[] tmp1 = new byte[23];
		tmp1[0] = 87;
		tmp1[1] = -14;
		tmp1[2] = -122;
		tmp1[3] = -52;
		tmp1[5] = -82;
		tmp1[6] = -21;
		tmp1[7] = 1;
		tmp1[8] = -123;
		tmp1[9] = -82;
		tmp1[10] = -19;
		tmp1[11] = -103;
		tmp1[12] = -55;
		tmp1[13] = -84;
		tmp1[14] = 18;
		tmp1[15] = -12;
		tmp1[16] = -63;
		tmp1[17] = -85;
		tmp1[18] = -77;
		tmp1[19] = -107;
		tmp1[20] = 51;
		tmp1[21] = 52;
		tmp1[22] = -123;
		TargetSeeker.prefixA4 = decodeString66(tmp1);
		TargetSeeker.prefixB4 = decodeString66(new byte[]{});
		TargetSeeker.prefixC3 = decodeString66(new byte[]{});
		TargetSeeker.intTableSource = decodeString66(new byte[]{});
	}
}
