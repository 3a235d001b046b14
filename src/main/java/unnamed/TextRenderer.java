package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Text rendering interface for the game engine
// Text display and measurement go through this interface
public interface TextRenderer
{
    // Render text string to the graphics context
    // anchor = text alignment (TOP, LEFT, HCENTER, etc.)
    void drawText(Graphics g, String text, int x, int y, int anchor);

    // Get height of a single line of text in pixels
    int getLineHeight();

    // Build a string from a pattern and two arguments
    String format(String pattern, String arg1, String arg2);

    // Measure width of text in pixels when rendered
    int measureWidth(String text);

    // Split text into array of lines that fit within max width
    String[] wrapLines(String text, int maxWidth);

    // Split text into vector of lines that fit within max width
    Vector wrapText(String text, int width);
}
