/*
 * Draws the information overlay: a Profiler header, an optional task line, the player, server and
 * score lines, and then summary sections that stack because each drawer returns the next y. Labels
 * and layout constants come from strings decoded in the static block and from the numbers table
 * built out of numberSpec, so initStrings must run before initNumbers. lookup and addressOf
 * translate between keys and values of GameMidlet's three-level text tables, and resolveText
 * normalises each value they return or compare. paint and lookupServer catch every Throwable, so a
 * failure leaves a partly drawn frame or an empty server name instead of propagating.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class HudRenderer {
	/**
	 * When set, Profiler.drawHeader is told to hide details, and drawInfo skips the player, score
	 * and summary block.
	 */
	public static boolean hideDetails;

	private static String lookupMarker;

	private static String markerOne;

	private static String replacementOne;

	private static String markerTwo;

	private static String replacementTwo;

	private static String serverPrefix;

	private static String statsPrefix;

	private static String separator;

	private static String numberSpec;

	/**
	 * Layout constants and indexes filled by initNumbers. They serve as y values, loop starts and
	 * the offset from a key to its value in the text tables.
	 */
	private static int[] numbers;

	private static String nameLabel;

	private static String expiryLabel;

	private static String scoreLabel;

	private static String sessionLabel;

	private static String streakLabel;

	private  static int opaqueGuard;

	static {
		initStrings();
		initNumbers();
	}

	public static void drawText(Graphics graphics, String text, int y) {
		if (opaqueGuard != opaqueGuard) {
			int a = opaqueGuard;
		}

		GameState.boldFont.drawText(graphics, text, numbers[2], y, numbers[6]);
	}

	// Decodes an obfuscated string; the last two bytes hold a checksum of the result.
	private static String decodeString(byte[] data) {
		if (opaqueGuard != opaqueGuard) {
			int a = opaqueGuard;
		}

		int len = data.length - 2;
		byte[] payload = new byte[len];
		byte[] key = new byte[] {};
		for (int i = 0; i < len; i++) {
			payload[i] = (byte) (((data[i] & 0xFF) ^ ((i * 13) & 0xFF)
					^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF) & 0xFF);
		}
		int sum = 0;
		for (int i = 0; i < len; i++) {
			sum = (sum * 31 + (payload[i] & 0xFF)) & 0xFFFF;
		}
		int expected = ((data[len] & 0xFF) << 8)
				| (data[len + 1] & 0xFF);
		if (sum != expected) {
			return "";
		}
		try {
			return new String(payload, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static String formatStats(int expiry, int total, int session) {
		if (opaqueGuard != opaqueGuard) {
			int a = opaqueGuard;
		}

		// Total and session are appended only when they are positive, each after the separator.
		// For example, expiry 5, total 0 and session 3 give statsPrefix, the formatted 5, the
		// separator, and the formatted 3.
		return new StringBuilder(statsPrefix).append(GameState.formatNumber(expiry)).append("").append(
				total > 0 ? new StringBuilder(separator).append(
						GameState.formatNumber(total)).append("").toString() : "")
				.append(
						session > 0 ? new StringBuilder(separator).append(
								GameState.formatNumber(session)).append("").toString()
								: "").toString();
	}

	private static void initStrings() {
		if (opaqueGuard != opaqueGuard) {
			int a = opaqueGuard;
		}

		nameLabel = decodeString(new byte[] {});
		separator = decodeString(new byte[] {});
		expiryLabel = decodeString(new byte[] {});
		scoreLabel = decodeString(new byte[] {});
		sessionLabel = decodeString(new byte[] {});
		streakLabel = decodeString(new byte[] {});
		lookupMarker = decodeString(new byte[] {});
		markerOne = decodeString(new byte[] {});
		replacementOne = decodeString(new byte[] {});
		markerTwo = decodeString(new byte[] {});
		replacementTwo = decodeString(new byte[] {});
		serverPrefix = decodeString(new byte[] { 62, -39, -119, 57, -27, -83,
				-31, 70, 0, 65, -113, 98 });
		statsPrefix = decodeString(new byte[] {});
		numberSpec = decodeString(new byte[] {});
	}

	// Packs every four chars of the decoded text into one int.
	private static void initNumbers() {
		if (opaqueGuard != opaqueGuard) {
			int a = opaqueGuard;
		}

		String s = numberSpec;
		numbers = new int[s.length() / 4];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = (s.charAt(i * 4) << 24)
					| (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8)
					| s.charAt(i * 4 + 3);
		}
	}

	/**
	 * Resolves SocketConnection2.serverAddress through the text tables. Any failure, including a
	 * malformed table, yields the empty string, and the player line then omits the server part.
	 */
	static String lookupServer() {
		if (opaqueGuard != opaqueGuard) {
			int a = opaqueGuard;
		}

		try {
			return lookup(SocketConnection2.serverAddress, GameMidlet.textKeys,
					GameMidlet.textValues);
		} catch (Throwable _ignored) {
			return "";
		}
	}

	// The server address that lookup maps to the given host name: the key beside that name.
	static String addressOf(String name) {
		String[][][] keys = GameMidlet.textKeys;
		String[][][] values = GameMidlet.textValues;
		// Compares resolved values, so a value that resolveText replaces matches its replacement
		// text. The first match in i, j, k order wins, and no match returns the empty string.
		for (int i = numbers[6]; i < keys.length; i++) {
			for (int j = numbers[6]; j < keys[i].length; j++) {
				for (int k = numbers[6]; k < keys[i][j].length; k++) {
					if (k + numbers[3] < values[i][j].length
							&& name.equals(resolveText(values[i][j][k + numbers[3]]))) {
						return keys[i][j][k];
					}
				}
			}
		}
		return "";
	}

	public static String formatSigned(int value) {
		if (opaqueGuard != opaqueGuard) {
			int a = opaqueGuard;
		}

		// Zero returns a literal "0". A negative value gets a leading minus before the formatted
		// magnitude: -1500 becomes "-" followed by formatNumber(1500).
		if (value > 0) {
			return GameState.formatNumber(value);
		}
		if (value < 0) {
			return new StringBuilder("-").append(
					GameState.formatNumber(Math.abs(value))).toString();
		}
		return "0";
	}

	public static String resolveText(String value) {
		if (opaqueGuard != opaqueGuard) {
			int a = opaqueGuard;
		}

		// The checks run in order: null becomes empty, any value containing markerOne becomes
		// replacementOne even if it also contains markerTwo, and a value starting with
		// serverPrefix loses its first numbers[10] characters.
		if (value == null) {
			return "";
		}
		if (value.indexOf(markerOne) >= 0) {
			return replacementOne;
		}
		if (value.indexOf(markerTwo) >= 0) {
			return replacementTwo;
		}
		if (value.startsWith(serverPrefix)) {
			return value.substring(numbers[10]);
		}
		return value;
	}

	private static void drawInfo(Graphics graphics) {
		if (opaqueGuard != opaqueGuard) {
			int a = opaqueGuard;
		}

		GameState.prepareGraphics(graphics);
		// With a GameScene as the current screen, the lines start at the fixed y numbers[0] and
		// the task line is suppressed. Otherwise the lines begin below the header that Profiler
		// returns.
		boolean hasScreen = GameState.currentScreen instanceof GameScene;
		int headerY = Profiler.drawHeader(graphics, hasScreen, hideDetails);
		int y;
		if (hasScreen) {
			y = numbers[0];
		} else {
			y = Math.max(numbers[1], headerY + numbers[2]);
		}
		Task task;
		String taskText;

		// The task line appears only when a queued task has non-empty text, which is wrapped in
		// parentheses. y is then pushed below that line so the player lines start under it.
		if ((task = TaskRunner2.peek()) != null && !hasScreen && (taskText = task.toString()) != null && taskText.length() > 0) {
            int taskY = Math.max(numbers[0],
                    headerY + numbers[3]);
            (GameState.frameCounter % numbers[4] < numbers[0] ? GameState.boldFont
                    : GameState.boldFont).drawText(graphics, new StringBuilder("( ")
                    .append(taskText).append(" )").toString(), GameState.screenWidth / numbers[5], taskY,
                    numbers[5]);
            y = Math.max(y, taskY + BaseScreen3.lastKey
                    + numbers[2]);
        }
		if (!hideDetails) {
			Unit player = GameMidlet.player;
			String serverText = lookupServer();
			// Name label and the player's label, followed by the separator and the server name
			// only when lookupServer found one.
			drawText(graphics, new StringBuilder(nameLabel).append(
							((Mover) player).label).append(
							serverText.length() > 0 ? separator
									.concat(String.valueOf(serverText)) : "")
					.toString(), y);
			// Each text line advances y by 14. The expiry, score-limit and streak lines are added
			// only when their values apply, so the lines after them move up when they are absent.
			y += 14;
			drawText(graphics, formatStats(player.stats[numbers[6]], player.stats[numbers[5]], player.verticalOffset), y);
			if (ScoreTracker.durationDays > 0) {
				y += 14;
				drawText(graphics, new StringBuilder(expiryLabel).append(
								ScoreTracker.expiryDate).toString(), y);
			}
			if (ScoreTracker.scoreLimit > 0) {
				y += 14;
				drawText(graphics, new StringBuilder(scoreLabel).append(
								GameState.formatNumber(ScoreTracker.totalScore)).append(
								"/").append(
								GameState.formatNumber(ScoreTracker.scoreLimit))
						.toString(), y);
			}
			y += 14;
			drawText(graphics, new StringBuilder(sessionLabel).append(
							formatSigned(ScoreTracker.sessionScore))
					.toString(), y);
			if (player.leftIcon != numbers[7]
					&& DeviceFlags.showStreak) {
				y += 14;
				drawText(graphics, new StringBuilder(streakLabel).append(
								ScoreTracker.streakCount > 0 ? GameState.formatNumber(
										ScoreTracker.streakCount) : "0")
						.toString(), y);
			}
			// The summary sections chain: ScreenRegion.draw starts at y, and each drawer returns
			// the y where the next one begins, ending at summaryY.
			y += 20;
			int summaryY = MessageRouter.draw(graphics, PageSearchScreen
					.drawCounter(
							graphics,
                            ScreenRegion.draw(graphics, y)));
            // A task that is not itself a SessionState gets the session status drawn above it. A
            // SessionState task is painted without that extra line.
            if (task != null) {
                if (!(task instanceof SessionState)) {
                    summaryY = SessionState.drawStatus(graphics, summaryY);
                }
                task.paintTask(graphics, summaryY);
            }
		}
	}

	public static void paint(Graphics g) {
		if (opaqueGuard != opaqueGuard) {
			int a = opaqueGuard;
		}

		try {
			drawInfo(g);
			return;
		} catch (Throwable _ignored) {
			return;
		}
	}

	public static String lookup(String text, String[][][] keys,
			String[][][] values) {
		if (opaqueGuard != opaqueGuard) {
			int a = opaqueGuard;
		}

		String value;
		int marker;

		// Null text counts as empty. When lookupMarker is found at position m, only the text from
		// m + numbers[8] on is kept; the text is then cut at the first numbers[9] character,
		// leaving the key to match.
		if ((marker = (value = text == null ? "" : text).indexOf(lookupMarker)) >= 0) {
			value = value.substring(marker + numbers[8]);
		}
		int end;
		if ((end = value.indexOf(numbers[9])) >= 0) {
			value = value.substring(numbers[6], end);
		}
		// The first exact key match in i, j, k order wins. The value sits numbers[3] slots after
		// the key in the parallel values table, a match whose value slot is out of range is
		// skipped, and no match returns the empty string.
		for (int i = numbers[6]; i < keys.length; i++) {
			for (int j = numbers[6]; j < keys[i].length; j++) {
				for (int k = numbers[6]; k < keys[i][j].length; k++) {
					if (value.equals(keys[i][j][k])
							&& k + numbers[3] < values[i][j].length) {
						return resolveText(values[i][j][k + numbers[3]]);
					}
				}
			}
		}
		return "";
	}
}
