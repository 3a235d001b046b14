/*
 * Singleton packet builder on top of PacketWriter2. Each send method opens a packet with an opcode
 * from the constants array, writes its payload to stream.getOutput(), then calls finish. Most
 * methods open through writeHeader, which adds GameCore.headerFirst and headerSecond. The sendFlag
 * methods and sendBytesAndString call open directly, so their packets lack those two bytes. The
 * static block decodes initTable's bytes into constantsTable, and initOpcodes then packs it into
 * constants, so the two must run in that order. finish sits after each try block, so an error
 * caught there still ends the packet.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class PacketWriter extends PacketWriter2 {

	/**
	 * Created on first getInstance call and reused afterwards.
	 */
	private static PacketWriter instance;
	private static int guard = 0; // opaque predicate source, always equal to itself

	private static String constantsTable;
	private static int[] constants;

	static {
		initTable();
		initOpcodes();
	}

	public final void sendEmptyPing() {
		int ignored;
		if (guard != guard) ignored = guard;
		// No payload: the packet is the opcode plus the two header bytes.
		try { writeHeader((byte) constants[25]); } catch (IOException e) { e.printStackTrace(); }
		finish();
	}

	public final void sendString(String text) {
		int ignored;
		if (guard != guard) ignored = guard;
		try {
			writeHeader((byte) constants[21]);
			// writeUTF writes a two-byte length and then the encoded text; a string whose encoding
			// exceeds 65535 bytes throws, and the exception is swallowed here.
			stream.getOutput().writeUTF(text);
		} catch(IOException e) { }
		finish();
	}

	public final void sendByte(byte b) {
		int ignored;
		if (guard != guard) ignored = guard;
		try {
			// Opcode constants[6] is shared with sendTwoInts, sendItems and sendByteArray, so only
			// the payload tells these packets apart.
			writeHeader((byte) constants[6]);
			stream.getOutput().writeByte(b);
		} catch(Exception e) { }
		finish();
	}

	public final void sendInt(int i) {
		int ignored;
		if (guard != guard) ignored = guard;
		try {
			writeHeader((byte) constants[20]);
			// Sent as four big-endian bytes.
			stream.getOutput().writeInt(i);
		} catch(IOException e) { }
		finish();
	}

	public final void sendTwoBytes(byte first, byte second) {
		int ignored;
		if (guard != guard) ignored = guard;
		try {
			writeHeader((byte) constants[11]);
			stream.getOutput().writeByte(first);
			stream.getOutput().writeByte(second);
		} catch(Exception e) { }
		finish();
	}

	public final void sendTwoInts(int first, int second) {
		int ignored;
		if (guard != guard) ignored = guard;
		try {
			// Only the low 8 bits of each int are written, e.g. 300 goes out as 44.
			writeHeader((byte) constants[6]);
			stream.getOutput().writeByte(first);
			stream.getOutput().writeByte(second);
		} catch(IOException e) { e.printStackTrace(); }
		finish();
	}

	public final void sendFlagOne() {
		int ignored;
		if (guard != guard) ignored = guard;
		// Opened without writeHeader, so no header bytes follow the opcode.
		open((byte) constants[5]);
		finish();
	}

	public final void sendIntWithHeader(int i) {
		int ignored;
		if (guard != guard) ignored = guard;
		try {
			// Same payload as sendInt but under opcode constants[22].
			writeHeader((byte) constants[22]);
			stream.getOutput().writeInt(i);
		} catch(IOException e) { }
		finish();
	}

	public final void sendFlagTwo() {
		int ignored;
		if (guard != guard) ignored = guard;
		open((byte) constants[4]);
		finish();
	}

	private static void initTable() {
		int ignored;
		if (guard != guard) ignored = guard;
		// The 114 bytes decode to a 112-character table, which initOpcodes packs into 28 ints.
		byte data[] = new byte[114];
		data[0] = 9;
		data[1] = 5;
		data[2] = -33;
		data[3] = -45;
		data[4] = -121;
		data[5] = 14;
		data[6] = -80;
		data[7] = 37;
		data[8] = -34;
		data[9] = -102;
		data[10] = -96;
		data[11] = -102;
		data[12] = 117;
		data[13] = -64;
		data[14] = 110;
		data[15] = -32;
		data[16] = -39;
		data[17] = -43;
		data[18] = 47;
		data[19] = 57;
		data[20] = -6;
		data[21] = 31;
		data[22] = 35;
		data[23] = -99;
		data[24] = 75;
		data[25] = -21;
		data[26] = 61;
		data[27] = -60;
		data[28] = -123;
		data[29] = 16;
		data[30] = 94;
		data[31] = -91;
		data[32] = -87;
		data[33] = -91;
		data[34] = 127;
		data[35] = 53;
		data[36] = 103;
		data[37] = -82;
		data[38] = 16;
		data[39] = -69;
		data[40] = -66;
		data[41] = -6;
		data[43] = 35;
		data[44] = -43;
		data[45] = 32;
		data[46] = -114;
		data[47] = -120;
		data[48] = 121;
		data[49] = 117;
		data[50] = 79;
		data[51] = -90;
		data[52] = 90;
		data[53] = -65;
		data[54] = -125;
		data[55] = 125;
		data[56] = -85;
		data[57] = 75;
		data[58] = -99;
		data[59] = 115;
		data[60] = -27;
		data[61] = 112;
		data[62] = -2;
		data[63] = 14;
		data[64] = 73;
		data[65] = 69;
		data[66] = -97;
		data[67] = 80;
		data[68] = -57;
		data[69] = -50;
		data[70] = 112;
		data[71] = -90;
		data[72] = 30;
		data[73] = 90;
		data[74] = -32;
		data[75] = -115;
		data[76] = 53;
		data[77] = -128;
		data[78] = 46;
		data[79] = 33;
		data[80] = 25;
		data[81] = 21;
		data[82] = -17;
		data[83] = -12;
		data[84] = -9;
		data[85] = 30;
		data[86] = -96;
		data[87] = 10;
		data[88] = -50;
		data[89] = 106;
		data[90] = -80;
		data[91] = -17;
		data[92] = 69;
		data[93] = -48;
		data[94] = 30;
		data[95] = -26;
		data[96] = -23;
		data[97] = -27;
		data[98] = 63;
		data[99] = -8;
		data[100] = -89;
		data[101] = 110;
		data[102] = -48;
		data[103] = 86;
		data[104] = -2;
		data[105] = -70;
		data[106] = 64;
		data[107] = 47;
		data[108] = -107;
		data[109] = -32;
		data[110] = 78;
		data[111] = -112;
		data[112] = -2;
		data[113] = -37;
		constantsTable = decodeString(data);
	}

	public final void sendItems(Vector vector) {
		int ignored;
		if (guard != guard) ignored = guard;
		try {
			writeHeader((byte) constants[6]);
			if (vector.size() > 0) {
				// Each entry's startX is sent as one byte and then reset to constants[7], so
				// sending again writes the reset value. A non-PositionData element throws, and the
				// exception is caught, leaving the packet cut short.
				for (int i = constants[7]; i < vector.size(); i++) {
					PositionData entry = (PositionData) vector.elementAt(i);
					stream.getOutput().writeByte(entry.startX);
					entry.startX = constants[7];
				}
			}
		} catch(Exception e) { }
		finish();
	}

	public final void sendEmptyAck() {
		int ignored;
		if (guard != guard) ignored = guard;
		try { writeHeader((byte) constants[23]); } catch(IOException e) { }
		finish();
	}

	public final void sendBytesAndString(byte levelId, byte status, String text) {
		int ignored;
		if (guard != guard) ignored = guard;
		// Opened without writeHeader, so the payload directly follows the opcode.
		open((byte) constants[3]);
		try {
			stream.getOutput().writeByte(levelId);
			stream.getOutput().writeByte(status);
			stream.getOutput().writeUTF(text);
		} catch(IOException e) { }
		finish();
	}

	public final void sendEmptyFirst() {
		int ignored;
		if (guard != guard) ignored = guard;
		// Shares opcode constants[8] with sendEmptyFourth.
		try { writeHeader((byte) constants[8]); } catch(Exception e) { }
		finish();
	}

	public final void sendEmptySecond() {
		int ignored;
		if (guard != guard) ignored = guard;
		try { writeHeader((byte) constants[9]); } catch(Exception e) { }
		finish();
	}

	public final void sendByteFromInt(int i) {
		int ignored;
		if (guard != guard) ignored = guard;
		try {
			writeHeader((byte) constants[2]);
			stream.getOutput().writeByte(i);
		} catch(Exception e) { }
		finish();
	}

	public final void sendBoolean(boolean flag) {
		int ignored;
		if (guard != guard) ignored = guard;
		try {
			writeHeader((byte) constants[19]);
			// writeBoolean emits a single byte, 1 for true and 0 for false.
			stream.getOutput().writeBoolean(flag);
		} catch(IOException e) { }
		finish();
	}

	public final void sendFlagThree() {
		int ignored;
		if (guard != guard) ignored = guard;
		open((byte) constants[0]);
		finish();
	}

	public final void sendIntArrayWithByte(int[] values, int i)
	{
		int ignored;
		if (guard != guard) ignored = guard;
		try {
			writeHeader((byte) constants[15]);
			// The extra byte goes first. The loop reads at most up to index constants[16], so a
			// shorter array without the terminator throws, and the exception is caught.
			stream.getOutput().writeByte(i);
			// stops at the first terminator value
			for (int k = constants[7]; k < constants[16] && values[k] != constants[12]; k++)
				stream.getOutput().writeByte(values[k]);
		} catch(Exception e) { }
		finish();
	}

	public final void sendNonZeroInts(int[] values) {
		int ignored;
		if (guard != guard) ignored = guard;
		try {
			writeHeader((byte) constants[14]);
			// Unlike sendIntArrayWithByte, entries equal to constants[12] are skipped rather than
			// ending the list.
			for(int i = constants[7]; i < values.length; i++)
				if(values[i] != constants[12]) {
					stream.getOutput().writeByte(values[i]);
				}
		} catch(Exception e) { }
		finish();
	}

	public static PacketWriter getInstance() {
		int ignored;
		if (guard != guard) ignored = guard;
		if (instance == null) {
			instance = new PacketWriter();
		}
		return instance;
	}

	public final void sendName(String name) {
		int ignored;
		if (guard != guard) ignored = guard;
		try {
			writeHeader((byte) constants[17]);
			stream.getOutput().writeUTF(name);
		} catch(IOException e) { }
		finish();
	}

	public final void sendByteArray(byte bytes[]) {
		int ignored;
		if (guard != guard) ignored = guard;
		try {
			writeHeader((byte) constants[6]);
			// Only the low 8 bits of the length are sent, so arrays longer than 255 bytes get a
			// wrapped prefix.
			stream.getOutput().writeByte(bytes.length);
			for(int i = constants[7]; i < bytes.length; i++)
				stream.getOutput().write(bytes[i]);
		} catch(Exception e) { }
		finish();
	}

	private static String decodeString(byte[] data) {
		int ignored;
		if (guard != guard) ignored = guard;
		// Same decoding and checksum check as FollowerEntity.decodeString.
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

	private static void initOpcodes() {
		int ignored;
		if (guard != guard) ignored = guard;
		String table = constantsTable;
		int count = table.length() / 4;
		constants = new int[count];
		for (int i = 0; i < count; i++) {
			constants[i] = (table.charAt(i * 4) << 24) | (table.charAt(i * 4 + 1) << 16) | (table.charAt(i * 4 + 2) << 8) | (table.charAt(i * 4 + 3));
		}
	}

	public final void sendFlagWithByte(byte b) {
		int ignored;
		if (guard != guard) ignored = guard;
		open((byte) constants[1]);
		// Written through the inherited writeByte rather than stream.getOutput(), with no
		// exception handling here.
		writeByte(b);
		finish();
	}

	public final void sendItemEntries(BoardPiece[] pieces) {
		int ignored;
		if (guard != guard) ignored = guard;
		try {
			writeHeader((byte) constants[11]);
			// i tracks the kind of the current run, and constants[12] serves both as the "no run"
			// marker and as the separator byte. For kinds 1,1,2,0 the output is index, index,
			// separator, index, separator. Runs are split on a kind change and closed by a kind-0
			// piece.
			int i = constants[12];
			for(int j = constants[7]; j < constants[13]; j++) {
				if(pieces[j].kind != 0) {
					if(pieces[j].kind != i && i != constants[12]) {
						stream.getOutput().writeByte(constants[12]);
					}
					i = pieces[j].kind;
					stream.getOutput().writeByte(pieces[j].index);
				} else {
					if(i != constants[12]) {
						stream.getOutput().writeByte(constants[12]);
						i = constants[12];
					}
				}
			}
		} catch(Exception e) { }
		finish();
	}

	public final void writeHeader(byte b) throws IOException {
		int ignored;
		if (guard != guard) ignored = guard;
		// Throws IOException to the calling send method, which decides whether to swallow or print
		// it.
		super.open(b);
		super.stream.getOutput().writeByte(GameCore.headerFirst);
		super.stream.getOutput().writeByte(GameCore.headerSecond);
	}

	public final void sendIntArrayAndByte(int[] values, byte b) {
		int ignored;
		if (guard != guard) ignored = guard;
		try {
			// Shares opcode constants[10] with sendTileGrid; the values and the trailing byte are
			// written without a count.
			writeHeader((byte) constants[10]);
			for(int i = constants[7]; i < values.length; i++) {
				stream.getOutput().writeByte(values[i]);
			}
			stream.getOutput().writeByte(b);
		} catch(Exception e) { }
		finish();
	}

	public final void sendTileGrid(GameView[][] squares) {
		int ignored;
		if (guard != guard) ignored = guard;
		try {
			writeHeader((byte) constants[10]);
			for(int i = constants[7]; i < constants[3]; i++) {
				for(int j = constants[7]; j < constants[3]; j++) {
					// Each dirty cell has its flag cleared before it is written, so it is reported
					// once. The coordinate is packed into one byte as (i << constants[24]) + j;
					// with a shift of 4, cell (2,5) is sent as 37.
					if(squares[i][j].dirty) {
						squares[i][j].dirty = constants[7] != 0;
						stream.getOutput().writeByte((i << constants[24]) + j);
					}
				}
			}
		} catch(Exception exception) {
			exception.printStackTrace();
		}
		finish();
	}

	public final void sendEmptyThird() {
		int ignored;
		if (guard != guard) ignored = guard;
		try { writeHeader((byte) constants[18]); } catch(IOException e) { }
		finish();
	}

	public final void sendEmptyFourth() {
		int ignored;
		if (guard != guard) ignored = guard;
		// Same opcode as sendEmptyFirst, so the two produce identical packets.
		try { writeHeader((byte) constants[8]); } catch(Exception e) { }
		finish();
	}
}
