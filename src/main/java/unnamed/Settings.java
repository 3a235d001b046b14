/*
 * Holds plain per-instance settings fields. The only derived default is mode, taken from the first
 * entry of a constants table. The static block decodes textConstant and then unpacks it, so
 * constants exists before any instance is created.
 */
package unnamed;

public final class Settings
{
	public byte volume;
	public byte difficulty;
	public int version;
	public int toggleState;
	public int count;
	 
	/**
	 * This is read each time an instance is built, so the table must hold at least one entry.
	 */
	public int mode = constants[0];
	public boolean active;
	private static String textConstant;
	public int maxCount;
	private static int[] constants;
	public boolean visible;
	public int size;
	public int offset;
	
	public int index;
	public boolean enabled;
	
	private static void initTextConstant(){if(guardValue != guardValue){int copy = guardValue;}textConstant = decodeSettingsText(new byte[] {});}
	
	// Packs every four chars of the table into one int.
	private static void initConstants(){if(guardValue != guardValue){int copy = guardValue;}String table = textConstant;
		int count = table.length() / 4;
		constants = new int[count];
		// Each group of four chars becomes one int, with the first char in the high bits.
		for(int i = 0; i < count; i++){constants[i] = (table.charAt(i * 4) << 24) | (table.charAt(i * 4 + 1) << 16) | (table.charAt(i * 4 + 2) << 8) | table.charAt(i * 4 + 3);}}
	
	// Decodes an encoded text; returns "" when the trailing checksum does not match.
	private static String decodeSettingsText(byte[] encoded){if(guardValue != guardValue){int copy = guardValue;}int length = encoded.length - 2;
		byte[] decoded = new byte[length];
		byte[] key = {};
		// Applies a position-dependent XOR with (i*13)&0xFF and two key bytes, keeping the result
		// to one byte.
		for(int i = 0; i < length; i++){decoded[i] = (byte)((((encoded[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0x0F] & 0xFF)) - (key[i & 0x0F] & 0xFF)) & 0xFF);}
		int checksum = 0;
		for(int i = 0; i < length; i++){checksum = (checksum * 31 + (decoded[i] & 0xFF)) & 0xFFFF;}
		if(checksum != (((encoded[length] & 0xFF) << 8) | (encoded[length + 1] & 0xFF))){return "";}
		try{return new String(decoded, 0, length, "UTF-8");}
		catch(Exception e){return "";}}
	
	static{initTextConstant();
		initConstants();}
	private static int guardValue;
}
