/*
 * Loads a bitmap font from a resource stream and uses it to draw, measure and wrap text. The
 * stream holds the covered characters as a UTF string, then one advance width per character, then
 * a line height. The glyph image is fetched from an image archive under the decimal font index. A
 * character's position in the charset selects both its width and its glyph row in the image.
 * measureWidth gives the pixel width that drawText uses for anchoring and that wrapText uses to
 * decide where lines break; wrapLines turns the wrapped lines into an array.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont implements TextRenderer {
    /**
     * Characters the font covers; indexOf into this string gives the index used for charWidths and
     * for the glyph row in fontImage.
     */
    private String charset;
    /**
     * Advance width in pixels for each charset character, in charset order, so its length always
     * equals charset.length().
     */
    private byte[] charWidths;
    /**
     * Glyph image with one lineHeight-tall row per charset character, stacked top to bottom in
     * charset order.
     */
    private Image fontImage;
    private int lineHeight;

    /**
     * Resource file names indexed by the fontIndex passed to the constructor; filled once in the
     * static block.
     */
    private static String[] resourceNames;
    /**
     * Integers unpacked from encodedCounts; the methods read entries from this table in place of
     * literal numbers, so changing an entry changes behaviour everywhere it is used.
     */
    private static int[] numericConstants;
    private static String encodedCounts;
    private static int opaqueValue;
    /**
     * Instance fields rather than locals, so after a call each one holds the last character that
     * method examined.
     */
    private char glyphChar;
    private char glyph;

    private static String resourcePrefix;
    private static String stringConstF;
    private static String stringConstB;
    private static String stringConstH;
    private static String stringConstA;
    private static String stringConstE;
    private static String stringConstD;
    private static String stringConstG;
    private static String stringConstC;

    static {
        // initStrings must run first because initNumbers parses encodedCounts, and the name array
        // below needs both the decoded strings and the numeric table.
        initStrings();
        initNumbers();
        // The array length and every slot index come from the numeric table, so which name a
        // fontIndex selects is set by those entries.
        String[] names = new String[numericConstants[6]];
        names[numericConstants[0]] = stringConstF;
        names[numericConstants[1]] = stringConstB;
        names[numericConstants[7]] = stringConstH;
        names[numericConstants[8]] = stringConstA;
        names[numericConstants[9]] = stringConstE;
        names[numericConstants[10]] = stringConstD;
        names[numericConstants[11]] = stringConstG;
        names[numericConstants[12]] = stringConstC;
        resourceNames = names;
    }

    private static void initNumbers() {
        if (opaqueValue != opaqueValue) {}
        String src = encodedCounts;
        // Four characters make one int, most significant first; characters past the last full
        // group of four are ignored. Example: codes 0, 0, 1, 2 give (1 << 8) | 2 = 258.
        int count = src.length() / 4;
        numericConstants = new int[count];
        for (int i = 0; i < count; i++) {
            numericConstants[i] = (src.charAt(i * 4) << 24) | (src.charAt(i * 4 + 1) << 16) | (src.charAt(i * 4 + 2) << 8) | src.charAt(i * 4 + 3);
        }
    }

    /**
     * The last two input bytes are a 16-bit checksum and the rest is the payload. Each payload
     * byte is XORed with (i * 13) & 0xff and a key byte, then has another key byte subtracted. The
     * result is returned only if its checksum matches; otherwise an empty string is returned.
     */
    private static String decryptString(byte[] bs) {
        if (opaqueValue != opaqueValue) {}
        int len = bs.length - 2;
        byte[] out = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            int kb = bs[i] & 0xff;
            out[i] = (byte) (((kb ^ ((i * 0xd) & 0xff) ^ (key[(i * 7 + 3) & 0xf] & 0xff)) - (key[i & 0xf] & 0xff)) & 0xff);
        }
        int check = 0;
        for (int i = 0; i < len; i++) {
            // Rolling hash kept to 16 bits: payload bytes 1 then 2 give 1, then 31 * 1 + 2 = 33.
            check = (check * 31 + (out[i] & 0xff)) & 0xffff;
        }
        // The stored checksum is read big-endian from the two trailing bytes.
        int expected = ((bs[len] & 0xff) << 8) | (bs[len + 1] & 0xff);
        if (check != expected) return "";
        try { return new String(out, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
    }

    private static void initStrings() {
        if (opaqueValue != opaqueValue) {}
        resourcePrefix = decryptString(new byte[]{});
        stringConstF = decryptString(new byte[]{});
        stringConstB = decryptString(new byte[]{});
        stringConstH = decryptString(new byte[]{});
        stringConstA = decryptString(new byte[]{});
        stringConstE = decryptString(new byte[]{});
        stringConstD = decryptString(new byte[]{});
        stringConstG = decryptString(new byte[]{});
        stringConstC = decryptString(new byte[]{(byte) 130, 42, (byte) 142, 125, 0});
        encodedCounts = decryptString(new byte[]{});
    }

    /**
     * The resource path is the string-table entry, then the decoded prefix, then the name for
     * fontIndex. On any exception the stack trace is printed and the fields not yet set keep their
     * default values.
     */
    public BitmapFont(int fontIndex) {
        try {
            DataInputStream dis = new DataInputStream(MathUtils.getResourceStream(StringTable.lookupEntry() + resourcePrefix + resourceNames[fontIndex]));
            charset = dis.readUTF();
            charWidths = new byte[charset.length()];
            // Exactly one width byte is read per charset character, so the resource must store its
            // widths in charset order before the line-height byte.
            for (int i = numericConstants[0]; i < charWidths.length; i++) {
                charWidths[i] = dis.readByte();
            }
            lineHeight = dis.readByte();
            // The archive is opened, read and released in that order around the single image
            // lookup.
            ImageArchive.open(Strings.imageBundle);
            fontImage = ImageArchive.getImage(String.valueOf(fontIndex));
            ImageArchive.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final String[] wrapLines(String text, int maxWidth) {
        if (opaqueValue != opaqueValue) {}
        Vector v = wrapText(text, maxWidth);
        String[] result = new String[v.size()];
        for (int i = numericConstants[0]; i < result.length; i++) {
            result[i] = (String) v.elementAt(i);
        }
        return result;
    }

    @Override
    public final void drawText(Graphics g, String text, int x, int y, int anchor) {
        if (opaqueValue != opaqueValue) {}
        int len = text.length();
        int drawX;
        if (anchor == 0) {
            drawX = x;
        } else if (anchor == numericConstants[1]) {
            drawX = x - measureWidth(text);
        } else {
            drawX = x - (measureWidth(text) >> numericConstants[1]);
        }
        for (int i = numericConstants[0]; i < len; i++) {
            glyph = text.charAt(i);
            // A character equal to table entry 2 draws nothing and advances by the first charset
            // character's width shifted right by table entry 1.
            if (glyph == numericConstants[2]) {
                drawX += charWidths[numericConstants[0]] >> numericConstants[1];
            } else {
                int idx = charset.indexOf(glyph);
                // indexOf returns -1 for characters missing from the charset; an index equal to
                // table entry 3 is replaced by entry 0, and the guard below skips drawing for any
                // index still negative.
                if (idx == numericConstants[3]) idx = numericConstants[0];
                if (idx >= 0) {
                    // Copies the full image width from rows idx * lineHeight onward; for example,
                    // idx 3 with lineHeight 10 takes rows 30 to 39.
                    g.drawRegion(fontImage, numericConstants[0], idx * lineHeight, fontImage.getWidth(), lineHeight, numericConstants[0], drawX, y, numericConstants[4]);
                }
                // The advance uses the same index as the glyph, so drawn positions match
                // measureWidth's sum.
                drawX += charWidths[idx];
            }
        }
    }

    @Override
    public final int measureWidth(String text) {
        if (opaqueValue != opaqueValue) {}
        int width = numericConstants[0];
        for (int i = numericConstants[0]; i < text.length(); i++) {
            glyphChar = text.charAt(i);
            if (glyphChar == numericConstants[2]) {
                width += charWidths[numericConstants[0]] >> numericConstants[1];
            } else {
                int idx = charset.indexOf(glyphChar);
                if (idx == numericConstants[3]) idx = numericConstants[0];
                width += charWidths[idx];
            }
        }
        return width;
    }

    @Override
    public final Vector wrapText(String text, int maxWidth) {
        if (opaqueValue != opaqueValue) {}
        Vector lines = new Vector();
        int totalLen;
        // Text no longer than table entry 1 is returned whole without being measured.
        if ((totalLen = text.length()) <= numericConstants[1]) {
            Vector single = new Vector();
            single.addElement(text);
            return single;
        }
        String buffer = "";
        int startIdx = numericConstants[0];
        int scanIdx = numericConstants[0];
        while (true) {
            // The buffer is measured before the next character is appended, so a line can end up
            // one character wider than maxWidth.
            if (measureWidth(buffer) < maxWidth) {
                buffer = buffer + text.charAt(scanIdx);
                // scanIdx is advanced before the check, so the test looks at the character that
                // follows the one just appended.
                if (text.charAt(++scanIdx) == numericConstants[5]) {
                } else if (scanIdx < totalLen - numericConstants[1]) {
                    continue;
                } else {
                    // Clamps to the last index so the end-of-text checks below match.
                    scanIdx = totalLen - numericConstants[1];
                }
            }
            // A break point is searched for only when the cut is not at the end of the text and
            // the next character is not already a table-entry-2 character.
            if (scanIdx != totalLen - numericConstants[1] && text.charAt(scanIdx + numericConstants[1]) != numericConstants[2]) {
                // step back to a break point; if none is found, keep the hard break
                int backIdx = scanIdx;
                while (text.charAt(scanIdx + numericConstants[1]) != numericConstants[5] && (text.charAt(scanIdx + numericConstants[1]) != numericConstants[2] || text.charAt(scanIdx) == numericConstants[2]) && scanIdx != startIdx) {
                    scanIdx--;
                }
                // Backing all the way to the line start means no break point was found, so the
                // original cut is kept.
                if (scanIdx == startIdx) {
                    scanIdx = backIdx;
                }
            }
            // The line runs from startIdx through scanIdx inclusive.
            lines.addElement(text.substring(startIdx, scanIdx + numericConstants[1]));
            if (scanIdx == totalLen - numericConstants[1]) break;
            scanIdx += numericConstants[1];
            while (scanIdx != totalLen - numericConstants[1] && text.charAt(scanIdx) == numericConstants[2]) scanIdx++;
            if (scanIdx == totalLen - numericConstants[1]) {
                // A single remaining last character becomes its own line unless it is a
                // table-entry-2 character.
                if (text.charAt(scanIdx) != numericConstants[2]) lines.addElement(text.substring(scanIdx));
                break;
            }
            buffer = "";
            startIdx = scanIdx;
        }
        return lines;
    }

    @Override
    public final int getLineHeight() {
        if (opaqueValue != opaqueValue) {}
        return lineHeight;
    }

    @Override
    public final String format(String src, String find, String replace) {
        if (opaqueValue != opaqueValue) {}
        StringBuffer sb = new StringBuffer();
        int pos = src.indexOf(find);
        int prevPos = numericConstants[0];
        int findLen = find.length();
        while (pos != numericConstants[3]) {
            sb.append(src.substring(prevPos, pos)).append(replace);
            prevPos = pos + findLen;
            pos = src.indexOf(find, prevPos);
        }
        sb.append(src.substring(prevPos, src.length()));
        return sb.toString();
    }
}
