/*
 * Runs the target seeker for a level picked from a menu, and shows its score. showMenu offers one
 * LaunchAction for the handler unit's own level when it qualifies, plus one for the any-level
 * value. Running an action calls launch, which builds a HuntScreen (the TargetSeeker constructor
 * records the current level index as originId). If that level passes isAttackable, the screen is
 * scheduled with TaskRunner2; otherwise a request message is sent. Incoming text passes through
 * handleCommand, which may call commitTarget before the base handler sees it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Seeker mode that is launched from a menu, either for the current unit's
 * level or for any level.
 */
public final class HuntScreen extends TargetSeeker {

	/**
	 * Every string field here is set once by initStrings2 in the static block, before any menu or
	 * screen code reads it.
	 */
	private static String labelPrefix;
	private static String fallbackLabel;
	private static String displayName;
	private static String messageA;
	private static String messageB;
	private static String searchToken;
	private static String excludedPrefix;
	private static String scorePrefix;
	private static String scoreSuffix;
	private static String intTableSource2;
	/**
	 * Int constants unpacked from intTableSource2, used as menu limits, level values, sentinels
	 * and boolean results.
	 */
	private static int[] intTable6;
	private static int opaqueGuard;

	/** Action thunk that constructs and schedules this mode. */
	public static final class LaunchAction implements Action {
		private static int opaqueGuard;
		/**
		 * Passed unchanged to launch and then to the TargetSeeker constructor as its mode, which
		 * findTarget uses to filter candidates by level.
		 */
		private final int kind;

		public LaunchAction(final int kind) {
			this.kind = kind;
		}

		@Override
		public void execute() {
			if (opaqueGuard < opaqueGuard) {
				opaqueGuard = (opaqueGuard * 5 + 3) % 5;
			}
			HuntScreen.launch(this.kind);
		}
	}

	static {
		// Order matters: initIntTable2 unpacks intTableSource2, which initStrings2 sets, so
		// swapping the two calls would read a null source.
		initStrings2();
		initIntTable2();
	}

	public HuntScreen(final int mode) {
		super(mode);
	}

