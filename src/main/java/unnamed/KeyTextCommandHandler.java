/*
 * Handles the commands of a text-entry form. When the submit command fires with non-empty text,
 * the text is sent through ActionSender under a byte code taken from a settings table decoded when
 * the class loads. Every other command, and every non-empty submit, then switches the display back
 * to the game screen with full-screen mode taken from the same table.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import main.GameMidlet;

final class KeyTextCommandHandler implements CommandListener {

	private final Command submitCommand;
	private final TextField inputField;
	/**
	 * Holds the decoded settings string, and is empty when its checksum fails.
	 */
	private static String encodedSettings;
	/**
	 * Holds settingCodes, read by index in commandAction, so entries 0 and 1 must exist.
	 */
	private static int[] settingCodes;
	
	static {
		// Decoding has to come first because initIntArray reads encodedSettings.
		initEncodedSettings();
		initIntArray();
	}

	KeyTextCommandHandler(MapScreen2 screen, Command command, TextField field) {
		submitCommand = command;
		inputField = field;
	}

	public final void commandAction(Command command, Displayable disp) {
		if (command == submitCommand) {
			// Empty input returns before the display switch, so the form stays on screen.
			if (inputField.getString().equals(""))
				return;
			ActionSender.getInstance().sendByteString((byte) settingCodes[0], inputField.getString());
		}
		// Any non-submit command, such as a cancel, also reaches this line.
		GameState.instance.setFullScreenMode(settingCodes[1] != 0);
		Display.getDisplay(GameMidlet.instance).setCurrent(GameState.instance);
	}

	// Decodes an obfuscated byte array; the last two bytes hold a checksum of the result.
	private static String decodeString(byte[] encoded) {
		// The output holds every byte except the trailing two.
		int len = encoded.length - 2;
		byte[] out = new byte[len];
		byte[] keys = new byte[0];
		
		for (int i = 0; i < len; i++) {
			int decoded = (encoded[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (keys[i * 7 + 3 & 0xF] & 0xFF);
			// The key byte is subtracted modulo 256 after both XOR masks.
			decoded = (decoded - (keys[i & 0xF] & 0xFF)) & 0xFF;
			out[i] = (byte) decoded;
		}
		
		// A multiply-by-31 rolling hash kept to 16 bits, compared with the trailing bytes read
		// big-endian; for example, output bytes 1, 2 give 1*31+2 = 33.
		int hash = 0;
		for (int i = 0; i < len; i++)
			hash = (hash * 31 + (out[i] & 0xFF)) & 0xFFFF;
		
		if (hash != (((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF)))
			return "";
		
		try {
			return new String(out, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	// Packs every four chars of the decoded string into one int.
	private static void initIntArray() {
		String encoded = encodedSettings;
		// Trailing chars beyond a multiple of four are ignored, and an empty string yields an
		// empty array.
		int count = encoded.length() / 4;
		settingCodes = new int[count];
		for (int i = 0; i < count; i++) {
			// Chars are combined most significant first, so chars 0,0,0,5 give 5.
			settingCodes[i] = (encoded.charAt(i * 4) << 24) | (encoded.charAt(i * 4 + 1) << 16) | (encoded.charAt(i * 4 + 2) << 8) | encoded.charAt(i * 4 + 3);
		}
	}

	private static void initEncodedSettings() {
		byte[] encoded = new byte[]{0x00, 0x47, 0x53, (byte) 0x8D, 0x10, (byte) 0xCC, 0x3B, 0x2D, 0x2F, 0x03};
		encodedSettings = decodeString(encoded);
	}
}
