/*
 * Holds per-instance view fields. selectedIndex and initialIndex both start at the first entry of
 * a table unpacked from decoded text. The static block fills viewConstants before any instance
 * exists, since both initializers read it.
 */
package unnamed;

public final class ViewState
{
	
	/**
	 * viewConstants must hold at least one entry here.
	 */
	public int selectedIndex = viewConstants[0];
	public int width;
	private static String viewText;
	public int height;
	public int scrollOffset;
	public boolean hidden;
	private static int[] viewConstants;
	public long timestamp;
	public boolean dirty;
	public int initialIndex = viewConstants[0];
	public int pageCount;
	 
	public int position;
	public int pageSize;
	private static int guardValue;
	
	// Decodes an encoded text; returns "" when the trailing checksum does not match.
	private static String decodeViewText(byte[] encoded){if(guardValue != guardValue){int copy = guardValue;}int length = encoded.length - 2;
		byte[] decoded = new byte[length];
		byte[] key = {};
		for(int i = 0; i < length; i++){decoded[i] = (byte)((((encoded[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0x0F] & 0xFF)) - (key[i & 0x0F] & 0xFF)) & 0xFF);}
		int checksum = 0;
		// The rolling hash is kept to 16 bits and compared with the big-endian pair in the last
		// two bytes.
		for(int i = 0; i < length; i++){checksum = (checksum * 31 + (decoded[i] & 0xFF)) & 0xFFFF;}
		if(checksum != (((encoded[length] & 0xFF) << 8) | (encoded[length + 1] & 0xFF))){return "";}
		try{return new String(decoded, 0, length, "UTF-8");}
		catch(Exception e){return "";}}
	
	private static void initViewText(){if(guardValue != guardValue){int copy = guardValue;}viewText = decodeViewText(new byte[] {});}
	
	// Packs every four chars of the table into one int.
	private static void initViewConstants(){if(guardValue != guardValue){int copy = guardValue;}String table = viewText;
		// The integer division drops a trailing group shorter than four chars.
		int count = table.length() / 4;
		viewConstants = new int[count];
		for(int i = 0; i < count; i++){viewConstants[i] = (table.charAt(i * 4) << 24) | (table.charAt(i * 4 + 1) << 16) | (table.charAt(i * 4 + 2) << 8) | table.charAt(i * 4 + 3);}}
	
	static{initViewText();
		initViewConstants();}
}