	@Override
	public void markStarted() {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 5 + 3) % 5;
		}
		super.markStarted();
	}

	@Override
	protected void paintTask(final Graphics g, final int y) {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 5 + 1) % 5;
		}
		// score is raised by TargetSeeker.onRequest once for each matching reply, so the HUD line
		// shows how many confirmed hits this run has counted.
		HudRenderer.drawText(g, new StringBuilder(HuntScreen.scorePrefix).append(this.score)
				.append(HuntScreen.scoreSuffix).toString(), y);
	}

	@Override
	protected boolean handleCommand(final String s) {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 7 + 5) % 4;
		}
		// Text that holds the search token or starts with the excluded prefix calls commitTarget,
		// which moves the pending name into the collected list and bumps the timer. It then
		// returns at once, so the base handler never sees it.
		if (s.indexOf(HuntScreen.searchToken) != intTable6[1]
				|| s.startsWith(HuntScreen.excludedPrefix)) {
			this.commitTarget();
			return intTable6[4] != 0;
		}
		// Names rejected by the shared prefix check are swallowed here without committing
		// anything.
		if (TargetSeeker.isExcludedName(s)) {
			return intTable6[4] != 0;
		}
		return super.handleCommand(s);
	}

	@Override
	long getRetryDelay() {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 7 + 6) % 4;
		}
		// Shorter than the base class's 3500 ms, so while the game is busy this mode may retry its
		// move back to the origin level 500 ms sooner.
		return 3000L;
	}

	@Override
	int getKind() {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 5 + 4) % 4;
		}
		// Sent with each pointer command in approachTarget and compared with reply codes in
		// onRequest, so both sides must use this same value.
		return intTable6[3];
	}

	/**
	 * @param kind level a target must have, or the value that accepts any
	 *             level
	 */
	static void launch(final int kind) {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 5 + 1) % 5;
		}
		final HuntScreen screen;
		// The constructor captures the level index at launch time, so the check applies to the
		// level the player is on when the menu item fires.
		if (isAttackable((screen = new HuntScreen(kind)).originId)) {
			TaskRunner2.schedule(screen);
			MessageHelper.showMessage(HuntScreen.messageA);
		} else {
			// No task is scheduled on this path, so a refused launch leaves no seeker running.
			MessageHelper.sendRequest(HuntScreen.messageB);
		}
	}

	/**
	 * Builds the launch menu: an item for the current unit's level (if
	 * applicable) plus an item for any level.
	 */
	public static void showMenu() {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 5 + 1) % 5;
		}
		final Vector items = new Vector();
		final Unit unitopt;
		// Offered only for an existing handler unit in mode 0 whose level is below the menu limit;
		// otherwise only the any-level item appears.
		if ((unitopt = GameFacade3.instance.getHandler()) != null
				&& unitopt.mode == 0
				&& unitopt.level < intTable6[0]) {
			// The item's label is the prefix plus the unit's label, and it launches with the
			// unit's level as the mode.
			items.addElement(new MenuItem(new StringBuilder(HuntScreen.labelPrefix)
					.append(unitopt.label).toString(), new LaunchAction(unitopt.level)));
		}
		// Always added, so the menu is never empty.
		items.addElement(new MenuItem(HuntScreen.fallbackLabel, new LaunchAction(intTable6[1])));
		ScrollMenu2.getInstance().setItemsList(items, intTable6[2]);
	}

	@Override
	public String toString() {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 5 + 5) % 4;
		}
		return HuntScreen.displayName;
	}

	private static void initIntTable2() {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 3 + 4) % 5;
		}
		// every four chars of the source string pack one int, high char first
		final String src = HuntScreen.intTableSource2;
		final int len = src.length() / 4;
		HuntScreen.intTable6 = new int[len];
		for (int i = 0; i < len; ++i) {
			// Example: chars 0x00, 0x00, 0x01, 0x02 pack to 0x00000102, which is 258; trailing
			// chars that do not fill a group of four are ignored.
			HuntScreen.intTable6[i] = src.charAt(i * 4) << 24 | src
					.charAt(i * 4 + 1) << 16 | src
					.charAt(i * 4 + 2) << 8 | src
					.charAt(i * 4 + 3);
		}
	}

	private static void initStrings2() {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 3 + 3) % 5;
		}
		HuntScreen.labelPrefix = decodeString62d0(new byte[]{});
		HuntScreen.fallbackLabel = decodeString62d0(new byte[]{});
		HuntScreen.displayName = decodeString62d0(new byte[]{});
		HuntScreen.messageA = decodeString62d0(new byte[]{});
		HuntScreen.messageB = decodeString62d0(new byte[]{});
		HuntScreen.searchToken = decodeString62d0(new byte[]{});
		HuntScreen.excludedPrefix = decodeString62d0(new byte[]{});
		HuntScreen.scorePrefix = decodeString62d0(new byte[]{});
		HuntScreen.scoreSuffix = decodeString62d0(new byte[]{});
		HuntScreen.intTableSource2 = decodeString62d0(new byte[]{});
	}

	/** Decodes the payload and checks it against the trailing 16-bit checksum. */
	private static String decodeString62d0(final byte[] b) {
		if (opaqueGuard < opaqueGuard) {
			opaqueGuard = (opaqueGuard * 3 + 2) % 4;
		}
		final int pLen;
		// The last two bytes of the input are a checksum, so the payload is two bytes shorter.
		// Each payload byte is XORed with i*13 and a key byte, and then a second key byte is
		// subtracted.
		final byte[] p = new byte[pLen = b.length - 2];
		final byte[] k = {};
		for (int i = 0; i < pLen; ++i) {
			p[i] = (byte) (b[i] & 0xFF ^ i * 13 & 0xFF ^ k[i * 7 + 3 & 0xF] & 0xFF);
			int n = i & 0xF;
			p[i] -= k[n] & 0xFF;
		}
		int cc = 0;
		for (int i = 0; i < pLen; ++i) {
			// A rolling hash kept in 16 bits. Example: payload bytes 65, 66 give 65, then 65*31+66
			// = 2081 (0x0821).
			cc = cc * 31 + (p[i] & 0xFF) & 0xFFFF;
		}
		// The stored checksum is read big-endian from the two trailing bytes. A mismatch or a
		// charset failure yields an empty string instead of an exception.
		if (cc != ((b[pLen] & 0xFF) << 8 | (b[pLen + 1] & 0xFF))) {
			return "";
		}
		try {
			return new String(p, 0, pLen, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
