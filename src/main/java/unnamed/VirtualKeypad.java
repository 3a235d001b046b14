/*
 * Draws a touch keypad in a strip carved from the game's screen area and turns pointer input on it
 * into key events. The strip goes below the play area when the screen is at least as tall as it is
 * wide, and to its right otherwise. The constructor reduces GameState.screenHeight or
 * GameState.screenWidth to make room, then builds two grids over the same rectangle: a main grid
 * with one key code per cell, and an alternate grid whose labels change with TextEditor.shiftMode.
 * onPointer reads and clears GameState's pointer flags, maps the touch point to a cell, and calls
 * GameState.instance.keyPressed and keyReleased. paint redraws whichever grid altLayout selects,
 * plus a separator bar in the gap beside the game area.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class VirtualKeypad
{
    static
    {
        // initStrings must run first, because initConstants reads packedConstantsSource, which
        // initStrings assigns.
        initStrings();
        initConstants();
    }

    public VirtualKeypad()
    {
        // numericConstants[0] acts as the "no cell" marker for selected; onPointer and paint
        // compare against it and reset to it.
        selected = numericConstants[0];
        // altLayout and repeatArmed both start from numericConstants[1]; later code restores
        // altLayout to this same value to go back to the main grid.
        altLayout = numericConstants[1] != 0;
        repeatArmed = numericConstants[1] != 0;
        // specialLabels and specialIcons are parallel arrays of length numericConstants[2]: entry
        // j pairs a label text with the frame index that paint draws for any main cell carrying
        // that text.
        specialLabels = new String[numericConstants[2]];
        specialLabels[numericConstants[1]] = firstIconLabel;
        specialLabels[numericConstants[3]] = secondIconLabel;
        specialLabels[numericConstants[4]] = thirdIconLabel;
        specialLabels[numericConstants[5]] = fourthIconLabel;
        specialIcons = new byte[numericConstants[2]];
        specialIcons[numericConstants[1]] = (byte) numericConstants[2];
        specialIcons[numericConstants[3]] = (byte) numericConstants[6];
        specialIcons[numericConstants[4]] = (byte) numericConstants[1];
        specialIcons[numericConstants[5]] = (byte) numericConstants[4];
        // On a tall screen the panel spans the full width under the play area; otherwise it spans
        // the height to the right of it.
        if (GameState.screenHeight >= GameState.screenWidth)
        {
            GameState.landscape = numericConstants[1] != 0;
            // Division binds tighter than the shift, so the height is first divided by
            // numericConstants[7] and then shifted left by numericConstants[3], which multiplies
            // it by a power of two.
            panelHeight = GameState.screenHeight / numericConstants[7] << numericConstants[3];
            GameState.screenHeight -= panelHeight;
            originX = numericConstants[1];
            // The panel starts numericConstants[2] pixels below the reduced game area, and
            // panelHeight is reduced by the same amount. That gap belongs to neither area and is
            // where paint draws the separator bar.
            originY = GameState.screenHeight + numericConstants[2];
            panelHeight -= numericConstants[2];
            panelWidth = GameState.screenWidth;
            // Integer division can leave spare pixels at the right and bottom edges. onPointer
            // clamps the column and row so that touches there count as the last column or row.
            cellWidth = panelWidth / numericConstants[2];
            cellHeight = panelHeight / numericConstants[4];
            // Both layouts share one panel rectangle and differ only in how it is split into
            // cells.
            altOriginX = originX;
            altOriginY = originY;
            altCellHeight = panelHeight / numericConstants[5];
            altCellWidth = panelWidth / numericConstants[2];
            columns = numericConstants[2];
            rows = numericConstants[4];
            altColumns = numericConstants[2];
            altRows = numericConstants[5];
            // cellLabels and keyCodes share the length numericConstants[8], and main-grid cell i
            // sits at row i / columns, column i % columns. The entry at numericConstants[4] holds
            // modeCellLabel in both screen orientations, and that is the cell onPointer treats as
            // the mode key.
            cellLabels = new String[numericConstants[8]];
            cellLabels[numericConstants[1]] = "-";
            cellLabels[numericConstants[3]] = firstIconLabel;
            cellLabels[numericConstants[4]] = modeCellLabel;
            cellLabels[numericConstants[5]] = "-";
            cellLabels[numericConstants[2]] = thirdIconLabel;
            cellLabels[numericConstants[9]] = secondIconLabel;
            cellLabels[numericConstants[7]] = fourthIconLabel;
            cellLabels[numericConstants[6]] = "";
            // The lower, upper and digit sets put StringTable.fileExtensionXml,
            // StringTable.httpMethodPost and "0" at the same indexes. Those alternate-grid cells
            // therefore look the same in every shift mode.
            lowerLabels = new String[numericConstants[10]];
            lowerLabels[numericConstants[1]] = key1Label;
            lowerLabels[numericConstants[3]] = key2Label;
            lowerLabels[numericConstants[4]] = key3Label;
            lowerLabels[numericConstants[5]] = StringTable.fileExtensionXml;
            lowerLabels[numericConstants[2]] = key4Label;
            lowerLabels[numericConstants[9]] = key5Label;
            lowerLabels[numericConstants[7]] = key6Label;
            lowerLabels[numericConstants[6]] = StringTable.httpMethodPost;
            lowerLabels[numericConstants[8]] = key7Label;
            lowerLabels[numericConstants[11]] = key8Label;
            lowerLabels[numericConstants[12]] = key9Label;
            lowerLabels[numericConstants[13]] = "0";
            upperLabels = new String[numericConstants[10]];

            // The loop uppercases every lower-case label; the next statement then copies the
            // StringTable.fileExtensionXml entry back unchanged.
            for (int i = numericConstants[1]; i < numericConstants[10]; i++)
            {
                upperLabels[i] = lowerLabels[i].toUpperCase();
            }

            upperLabels[numericConstants[5]] = lowerLabels[numericConstants[5]];
            digitLabels = new String[numericConstants[10]];
            digitLabels[numericConstants[1]] = "1";
            digitLabels[numericConstants[3]] = "2";
            digitLabels[numericConstants[4]] = "3";
            digitLabels[numericConstants[5]] = StringTable.fileExtensionXml;
            digitLabels[numericConstants[2]] = "4";
            digitLabels[numericConstants[9]] = "5";
            digitLabels[numericConstants[7]] = "6";
            digitLabels[numericConstants[6]] = StringTable.httpMethodPost;
            digitLabels[numericConstants[8]] = "7";
            digitLabels[numericConstants[11]] = "8";
            digitLabels[numericConstants[12]] = "9";
            digitLabels[numericConstants[13]] = "0";
            // Each key code is narrowed to a byte here. onPointer widens it back with sign
            // extension, so only codes in -128..127 reach keyPressed unchanged.
            keyCodes = new byte[numericConstants[8]];
            keyCodes[numericConstants[1]] = (byte) numericConstants[14];
            keyCodes[numericConstants[3]] = (byte) numericConstants[0];
            keyCodes[numericConstants[4]] = (byte) numericConstants[1];
            keyCodes[numericConstants[5]] = (byte) numericConstants[15];
            keyCodes[numericConstants[2]] = (byte) numericConstants[16];
            keyCodes[numericConstants[9]] = (byte) numericConstants[17];
            keyCodes[numericConstants[7]] = (byte) numericConstants[18];
            keyCodes[numericConstants[6]] = (byte) numericConstants[19];
        }
        else
        {
            GameState.landscape = numericConstants[3] != 0;
            // Mirrors the tall branch on the horizontal axis: the strip width is the screen width
            // divided by numericConstants[7] and shifted left by numericConstants[3].
            // GameState.screenWidth then loses the strip plus numericConstants[3] more pixels.
            panelWidth = GameState.screenWidth / numericConstants[7] << numericConstants[3];
            GameState.screenWidth -= panelWidth + numericConstants[3];
            originY = numericConstants[3];
            // The panel here takes the full height reported by GameState.instance, not the reduced
            // screen height.
            panelHeight = GameState.instance.getHeight();
            originX = GameState.screenWidth + numericConstants[2];
            panelWidth -= numericConstants[2];
            cellWidth = panelWidth / numericConstants[4];
            cellHeight = panelHeight / numericConstants[2];
            altOriginX = originX;
            altOriginY = originY;
            altCellHeight = panelHeight / numericConstants[2];
            altCellWidth = panelWidth / numericConstants[5];
            columns = numericConstants[4];
            rows = numericConstants[2];
            altColumns = numericConstants[5];
            altRows = numericConstants[2];
            cellLabels = new String[numericConstants[8]];
            cellLabels[numericConstants[1]] = "-";
            cellLabels[numericConstants[3]] = "";
            cellLabels[numericConstants[4]] = modeCellLabel;
            cellLabels[numericConstants[5]] = firstIconLabel;
            cellLabels[numericConstants[2]] = thirdIconLabel;
            cellLabels[numericConstants[9]] = fourthIconLabel;
            cellLabels[numericConstants[7]] = "-";
            cellLabels[numericConstants[6]] = secondIconLabel;
            lowerLabels = new String[numericConstants[10]];
            lowerLabels[numericConstants[1]] = key1Label;
            lowerLabels[numericConstants[3]] = key2Label;
            lowerLabels[numericConstants[4]] = key3Label;
            lowerLabels[numericConstants[5]] = key4Label;
            lowerLabels[numericConstants[2]] = key5Label;
            lowerLabels[numericConstants[9]] = key6Label;
            lowerLabels[numericConstants[7]] = key7Label;
            lowerLabels[numericConstants[6]] = key8Label;
            lowerLabels[numericConstants[8]] = key9Label;
            lowerLabels[numericConstants[11]] = StringTable.httpMethodPost;
            lowerLabels[numericConstants[12]] = "0";
            lowerLabels[numericConstants[13]] = StringTable.fileExtensionXml;
            upperLabels = new String[numericConstants[10]];

            // In this orientation the StringTable.fileExtensionXml entry is the last index, so the
            // loop stops before it and the next statement copies it across unchanged.
            for (int i = numericConstants[1]; i < numericConstants[13]; i++)
            {
                upperLabels[i] = lowerLabels[i].toUpperCase();
            }

            upperLabels[numericConstants[13]] = lowerLabels[numericConstants[13]];
            digitLabels = new String[numericConstants[10]];
            digitLabels[numericConstants[1]] = "1";
            digitLabels[numericConstants[3]] = "2";
            digitLabels[numericConstants[4]] = "3";
            digitLabels[numericConstants[5]] = "4";
            digitLabels[numericConstants[2]] = "5";
            digitLabels[numericConstants[9]] = "6";
            digitLabels[numericConstants[7]] = "7";
            digitLabels[numericConstants[6]] = "8";
            digitLabels[numericConstants[8]] = "9";
            digitLabels[numericConstants[11]] = StringTable.httpMethodPost;
            digitLabels[numericConstants[12]] = "0";
            digitLabels[numericConstants[13]] = StringTable.fileExtensionXml;
            keyCodes = new byte[numericConstants[8]];
            keyCodes[numericConstants[1]] = (byte) numericConstants[15];
            keyCodes[numericConstants[3]] = (byte) numericConstants[19];
            keyCodes[numericConstants[4]] = (byte) numericConstants[1];
            keyCodes[numericConstants[5]] = (byte) numericConstants[0];
            keyCodes[numericConstants[2]] = (byte) numericConstants[16];
            keyCodes[numericConstants[9]] = (byte) numericConstants[18];
            keyCodes[numericConstants[7]] = (byte) numericConstants[14];
            keyCodes[numericConstants[6]] = (byte) numericConstants[17];
        }

        // lastPressTime is kept in hundredths of a second; -1 means the mode cell has not been
        // pressed yet.
        lastPressTime = -1L;
        // Picks the initial alternate-grid labels from the current TextEditor.shiftMode.
        selectLabelSet();
    }

    /**
     * Decodes an encoded string; the last two bytes hold a checksum and
     * an empty string is returned when it does not match.
     */
    private static String decodeString(final byte[] encoded)
    {
        // Each output byte is the input byte XORed with (i * 13) & 0xff and with the key byte at
        // index (i * 7 + 3) & 0xf; the key byte at i & 0xf is then subtracted, all modulo 256.
        final byte[] key = {};
        final int length = encoded.length - 2;
        final byte[] decoded = new byte[length];

        for (int i = 0; i < length; ++i)
        {
            // & binds tighter than ^, so each term is masked to 0..255 before XOR. The subtraction
            // happens before the final & 0xff, which wraps the result into one byte.
            decoded[i] = (byte) ((encoded[i] & 0xff ^ i * 13 & 0xff
                ^ key[i * 7 + 3 & 0xf] & 0xff)
                - (key[i & 0xf] & 0xff) & 0xff);
        }

        int sum = 0;

        for (int i = 0; i < length; ++i)
        {
            // A rolling hash kept to 16 bits: for decoded bytes 1 and 2 it goes 0 → 1 → 1 * 31 + 2
            // = 33, so the two trailing bytes would have to be 0x00 and 0x21.
            sum = sum * 31 + (decoded[i] & 0xff) & 0xffff;
        }

        // The stored checksum is big-endian: the high byte comes first, in the byte right after
        // the payload.
        if (sum != ((encoded[length] & 0xff) << 8
                   | encoded[length + 1] & 0xff))
        {
            return "";
        }

        try
        {
            // An invalid or unsupported encoding falls into the catch below and also yields an
            // empty string.
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (final Exception e)
        {
            return "";
        }
    }

    /**
     * Dispatches a confirm-style action by precedence. An open modal (GameState.modalDepth > 0)
     * runs TextEditor.currentView. Otherwise an active GameScreen has its tertiary item activated.
     * Otherwise the current screen's tertiary item runs its renderer, but only if that item exists
     * and its label equals StringTable.fileExtensionXml. The casts require those screens to be
     * BaseScreen3 and the item a MenuItem, or a ClassCastException is thrown.
     */
    private static void fireKeyAction()
    {
        if (GameState.modalDepth > 0)
        {
            TextEditor.currentView.execute();
        }
        else if (GameScreen.active)
        {
            ((BaseScreen3) GameScreen.getInstance()).tertiaryItem.activate();
        }
        else if (((BaseScreen3) GameState.currentScreen).tertiaryItem != null
                 && ((MenuItem) ((BaseScreen3) GameState.currentScreen).tertiaryItem)
                 .label.equals(StringTable.fileExtensionXml))
        {
            ((MenuItem) ((BaseScreen3) GameState.currentScreen).tertiaryItem)
            .renderer.execute();
        }
    }

    /**
     * Points activeLabels at one of the three label sets by TextEditor.shiftMode: 3 selects
     * digits, 0 and 1 select lower case, 2 selects upper case. Any other value keeps the previous
     * set.
     */
    private void selectLabelSet()
    {
        switch (TextEditor.shiftMode)
        {
            case 3:
                activeLabels = digitLabels;
                break;

            case 0:
            case 1:
                activeLabels = lowerLabels;
                break;

            case 2:
                activeLabels = upperLabels;
                break;

            default:
                break;
        }
    }

    /**
     * Processes one round of pointer state. It consumes GameState.pointerPressed and
     * GameState.pointerReleased by clearing them once handled, so the same press or release is not
     * sent again on the next call.
     */
    public final void onPointer()
    {
        if (!altLayout)
        {
            // Completes a press on the mode cell at the first release seen after it, wherever that
            // release lands. If more than 40 hundredths of a second (400 ms) have passed since the
            // press, the case mode cycles and labels are reselected; a shorter tap switches to the
            // alternate grid instead.
            if (repeatArmed && GameState.pointerReleased)
            {
                repeatArmed = numericConstants[1] != 0;

                if (System.currentTimeMillis() / 10L
                        - lastPressTime > 40L)
                {
                    TextEditor.updateCaseMode();
                    selectLabelSet();
                }
                else
                {
                    selected = numericConstants[0];
                    altLayout = numericConstants[3] != 0;
                }
            }

            if (GameState.hitTest(originX, originY, panelWidth, panelHeight))
            {
                if (GameState.pointerPressed)
                {
                    // Clamping sends touches in the spare edge pixels to the last cell. For
                    // example, a 100-pixel panel with 3 columns has 33-pixel cells, so offset 99
                    // gives column 3, clamped to 2.
                    final int col = Math.min((GameState.pointerX - originX)
                                    / cellWidth, columns - 1);
                    final int row = Math.min((GameState.pointerY - originY)
                                    / cellHeight, rows - 1);
                    selected = row * columns + col;

                    // The mode cell sends no key code on press; it only records the press time and
                    // arms the check above.
                    if (selected == numericConstants[4])
                    {
                        lastPressTime = System.currentTimeMillis() / 10L;
                        repeatArmed = numericConstants[3] != 0;
                    }
                    else
                    {
                        // The byte key code is sign-extended back to int before it is passed on.
                        GameState.instance.keyPressed(keyCodes[selected]);
                    }
                    GameState.pointerPressed = numericConstants[1] != 0;
                }

                // Sends the matching keyRelease for the cell that was pressed. The mode cell is
                // skipped because its press sent nothing.
                if (GameState.pointerReleased && selected != numericConstants[0])
                {
                    if (selected != numericConstants[4] && selected < keyCodes.length)
                    {
                        GameState.instance.keyReleased(keyCodes[selected]);
                    }
                    selected = numericConstants[0];
                    GameState.pointerReleased = numericConstants[1] != 0;
                }
            }
        }
        else if (GameState.hitTest(altOriginX, altOriginY, panelWidth, panelHeight))
        {
            if (GameState.pointerPressed)
            {
                final int col = Math.min((GameState.pointerX - altOriginX)
                                / altCellWidth, altColumns - 1);
                final int row = Math.min((GameState.pointerY - altOriginY)
                                / altCellHeight, altRows - 1);
                // In the alternate grid only presses create key events; a release just clears the
                // selection below.
                selected = row * altColumns + col;
                final int i = selected;

                // With GameState.landscape set, every cell index below numericConstants[11] maps
                // directly to key code numericConstants[20] + i; higher indexes fall to the
                // switch.
                if (GameState.landscape
                        && i < numericConstants[11])
                {
                    GameState.instance.keyPressed(i + numericConstants[20]);
                }
                else if (!GameState.landscape && i % numericConstants[2]
                         != numericConstants[5])
                {
                    GameState.instance.keyPressed(
                        i + numericConstants[20] - i / numericConstants[2]);
                }
                else
                {
                    // Special cells: 3 runs fireKeyAction; 7 and 9 restore altLayout to its
                    // constructor value, returning to the main grid; 10 sends key code
                    // numericConstants[21]; 11 does one or the other depending on
                    // GameState.landscape. Any other index is ignored.
                    switch (i)
                    {
                        case 3:
                            fireKeyAction();
                            break;

                        case 7:
                        case 9:
                            altLayout = numericConstants[1] != 0;
                            break;

                        case 11:
                            if (GameState.landscape)
                            {
                                fireKeyAction();
                            }
                            else
                            {
                                GameState.instance.keyPressed(numericConstants[21]);
                            }
                            break;

                        case 10:
                            GameState.instance.keyPressed(numericConstants[21]);
                            break;

                        default:
                            break;
                    }
                }
                GameState.pointerPressed = numericConstants[1] != 0;
            }

            if (GameState.pointerReleased && selected != numericConstants[0])
            {
                selected = numericConstants[0];
                GameState.pointerReleased = numericConstants[1] != 0;
            }
        }
    }

    /** Unpacks the constant table, four chars per int. */
    private static void initConstants()
    {
        // Each int takes four consecutive chars, high byte first. Any chars beyond the last full
        // group of four are ignored.
        final String s = packedConstantsSource;
        final int len = s.length() / 4;
        numericConstants = new int[len];

        for (int i = 0; i < len; ++i)
        {
            // Each char is ORed in after a shift of 24, 16, 8 or 0, so every char must be below
            // 256 or its bits spill into the neighbouring byte. For example, chars 0, 0, 1, 2 give
            // 258.
            numericConstants[i] = s.charAt(i * 4) << 24
                                  | s.charAt(i * 4 + 1) << 16
                                  | s.charAt(i * 4 + 2) << 8
                                  | s.charAt(i * 4 + 3);
        }
    }

    /**
     * Fills the static label strings and the packed constant source through decodeString. A string
     * whose checksum does not match becomes an empty string.
     */
    private static void initStrings()
    {
        firstIconLabel = decodeString(new byte[] {});
        secondIconLabel = decodeString(new byte[] {});
        thirdIconLabel = decodeString(new byte[] {});
        fourthIconLabel = decodeString(new byte[] {});
        modeCellLabel = decodeString(new byte[] {});
        key1Label = decodeString(new byte[] {});
        key2Label = decodeString(new byte[] {});
        key3Label = decodeString(new byte[] {});
        key4Label = decodeString(new byte[] {});
        key5Label = decodeString(new byte[] {});
        key6Label = decodeString(new byte[] {});
        key7Label = decodeString(new byte[] {});
        key8Label = decodeString(new byte[] {});
        key9Label = decodeString(new byte[] {});
        packedConstantsSource = decodeString(new byte[]
        {
            -65, -61, -93, 0, -5, 50, -109, 98, 5, -101, -97, -10, 95,
            -41, 106, -118, 44, 82, -106, 30, -120, -93, 14, -41, 85, -85,
            79, 27, -81, 7, 90, -39, 92, 34, -58, 41, 88, 83, -2, 25,
            101, -5, 63, 105, -1, 55, -118, 34, -116, -14, -10, 70, 40, 3,
            -82, 47, -75, 11, -17, -77, -118, -90, -65, -63, -1, -125, -29,
            69, -69, -14, 83, -94, -122, 26, -100, 125, 90, 86, 111, -15,
            -81, -45, -109, 18, -117, 34, -125, 82, 86, 42, -52, 32, 42,
            6, 95, 33, 95, 35, 67, 35, -37, 82, -13, 2, 102, -6, 60, -45,
            -65, -9, 74, -57, 76, 50, -74, 111, 104, -115, 98, 54, 3, -122,
            -77, 70, -54, -68, -1, -89, 63, 125, -26, 107, -13, 45, -34, 67, -57,
            123, 93, -45, -33, 124, 127, 109, 1, 47
        });
    }

    public final void paint(final Graphics graphics)
    {
        // Undoes any translation left on the Graphics, so every coordinate below is an absolute
        // screen position like those stored in the origin fields.
        graphics.translate(-graphics.getTranslateX(),
                           -graphics.getTranslateY());
        // The clip reaches numericConstants[2] pixels above and left of the panel so that the
        // separator bar drawn at the end stays visible.
        graphics.setClip(originX - numericConstants[2],
                         originY - numericConstants[2],
                         panelWidth + numericConstants[2],
                         panelHeight + numericConstants[2]);

        if (altLayout)
        {
            graphics.setClip(originX,
                             originY,
                             panelWidth,
                             panelHeight);
            // Alternate grid: background, outer border, then inner column and row lines starting
            // from index numericConstants[3], so the outer edges are not drawn twice.
            TextPicker.fillRectColor(altOriginX,
                                     altOriginY,
                                     panelWidth,
                                     panelHeight,
                                     numericConstants[22],
                                     graphics);
            graphics.setColor(numericConstants[3]);
            graphics.drawRect(altOriginX,
                              altOriginY,
                              panelWidth - numericConstants[3],
                              panelHeight
                              - numericConstants[3]);

            for (int i = numericConstants[3]; i < altColumns; ++i)
            {
                graphics.fillRect(altOriginX
                                  + i * altCellWidth,
                                  altOriginY,
                                  numericConstants[3],
                                  panelHeight);
            }

            for (int i = numericConstants[3]; i < altRows; ++i)
            {
                graphics.fillRect(altOriginX,
                                  altOriginY
                                  + i * altCellHeight,
                                  panelWidth,
                                  numericConstants[3]);
            }

            // All three label sets have the same length, so upperLabels.length bounds the loop
            // even when activeLabels points at another set.
            for (int i = numericConstants[1]; i < upperLabels.length; ++i)
            {
                final int j = altOriginY
                              + i / altColumns
                              * altCellHeight;
                // Each cell gets its own clip, extended numericConstants[9] pixels upward, so
                // label text cannot spill into neighbouring cells.
                graphics.setClip(altOriginX
                                 + i % altColumns * altCellWidth,
                                 j - numericConstants[9],
                                 altCellWidth,
                                 altCellHeight
                                 + numericConstants[9]);

                // The touched cell gets a filled highlight, inset by numericConstants[3] on each
                // side.
                if (selected == i)
                {
                    graphics.setColor(numericConstants[23]);
                    graphics.fillRect(altOriginX
                                      + i % altColumns * altCellWidth
                                      + numericConstants[3],
                                      j + numericConstants[3],
                                      altCellWidth
                                      - numericConstants[4],
                                      altCellHeight
                                      - numericConstants[4]);
                }
                GameState.font.drawText(graphics,
                                                activeLabels[i],
                                                altOriginX
                                                + i % altColumns * altCellWidth
                                                + altCellWidth / numericConstants[4],
                                                j - numericConstants[9]
                                                + altCellHeight / numericConstants[4],
                                                numericConstants[4]);
            }
        }
        else
        {
            graphics.setClip(originX - numericConstants[2],
                             originY - numericConstants[2],
                             panelWidth
                             + numericConstants[2],
                             panelHeight
                             + numericConstants[2]);

            // Main grid: the same background, border and line sequence, but using the main cell
            // sizes and a different line colour.
            TextPicker.fillRectColor(originX,
                                     originY,
                                     panelWidth,
                                     panelHeight,
                                     numericConstants[22],
                                     graphics);
            graphics.setColor(numericConstants[1]);
            graphics.drawRect(originX,
                              originY,
                              panelWidth - numericConstants[3],
                              panelHeight
                              - numericConstants[3]);

            for (int i = numericConstants[3]; i < columns + numericConstants[3]; ++i)
            {
                graphics.fillRect(originX + i * cellWidth,
                                  originY,
                                  numericConstants[3],
                                  panelHeight);
            }

            for (int i = numericConstants[3]; i < rows; ++i)
            {
                graphics.fillRect(originX,
                                  originY + i * cellHeight,
                                  panelWidth,
                                  numericConstants[3]);
            }

            // Cell i sits at column i % columns and row i / columns, matching the index onPointer
            // computes from a touch.
            for (int i = numericConstants[1]; i < cellLabels.length; ++i)
            {
                if (selected == i)
                {
                    graphics.setColor(numericConstants[23]);
                    graphics.fillRect(originX
                                      + i % columns * cellWidth
                                      + numericConstants[3],
                                      originY
                                      + i / columns * cellHeight
                                      + numericConstants[3],
                                      cellWidth - numericConstants[4],
                                      cellHeight
                                      - numericConstants[4]);
                }

                final int x = originX + i % columns
                              * cellWidth + cellWidth
                              / numericConstants[4];
                final int y = originY + i / columns
                              * cellHeight + cellHeight
                              / numericConstants[4];

                // The cell whose label is modeCellLabel shows the current shift mode's caption
                // from TextEditor.optionLabels instead of an icon.
                if (cellLabels[i].equals(modeCellLabel))
                {
                    GameState.font.drawText(graphics,
                                                    TextEditor.optionLabels[TextEditor.shiftMode],
                                                    x, y - numericConstants[9],
                                                    numericConstants[4]);
                }
                else
                {
                    // Other cells are matched by text against every special label, and a frame
                    // from TextPicker.secondaryFont is drawn for each match. A cell whose text
                    // matches none shows only its background.
                    for (int j = numericConstants[1]; j < numericConstants[2]; ++j)
                    {
                        if (cellLabels[i].equals(specialLabels[j]))
                        {
                            TextPicker.secondaryFont.drawFrame(numericConstants[1],
                                                               x,
                                                               y,
                                                               specialIcons[j],
                                                               numericConstants[5],
                                                               graphics);
                        }
                    }
                }
            }
        }

        // Restores the wider clip, then draws the separator in the gap next to the game area: an
        // outline in one colour and two inner fills in two others.
        graphics.setClip(originX - numericConstants[2],
                         originY - numericConstants[2],
                         panelWidth + numericConstants[2],
                         panelHeight + numericConstants[2]);
        graphics.setColor(numericConstants[24]);

        // With GameState.landscape set the bar is a vertical strip left of the panel; otherwise it
        // is a horizontal strip above it.
        if (GameState.landscape)
        {
            graphics.drawRect(originX - numericConstants[2],
                              originY,
                              numericConstants[2],
                              panelHeight);
            graphics.setColor(numericConstants[25]);
            graphics.fillRect(originX
                              - numericConstants[2] + numericConstants[3],
                              originY + numericConstants[3],
                              numericConstants[5],
                              panelHeight - numericConstants[4]);
            graphics.setColor(numericConstants[26]);
            graphics.fillRect(originX
                              - numericConstants[2] + numericConstants[5],
                              originY + numericConstants[3],
                              numericConstants[3],
                              panelHeight - numericConstants[3]);
        }
        else
        {
            graphics.drawRect(originX,
                              originY - numericConstants[2],
                              panelWidth,
                              numericConstants[2]);
            graphics.setColor(numericConstants[25]);
            graphics.fillRect(originX + numericConstants[3],
                              originY
                              - numericConstants[2] + numericConstants[3],
                              panelWidth - numericConstants[4],
                              numericConstants[5]);
            graphics.setColor(numericConstants[26]);
            graphics.fillRect(originX + numericConstants[3],
                              originY
                              - numericConstants[2] + numericConstants[5],
                              panelWidth - numericConstants[3],
                              numericConstants[3]);
        }
    }

    /**
     * Unpacked from packedConstantsSource by initConstants and read throughout for sizes, indexes,
     * flag values, key codes and colours.
     */
    private static int[] numericConstants;

    private int cellHeight;

    /**
     * panelWidth and panelHeight describe the rectangle shared by both layouts and exclude the
     * separator gap.
     */
    private int panelHeight;

    private int panelWidth;

    private int altCellHeight;

    private int altCellWidth;

    private int altOriginY;

    private int altOriginX;

    private int originX;

    private int altColumns;

    /**
     * Frame indexes for TextPicker.secondaryFont, parallel to specialLabels.
     */
    private byte[] specialIcons;

    private int originY;

    /**
     * Set by a press on the mode cell; cleared at the next release, when the press duration is
     * measured.
     */
    private boolean repeatArmed;

    /**
     * When true, onPointer and paint use the alternate grid instead of the main one.
     */
    private boolean altLayout;

    /**
     * Index of the cell under the current press in whichever grid is active, or
     * numericConstants[0] when none is pressed.
     */
    private int selected;

    private int altRows;

    private int columns;

    private int cellWidth;

    /**
     * Time of the last mode-cell press, in hundredths of a second.
     */
    private long lastPressTime;

    private String[] lowerLabels;

    private String[] upperLabels;

    private String[] digitLabels;

    /**
     * Always one of lowerLabels, upperLabels or digitLabels, chosen by selectLabelSet; never a
     * separate copy.
     */
    private String[] activeLabels;

    /**
     * One key code per main-grid cell, indexed like cellLabels.
     */
    private byte[] keyCodes;

    private String[] specialLabels;

    /**
     * Main-grid cell texts. paint compares them against modeCellLabel and specialLabels to decide
     * what each cell shows.
     */
    private String[] cellLabels;

    private int rows;

    private static String firstIconLabel;

    private static String secondIconLabel;

    private static String thirdIconLabel;

    private static String fourthIconLabel;

    private static String modeCellLabel;

    private static String key1Label;

    private static String key2Label;

    private static String key3Label;

    private static String key4Label;

    private static String key5Label;

    private static String key6Label;

    private static String key8Label;

    private static String key7Label;

    private static String key9Label;

    /**
     * Source text for initConstants, four chars per packed int.
     */
    private static String packedConstantsSource;
}
