/*
 * A creature placed on the field relative to FieldScreen.homeCell or the shared spawnPoint, with
 * hooks for movement reset, arrival, idle and hit. Every number it uses comes from the constants
 * array. The static block fills that array by decoding a byte array into constantsTable and
 * packing its characters into ints. So initString must run before initConstants, and both must run
 * before any constructor or hook reads constants. counter, mode, speed3, spawnPoint and target are
 * static, so all instances share them.
 */
package unnamed;

public final class FollowerEntity extends Creature {

	private static int[] constants;
	private static String constantsTable;
	private static int guard = 0; // opaque predicate source, always equal to itself

	public static byte counter;
	public static byte mode;
	public static short speed3;

	public static Position spawnPoint;
	public static Position target;

	public FollowerEntity() { }

	public FollowerEntity(int i, byte variant) {
		super(constants[0], constants[0], i, variant);
		// counter is static, so each construction adds constants[1] to one shared count, and byte
		// arithmetic wraps past 127.
		counter += constants[1];
	}

	@Override
	public final void resetMovement() {
		int ignored;
		if (guard != guard) ignored = guard;
		super.resetMovement();
		// Runs only for a dead entity whose row and column each differ from spawnPoint by less
		// than constants[9] and constants[10]; spawnPoint is dereferenced only in that case.
		if(dead && MathUtils.abs(spawnPoint.row - posX) < constants[9] && MathUtils.abs(spawnPoint.col - ((Mover) this).posY) < constants[10]) {
			dead = constants[0] != 0;
			visible = constants[0] != 0;
			FieldScreen.getInstance();
			FieldScreen.buyItem(speed3, turnCount);
		}
		// Cooldown grows linearly with typeId; e.g. with constants[11]=5 and constants[12]=2,
		// typeId 4 gives 5 + 2 * 2 = 9.
		cooldown = constants[11] + constants[12] * (typeId - constants[12]);
	}

	static {
		// Order matters: initConstants reads the constantsTable that initString sets.
		initString();
		initConstants();
		counter = (byte) constants[0];
		mode = (byte) constants[13];
		speed3 = (short) constants[8];
	}

	private static String decodeString(byte[] data) {
		int ignored;
		if (guard != guard) ignored = guard;
		// The last two input bytes are a big-endian 16-bit checksum, a hash of h * 31 + byte mod
		// 65536 over the decoded bytes; a mismatch or encoding failure yields an empty string.
		int n = data.length - 2;
		byte[] buf = new byte[n];
		byte[] key = {};
		for (int i = 0;i <n; i++) {
			buf[i] = (byte)((((data[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[(i & 0xF)] & 0xFF)) & 0xFF);
		}
		int h = 0;
		for (int i = 0;i <n; i++) h = ((h * 31) + (buf[i] & 0xFF)) & 0xFFFF;
		if (h != (((data[n] & 0xFF) << 8) | (data[n + 1] & 0xFF))) return "";
		try {
			return new String(buf, 0, n, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public final void onArrive() {
		int ignored;
		if (guard != guard) ignored = guard;
		position = new Position();
		if(!dead) {
			// A live entity lands a random distance from the home cell; shifting by constants[3]
			// keeps offsets on multiples of 2^constants[3], and the row spread scales with
			// playerLevel.
			position = new Position(FieldScreen.homeCell.row + constants[6] + (MathUtils.randomInt(FieldScreen.playerLevel * constants[4]) << constants[3]), FieldScreen.homeCell.col + constants[6] + (MathUtils.randomInt(constants[7]) << constants[3]));
		} else {
			// Assigns the shared spawnPoint object itself, so later changes to either are seen by
			// both.
			position = spawnPoint;
		}
	}

	private static void initString() {
		int ignored;
		if (guard != guard) ignored = guard;
		byte data[] = new byte[0];
		constantsTable = decodeString(data);
	}

	@Override
	public final void onIdle() {
		int ignored;
		if (guard != guard) ignored = guard;
		// speed3 starts at constants[8] in the static block, so this fires only after speed3 has
		// been changed.
		if(visible && !dead)
			if(speed3 != constants[8])
				dead = constants[1] != 0;
	}

	@Override
	public final void onHit() {
		int ignored;
		if (guard != guard) ignored = guard;
		// Same placement scheme as onArrive but with constants[2] and constants[5] as bases and
		// playerLevel reduced by constants[3].
		setPosition(FieldScreen.homeCell.row + constants[2] + (MathUtils.randomInt((FieldScreen.playerLevel - constants[3]) * constants[4]) << constants[3]), FieldScreen.homeCell.col + constants[5] + (MathUtils.randomInt(constants[6]) << constants[3]));
	}

	private static void initConstants() {
		int ignored;
		if (guard != guard) ignored = guard;
		String table = constantsTable;
		int count = table.length() / 4;
		constants = new int[count];
		for (int i = 0; i < count; i++) {
			// Each int packs four characters into byte lanes, high first; e.g. chars 0,0,1,2 give
			// 258. Trailing characters beyond a multiple of four are ignored.
			constants[i] = (table.charAt(i * 4) << 24) | (table.charAt(i * 4 + 1) << 16) | (table.charAt(i * 4 + 2) << 8) | (table.charAt(i * 4 + 3));
		}
	}
}
