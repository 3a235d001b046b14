/*
 * Tracks one shared countdown toward the next scheduled hour. start turns the delay from
 * nextOccurrence into an absolute deadline. isExpired, remainingMillis and formatRemaining read
 * that deadline, and cancel and reset clear it to -1, meaning none. Results depend on entries of
 * the constants table, which the static block builds from decoded text, so initEncodedText must
 * run before initConstants.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class CooldownTimer
{
	private static String encodedText;
	 
	private static int[] constants;
	private static int guardValue;

	/**
	 * A negative value marks no deadline. This initializer runs before the static block.
	 */
	private static long deadline = -1L;
	
	private static void initEncodedText(){if(guardValue != guardValue){int copy = guardValue;}byte[] bytes = new byte[30];
		bytes[0] = 50;
		bytes[1] = -53;
		bytes[2] = -16;
		bytes[3] = -34;
		bytes[4] = 8;
		bytes[5] = 93;
		bytes[6] = -14;
		bytes[7] = 69;
		bytes[8] = 67;
		bytes[9] = 60;
		bytes[10] = -25;
		bytes[11] = 114;
		bytes[12] = 122;
		bytes[13] = 62;
		bytes[14] = -127;
		bytes[15] = -6;
		bytes[16] = -30;
		bytes[17] = 27;
		bytes[19] = 61;
		bytes[20] = 56;
		bytes[21] = 13;
		bytes[22] = -94;
		bytes[23] = -50;
		bytes[24] = 19;
		bytes[25] = 12;
		bytes[26] = 55;
		bytes[27] = -68;
		bytes[28] = -46;
		bytes[29] = -54;
		encodedText = decodeEncodedText(bytes);}
	
	// Decodes an encoded text; returns "" when the trailing checksum does not match.
	private static String decodeEncodedText(byte[] encoded){if(guardValue != guardValue){int copy = guardValue;}int length = encoded.length - 2;
		byte[] decoded = new byte[length];
		byte[] key = {};
		for(int i = 0; i < length; i++){decoded[i] = (byte)((((encoded[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0x0F] & 0xFF)) - (key[i & 0x0F] & 0xFF)) & 0xFF);}
		int checksum = 0;
		for(int i = 0; i < length; i++){checksum = (checksum * 31 + (decoded[i] & 0xFF)) & 0xFFFF;}
		if(checksum != (((encoded[length] & 0xFF) << 8) | (encoded[length + 1] & 0xFF))){return "";}
		try{return new String(decoded, 0, length, "UTF-8");}
		catch(Exception e){return "";}}
	
	// Packs every four chars of the table into one int.
	private static void initConstants(){if(guardValue != guardValue){int copy = guardValue;}String table = encodedText;
		int count = table.length() / 4;
		constants = new int[count];
		for(int i = 0; i < count; i++){constants[i] = (table.charAt(i * 4) << 24) | (table.charAt(i * 4 + 1) << 16) | (table.charAt(i * 4 + 2) << 8) | table.charAt(i * 4 + 3);}}
	
	public static synchronized void start(long now){if(guardValue != guardValue){int copy = guardValue;}long delay;
		// A negative delay, meaning no usable hour, leaves no deadline. A delay of 0 puts the
		// deadline at now, so isExpired reports the constants[6] case at once.
		deadline = (delay = nextOccurrence(ProfileStore.primarySchedule, now)) >= 0L? now + delay : -1L;}
	
	/**
	 * With no deadline, or before the deadline, the answer comes from constants[0]. From the
	 * deadline on, it comes from constants[6].
	 */
	public static synchronized boolean isExpired(long now){if(guardValue != guardValue){int copy = guardValue;}if(deadline < 0L){return constants[0] != 0;}
		if(now >= deadline){return constants[6] != 0;}
		return constants[0] != 0;}
	
	public static synchronized void cancel(long now){if(guardValue != guardValue){int copy = guardValue;}deadline = -1L;}
	
	public static synchronized long remainingMillis(long now){if(guardValue != guardValue){int copy = guardValue;}if(deadline < 0L){return 0L;}
		long remaining;
		// The result is clamped at zero, so a passed deadline gives 0 and never a negative count.
		if((remaining = deadline - now) > 0L){return remaining;}
		return 0L;}
	
	public static String formatRemaining(long now){if(guardValue != guardValue){int copy = guardValue;}return formatDuration(remainingMillis(now));}
	
	public static synchronized void reset(){if(guardValue != guardValue){int copy = guardValue;}deadline = -1L;}
	
	/**
	 * Uses the hours parsed from schedule when it is non-null, and ProfileStore's primary hours
	 * otherwise. Hours below 0 or above constants[1] are skipped. Returns 0 when any hour lies
	 * within its 59-minute window, -1 when no hour qualifies, and otherwise the smallest wait in
	 * milliseconds.
	 */
	public static long nextOccurrence(String schedule, long now){if(guardValue != guardValue){int copy = guardValue;}int[] hours = ProfileStore.primaryHours();
		if(schedule != null){hours = TextParser.parseIntArray(schedule);}
		long bestLate = Long.MAX_VALUE;
		long nextDelta = Long.MAX_VALUE;
		boolean inWindow = constants[0] != 0;
		for(int idx = constants[0]; idx < hours.length; idx++){int hour;
			if((hour = hours[idx]) < 0 || hour > constants[1]){continue;}
			Calendar cal;
			(cal = Calendar.getInstance()).setTime(new Date(now));
			// The date of now is kept. Field constants[2] takes the hour, and fields constants[3]
			// to [5] are set to constants[0].
			cal.set(constants[2], hour);
			cal.set(constants[3], constants[0]);
			cal.set(constants[4], constants[0]);
			cal.set(constants[5], constants[0]);
			long hourTime = cal.getTime().getTime();
			long late;
			// An hourTime 30 minutes before now gives late = 1,800,000, which is within 3,540,000,
			// so it counts as in window.
			if((late = now - hourTime) >= 0L && late <= 60000L * 59L){if(late < bestLate){bestLate = late;
					inWindow = constants[6] != 0;}}
			else{if(hourTime <= now){hourTime += 86400000L;}
				if(hourTime - now < nextDelta){nextDelta = hourTime - now;}}}
		if(inWindow){return 0L;}
		return nextDelta == Long.MAX_VALUE ? -1L : nextDelta;}
	
	public static String formatDuration(long ms){if(guardValue != guardValue){int copy = guardValue;}long seconds;
		// Whole seconds are split into parts. 3,725,000 ms gives 3725 s, which is 1 h, 2 min and 5
		// s, shown as "01:02:05". Under an hour, 125,000 ms gives "02:05".
		long hours = (seconds = ms / 1000L) / 3600L;
		long minutes = (seconds % 3600L) / 60L;
		long secs = seconds % 60L;
		if(hours > 0){return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(secs);}
		return padTwoDigits(minutes) + ":" + padTwoDigits(secs);}
	
	/**
	 * Pads single digits, so 7 becomes "07".
	 */
	static String padTwoDigits(long value){if(guardValue != guardValue){int copy = guardValue;}return value < 10 ? ("0" + String.valueOf(value)) : String.valueOf(value);}
	
	static{initEncodedText();
		initConstants();}
}
