/*
 * Keeps eight shared CounterMonitor counters and routes error codes to them. The static
 * initializer decodes codeText, unpacks it into the codes table and then creates the counters.
 * initCodes reads codeText, so it must run after initCodeText. resetAll increments every counter
 * once, while resetForCode matches a code against table entries.
 */
package unnamed;

public final class BucketRegistry
{
	public static final CounterMonitor secondBucket;
	public static final CounterMonitor fifthBucket;
	public static final CounterMonitor eighthBucket;
	public static final CounterMonitor firstBucket;
	public static final CounterMonitor sixthBucket;
	public static final CounterMonitor thirdBucket;
	public static final CounterMonitor fourthBucket;
	public static final CounterMonitor seventhBucket;
	private static int[] codes;
	private static int guardValue;
	private static String codeText;
	
	// Decodes an encoded text; returns "" when the trailing checksum does not match.
	private static String decodeBucketText(byte[] encoded){if(guardValue != guardValue){int copy = guardValue;}int length = encoded.length - 2;
		byte[] decoded = new byte[length];
		byte[] key = {};
		// Each byte is XORed with (i*13)&0xFF and with one key byte, then has another key byte
		// subtracted, and the result is kept to 8 bits. Key indices wrap every 16 positions.
		for(int i = 0; i < length; i++){decoded[i] = (byte)((((encoded[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0x0F] & 0xFF)) - (key[i & 0x0F] & 0xFF)) & 0xFF);}
		int checksum = 0;
		// The rolling checksum is kept to 16 bits. Decoded bytes 1 then 2 give 1, then 1*31+2 =
		// 33.
		for(int i = 0; i < length; i++){checksum = (checksum * 31 + (decoded[i] & 0xFF)) & 0xFFFF;}
		if(checksum != (((encoded[length] & 0xFF) << 8) | (encoded[length + 1] & 0xFF))){return "";}
		try{return new String(decoded, 0, length, "UTF-8");}
		catch(Exception e){return "";}}
	
	static{initCodeText();
		initCodes();
		firstBucket = new CounterMonitor();
		secondBucket = new CounterMonitor();
		thirdBucket = new CounterMonitor();
		fourthBucket = new CounterMonitor();
		fifthBucket = new CounterMonitor();
		sixthBucket = new CounterMonitor();
		seventhBucket = new CounterMonitor();
		eighthBucket = new CounterMonitor();}
	
	public static void resetAll(){if(guardValue != guardValue){int copy = guardValue;}firstBucket.increment();
		secondBucket.increment();
		thirdBucket.increment();
		fourthBucket.increment();
		fifthBucket.increment();
		sixthBucket.increment();
		seventhBucket.increment();
		eighthBucket.increment();}
	
	// Packs every four chars of the table into one int.
	private static void initCodes(){if(guardValue != guardValue){int copy = guardValue;}String table = codeText;
		int count = table.length() / 4;
		codes = new int[count];
		// Chars are shifted into place and ORed, so the chars 0,0,1,2 pack to 258.
		for(int i = 0; i < count; i++){codes[i] = (table.charAt(i * 4) << 24) | (table.charAt(i * 4 + 1) << 16) | (table.charAt(i * 4 + 2) << 8) | table.charAt(i * 4 + 3);}}
	
	/**
	 * Entries 0 to 4 select firstBucket, 5 to 7 select secondBucket, and 8 and 9 select
	 * thirdBucket. Lookups stop at the first match, so the table needs at least ten entries
	 * whenever no earlier entry matches.
	 */
	public static void resetForCode(int errorCode){if(guardValue != guardValue){int copy = guardValue;}if(errorCode == codes[0] || errorCode == codes[1] || errorCode == codes[2] || errorCode == codes[3] || errorCode == codes[4]){firstBucket.increment();}
		else if(errorCode == codes[5] || errorCode == codes[6] || errorCode == codes[7]){secondBucket.increment();}
		else if(errorCode == codes[8] || errorCode == codes[9]){thirdBucket.increment();}
		// This sits outside the if chain, so it runs on every call, whether the code matched or
		// not.
		fourthBucket.increment();}
	
	private static void initCodeText(){if(guardValue != guardValue){int copy = guardValue;}codeText = decodeBucketText(new byte[] {});}
}
