/*
 * Holds one shared profile in static fields and stores it as a single record through
 * RecordStorage. The static initializer decodes the texts, unpacks the index table and fills
 * defaults from both, so indices must hold at least five entries. load and save must keep the same
 * field order: three UTF strings, two ints, a UTF string, an int, then two booleans. Both methods
 * swallow every exception.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class ProfileStore
{
	public Vector records = new Vector();
	public byte selectedType;
	public static String primarySchedule;
	public static int retryCount;
	public static String profileLabel;
	public static int lastErrorCode;
	public static boolean[] flags;
	public static String profileName;
	public static String secondarySchedule;
	public static int version;
	private static String primaryText;
	private static String profileLabelText;
	private static String secondaryText;
	private static String profileNameText;
	private static String storageKeyText;
	private static String indexTableText;
	private static int[] indices;
	private static boolean loaded;
	private static int guardValue;
	
	/**
	 * Reads the flag at indices[0]; the flags array must be longer than that index.
	 */
	public static boolean isEnabled(){if(guardValue != guardValue){int copy = guardValue;}return flags[indices[0]];}
	
	public static int[] secondaryHours(){if(guardValue != guardValue){int copy = guardValue;}return TextParser.parseIntArray(secondarySchedule);}
	
	public static int[] primaryHours(){if(guardValue != guardValue){int copy = guardValue;}return TextParser.parseIntArray(primarySchedule);}
	
	// Decodes an encoded text; returns "" when the trailing checksum does not match.
	private static String decodeProfileText(byte[] encoded){if(guardValue != guardValue){int copy = guardValue;}int length = encoded.length - 2;
		byte[] decoded = new byte[length];
		byte[] key = {};
		for(int i = 0; i < length; i++){decoded[i] = (byte)((((encoded[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0x0F] & 0xFF)) - (key[i & 0x0F] & 0xFF)) & 0xFF);}
		int checksum = 0;
		for(int i = 0; i < length; i++){checksum = (checksum * 31 + (decoded[i] & 0xFF)) & 0xFFFF;}
		if(checksum != (((encoded[length] & 0xFF) << 8) | (encoded[length + 1] & 0xFF))){return "";}
		try{return new String(decoded, 0, length, "UTF-8");}
		catch(Exception e){return "";}}
	
	private static void initTexts(){if(guardValue != guardValue){int copy = guardValue;}storageKeyText = decodeProfileText(new byte[] {});
		primaryText = decodeProfileText(new byte[] {});
		profileLabelText = decodeProfileText(new byte[] {});
		secondaryText = decodeProfileText(new byte[] {});
		profileNameText = decodeProfileText(new byte[] {});
		indexTableText = decodeProfileText(new byte[] {});}
	
	// Packs every four chars of the table into one int.
	private static void initIndices(){if(guardValue != guardValue){int copy = guardValue;}String table = indexTableText;
		int count = table.length() / 4;
		indices = new int[count];
		for(int i = 0; i < count; i++){indices[i] = (table.charAt(i * 4) << 24) | (table.charAt(i * 4 + 1) << 16) | (table.charAt(i * 4 + 2) << 8) | table.charAt(i * 4 + 3);}}
	
	/**
	 * loaded is set from indices[0] before load runs. So load repeats on every call while that
	 * entry is zero, and runs at most once otherwise, even when it fails.
	 */
	public static void ensureLoaded(){if(guardValue != guardValue){int copy = guardValue;}if(!loaded){loaded = indices[0] != 0;
			load();}}
	
	public static void load(){if(guardValue != guardValue){int copy = guardValue;}byte[] data;
		// When no record is stored, every field keeps its current value.
		if((data = RecordStorage.readRecord(storageKeyText)) == null){return;}
		try{DataInputStream dis; 
			// Each field is assigned as soon as it is read. A read that fails midway leaves the
			// earlier fields updated and the later ones unchanged.
			primarySchedule = (dis = new DataInputStream(new ByteArrayInputStream(data))).readUTF();
			profileLabel = dis.readUTF();
			secondarySchedule = dis.readUTF();
			retryCount = dis.readInt();
			lastErrorCode = dis.readInt();
			profileName = dis.readUTF();
			version = dis.readInt();
			// A new array of indices[1] entries replaces flags only after both booleans are read.
			// Its other entries stay false.
			boolean[] loadedFlags = new boolean[indices[1]];
			loadedFlags[indices[2]] = dis.readBoolean();
			loadedFlags[indices[0]] = dis.readBoolean();
			flags = loadedFlags;}
		catch(Exception e){}}
	
	public static void save(){if(guardValue != guardValue){int copy = guardValue;}try{ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(primarySchedule);
			dos.writeUTF(profileLabel);
			dos.writeUTF(secondarySchedule);
			dos.writeInt(retryCount);
			dos.writeInt(lastErrorCode);
			dos.writeUTF(profileName);
			dos.writeInt(version);
			// Flags are written at indices[2] and then indices[0], matching the order in which
			// load reads them.
			dos.writeBoolean(flags[indices[2]]);
			dos.writeBoolean(flags[indices[0]]);
			// The record is written only if every field was serialized without an exception.
			RecordStorage.writeRecord(storageKeyText, baos.toByteArray());}
		catch(Exception e){}}
	
	static{initTexts();
		initIndices();
		primarySchedule = primaryText;
		profileLabel = profileLabelText;
		secondarySchedule = secondaryText;
		// Numeric defaults come from index entries, and flags starts all false.
		retryCount = indices[2];
		lastErrorCode = indices[3];
		profileName = profileNameText;
		version = indices[4];
		flags = new boolean[indices[1]];}
}
