/*
 * Tracks a selected cell in a grid and a pair of scroll offsets over a rectangular touch area.
 * setup must run first, because later methods divide by the columns and cell sizes it computes.
 * advance is called once per frame: it reads key and pointer flags from GameState, moves
 * cellIndex, scrolls pixelX and pixelY while dragging, and sets fling velocities on release. It
 * reports changes through GameState.currentScreen.setMode and setFocus and clears the input flags
 * it uses. pixelX, pixelY, snapX and snapY are static, so every instance shares them. The static
 * block fills numericConstants, and every comparison and reset reads from it.
 */
package unnamed;

public final class GridCursor
{
   /**
    * Instance initializers can read numericConstants because the static block has filled it before
    * any instance is built.
    */
   private boolean initialized = (numericConstants[0] != 0);
   public int maxY;
   public boolean wrapAround = (numericConstants[0] != 0);
   private long tapTickY;
   /**
    * Offset along the row direction. recomputeCells derives it from the row times cellH, and setup
    * caps it at areaHeight minus marginX.
    */
   public static int pixelY;
   public int marginY;
   private long frameCount = 0;
   public boolean dragging;
   /**
    * Last settled offsets. A new drag restarts from these, and they are copied from pixelX and
    * pixelY on every dragging frame.
    */
   public static int snapX;
   public int originY;
   private boolean moved;
   private int marginX;
   private int startY;
   public static int snapY;
   public int maxX;
   private int originX;
   /**
    * Set only on pointer release as a fling speed, and zeroed on press and while the pointer is
    * held.
    */
   public int velocityX;
   public int velocityY;
   private int rows;
   private int startX;
   public static int pixelX;
   /**
    * While positive, advance counts it down and skips all pointer handling. It is set after a
    * quick tap.
    */
   private int pauseTicks;
   private int tapY;
   private int tapX;
   private int areaWidth;
   private int cellCount;
   private long tapTickX;
   private int cellW;
   private int columns;
   private int cellIndex;
   /**
    * Frame at which the current drag began. The age of the drag decides between tap, hold and cell
    * picking.
    */
   private long anchorTick;
   private int cellH;
   private boolean cellChanged;
   private int lastPlayerX;
   private int lastPlayerY;
   public int spareX;
   public int spareA;
   public int spareZ;
   public int spareY;
   
   public GridCursor()
   {
      startY = startX = numericConstants[0];
      moved = dragging = ((numericConstants[0] != 0));
      tapTickX = tapTickY = 0;
   }

   // Decodes an obfuscated string; yields "" when the trailing checksum does not match.
   private static String decryptString(byte[] data)
   {
      if (opaqueState != opaqueState)
         opaqueState = 0;
      int len = data.length - 2;
      byte[] out = new byte[len];
      byte[] key = {};
      for (int idx = 0; idx < len; idx++)
         out[idx] = (byte)(((data[idx] & 0xFF) ^ ((idx * 13) & 0xFF) ^ (key[((idx * 7) + 3) & 0x0F] & 0xFF)) - (key[idx & 0x0F] & 0xFF) & 0xFF);
      int hash = 0;
      for (int k = 0; k < len; k++)
         hash = (hash * 31 + (out[k] & 0xFF)) & 0xFFFF;
      if (hash != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF)))
         return "";
      try { return new String(out, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
   }

   /**
    * Builds a debug line of layout and drag state from the decoded labels. The value after
    * labelMoved is GameState.pointerDown, not the moved field.
    */
   public final String describe()
   {
      if (opaqueState != opaqueState)
         opaqueState = 0;
      return new StringBuilder(textOpen).append(pixelX).append(labelSnapX).append(snapX).append(labelMaxX).append(maxX)
         .append(labelMarginX).append(marginX).append(labelCellH).append(cellH).append(labelColumns).append(columns)
         .append(labelRows).append(rows).append(labelCellCount).append(cellCount).append(labelWrap).append(wrapAround)
         .append(labelDragging).append(dragging).append(labelMoved).append(GameState.pointerDown).toString();
   }

   private static int opaqueState;
   private static int[] numericConstants;
   private static String encodedNumbers;
   private static String labelRows;
   private static String textOpen;
   private static String labelSnapX;
   private static String labelMaxX;
   private static String labelMarginX;
   private static String labelCellH;
   private static String labelColumns;
   private static String labelCellCount;
   private static String labelWrap;
   private static String labelDragging;
   private static String labelMoved;

   static
   {
      // initStrings sets encodedNumbers, which initNumericConstants unpacks, so this order is
      // required.
      initStrings();
      initNumericConstants();
   }
   
   // Packs each group of four chars into one int.
   private static void initNumericConstants()
   {
      if (opaqueState != opaqueState)
         opaqueState = 0;
      String s = encodedNumbers;
      int count = s.length() / 4;
      numericConstants = new int[count];
      for (int idx = 0; idx < count; idx++)
         numericConstants[idx] = (s.charAt(idx * 4) << 24) | (s.charAt(idx * 4 + 1) << 16)
            | (s.charAt(idx * 4 + 2) << 8) | s.charAt(idx * 4 + 3);
   }
   
   private static void initStrings()
   {
      if (opaqueState != opaqueState)
         opaqueState = 0;
      textOpen = decryptString(new byte[] {});
      labelSnapX = decryptString(new byte[] {});
      labelMaxX = decryptString(new byte[] {});
      labelMarginX = decryptString(new byte[] {});
      labelCellH = decryptString(new byte[] {});
      labelColumns = decryptString(new byte[] {});
      labelRows = decryptString(new byte[] {});
      labelCellCount = decryptString(new byte[] {});
      labelWrap = decryptString(new byte[] {});
      labelDragging = decryptString(new byte[] {});
      labelMoved = decryptString(new byte[] {});
      encodedNumbers = decryptString(new byte[] {});
   }
   
   private void recomputeCells()
   {
      if (opaqueState != opaqueState)
         opaqueState = 0;
      // While the pointer is held, the drag code owns the offsets, so a cell change must not move
      // them.
      if (!GameState.pointerDown)
      {
         // The offset is the top of the selected row, minus marginX and plus cellH (each divided
         // by numericConstants[3]), then clamped to the range 0 to maxX.
         pixelX = ((cellIndex / columns) * cellH) - (marginX / numericConstants[3]) + (cellH / numericConstants[3]);
         if (pixelX < 0)
            pixelX = numericConstants[0];
         if (pixelX > maxX)
            pixelX = maxX;
         // snapX follows only for the first row or for rows past rows - numericConstants[1]. For
         // other rows, a drag restarts from the previous snap.
         if (((cellIndex / columns) > (rows - numericConstants[1])) || ((cellIndex / columns) == 0))
            snapX = pixelX;
         // The same calculation along the column axis uses the column index, cellW, marginY and
         // maxY.
         pixelY = ((cellIndex % columns) * cellW) - (marginY / numericConstants[3]) + (cellW / numericConstants[3]);
         if (pixelY < 0)
            pixelY = numericConstants[0];
         if (pixelY > maxY)
            pixelY = maxY;
         if (((cellIndex % columns) > (columns - numericConstants[1])) || ((cellIndex % columns) == 0))
            snapY = pixelY;
      }
   }
   
   public final void setup(int originX, int originY, int cellW, int cellH, int areaWidth, int areaHeight, int marginY, int marginX, int cellCount)
   {
      if (opaqueState != opaqueState)
         opaqueState = 0;
      initialized = ((numericConstants[0] != 0));
      this.originX = originX;
      this.originY = originY;
      // Integer division drops partial cells; for example, an areaWidth of 250 with a cellW of 48
      // gives 5 columns. A zero cell size throws.
      rows = areaHeight / cellH;
      columns = areaWidth / cellW;
      this.cellCount = cellCount;
      this.cellW = cellW;
      this.cellH = cellH;
      this.areaWidth = areaWidth;
      this.marginX = marginX;
      this.marginY = marginY;
      cellIndex = numericConstants[0];
      pixelX = numericConstants[0];
      snapX = numericConstants[0];
      // The scroll range is the area size minus the margin, floored at the reset value, so a
      // margin larger than the area gives no scrolling.
      maxX = areaHeight - this.marginX;
      if (maxX < 0)
         maxX = numericConstants[0];
      pixelY = numericConstants[0];
      snapY = numericConstants[0];
      maxY = areaWidth - this.marginY;
      if (maxY < 0)
         maxY = numericConstants[0];
      wrapAround = ((numericConstants[1] != 0));
      frameCount = 0;
   }
   
   /**
    * No bounds check is made here. Callers must pass a value below cellCount.
    */
   public final void setCellIndex(int cellIndex)
   {
      if (opaqueState != opaqueState)
         opaqueState = 0;
      this.cellIndex = cellIndex;
      recomputeCells();
   }
   
   public final void advance()
   {
      if (opaqueState != opaqueState)
         opaqueState = 0;
      frameCount += 1;
      cellChanged = ((numericConstants[0] != 0));
      // Only one key counts per frame, taken in a fixed priority order. Moving by a whole row
      // wraps past the end to the reset index, and past the start to the last cell.
      if (GameState.pressedKeys[numericConstants[2]])
      {
         cellIndex += columns;
         if (cellIndex >= cellCount)
            cellIndex = numericConstants[0];
      }
      else if (GameState.pressedKeys[numericConstants[3]])
      {
         // For example, with 4 columns, index 2 minus a row gives -2, which wraps to cellCount -
         // numericConstants[1].
         cellIndex -= columns;
         if (cellIndex < 0)
            cellIndex = cellCount - numericConstants[1];
      }
      else if (GameState.pressedKeys[numericConstants[4]])
      {
         cellIndex += numericConstants[1];
         if (cellIndex >= cellCount)
            cellIndex = numericConstants[0];
      }
      else if (GameState.pressedKeys[numericConstants[5]])
      {
         cellIndex -= numericConstants[1];
         if (cellIndex < 0)
            cellIndex = cellCount - numericConstants[1];
      }
      // Clearing all four flags after any of them is handled makes each press move the cursor only
      // once, even if the key is still held.
      if (GameState.pressedKeys[numericConstants[5]] || GameState.pressedKeys[numericConstants[4]] || GameState.pressedKeys[numericConstants[2]] || GameState.pressedKeys[numericConstants[3]])
      {
         cellChanged = numericConstants[1] != 0;
         GameState.currentScreen.setMode(cellIndex, numericConstants[0] != 0);
         GameState.pressedKeys[numericConstants[5]] = numericConstants[0] != 0;
         GameState.pressedKeys[numericConstants[4]] = numericConstants[0] != 0;
         GameState.pressedKeys[numericConstants[2]] = numericConstants[0] != 0;
         GameState.pressedKeys[numericConstants[3]] = numericConstants[0] != 0;
      }
      if (cellChanged)
         recomputeCells();
      // Key movement has already been applied above. Only pointer handling is blocked while an
      // overlay or dialog is open.
      if ((GameState.overlay != null) || (GameState.activeDialog != null))
         return;
      if (pauseTicks > 0)
      {
         pauseTicks -= numericConstants[1];
         // When a tap's pause ends, the deferred setMode call is made, except on the tab screen.
         if ((pauseTicks == 0) && (GameState.currentScreen != TabScreen.instance))
            GameState.currentScreen.setMode(cellIndex, (numericConstants[1] != 0));
         return;
      }
      // The press is consumed here so other handlers do not act on it. The drag starts from the
      // last snapped offsets, with no fling.
      if (GameState.pointerPressed && GameState.hitTest(originX, originY, (areaWidth), marginX))
      {
         lastPlayerX = GameState.pressX;
         lastPlayerY = GameState.pressY;
         GameState.pointerPressed = ((numericConstants[0] != 0));
         anchorTick = frameCount;
         startX = snapX;
         startY = snapY;
         dragging = ((numericConstants[1] != 0));
         velocityX = velocityY = numericConstants[0];
      }
      if (!dragging)
         return;
      long elapsed = frameCount - anchorTick;
      // The per-frame delta is the previous pointer position minus the current one, so moving the
      // pointer by -5 adds 5 to the offset.
      int dx = lastPlayerX - GameState.pointerX;
      lastPlayerX = GameState.pointerX;
      int dy = lastPlayerY - GameState.pointerY;
      lastPlayerY = GameState.pointerY;
      if (GameState.pointerDown)
      {
         // Every second frame the pointer position and tick are sampled. The release code measures
         // fling speed from this sample.
         if (frameCount % 2 == 0)
         {
            tapX = GameState.pointerX;
            tapY = GameState.pointerY;
            tapTickX = tapTickY = frameCount;
         }
         velocityX = velocityY = numericConstants[0];
         // At or beyond either edge, the offset follows the total drag delta divided by
         // numericConstants[3], taken from startX. startX is not advanced there, so the motion at
         // the edge is damped.
         if ((pixelX <= 0) || (pixelX >= maxX))
            pixelX = startX + (GameState.dragDeltaX() / numericConstants[3]);
         else
         {
            pixelX = startX + dx;
            startX = pixelX;
         }
         if ((pixelY <= 0) || (pixelY >= maxY))
            pixelY = startY + (GameState.dragDeltaY() / numericConstants[3]);
         else
         {
            pixelY = startY + dy;
            startY = pixelY;
         }
         snapX = pixelX;
         snapY = pixelY;
         if (elapsed < 20)
         {
            // This picks the cell under the pointer during the first 20 frames of a drag. For
            // example, with pixelX 0, pointerX 130, originY 10 and cellH 40, the row is 3. With
            // pixelY 0, pointerY 75, originX 15 and cellW 30, the column is 2. With 5 columns, the
            // index is 17.
            int row = (pixelX + GameState.pointerX - originY) / cellH;
            int col = (pixelY + GameState.pointerY - originX) / cellW;
            cellIndex = row * columns + col;
            if (cellIndex < 0)
               cellIndex = numericConstants[0];
            if (cellIndex >= cellCount)
               cellIndex = cellCount - numericConstants[1];
            GameState.currentScreen.setMode(cellIndex, numericConstants[0] != 0);
         }
         // A drag smaller than numericConstants[6] * BaseScreen3.stepSize on both axes counts as
         // stationary. Between frames 3 and 8 it resets focus; a larger drag sets focus instead.
         if ((MathUtils.abs(GameState.dragDeltaX()) < (numericConstants[6] * BaseScreen3.stepSize)) && (MathUtils.abs(GameState.dragDeltaY()) < (numericConstants[6] * BaseScreen3.stepSize)))
         {
            if ((elapsed > 3) && (elapsed < 8))
            {
               moved = ((numericConstants[0] != 0));
               GameState.currentScreen.setFocus(numericConstants[0] != 0);
            }
         }
         else
            GameState.currentScreen.setFocus((numericConstants[1] != 0));
      }
      if (GameState.pointerReleased)
      {
         dragging = ((numericConstants[0] != 0));
         int ticksX = (int)(frameCount - tapTickX);
         int distX = tapX - GameState.pointerX;
         int distY = tapY - GameState.pointerY;
         // The fling velocity is the sampled distance divided by the ticks since the sample, times
         // numericConstants[6]. For example, 60 pixels over 3 ticks gives 20 times that factor. A
         // fling needs enough distance, a recent sample, and an offset strictly inside its range.
         if ((MathUtils.abs(distX) > (numericConstants[7])) && (ticksX < (numericConstants[8])) && ((pixelX > 0) && (pixelX < maxX)))
            velocityX = (distX / ticksX) * (numericConstants[6]);
         int ticksY = (int)(frameCount - tapTickY);
         if ((MathUtils.abs(distY) > (numericConstants[7])) && (ticksY < (numericConstants[8])) && ((pixelY > 0) && (pixelY < maxY)))
            velocityY = (distY / ticksY) * (numericConstants[6]);
         // After this reset, a later release with no new sample measures frameCount + 1 ticks.
         tapTickX = tapTickY = -1L;
         if ((MathUtils.abs(GameState.dragDeltaX()) < (numericConstants[6] * BaseScreen3.stepSize)) && (MathUtils.abs(GameState.dragDeltaY()) < (numericConstants[6] * BaseScreen3.stepSize)))
         {
            // A short, stationary touch starts the pause countdown and defers setMode until it
            // ends. A longer one applies setMode at once.
            if (elapsed <= 4)
            {
               pauseTicks = numericConstants[9];
               GameState.currentScreen.setFocus((numericConstants[0] != 0));
            }
            else
            {
               GameState.currentScreen.setMode(cellIndex, (numericConstants[1] != 0));
               if (GameState.currentScreen != TabScreen.instance)
                  GameState.currentScreen.setFocus((numericConstants[1] != 0));
            }
            moved = ((numericConstants[0] != 0));
         }
         // Consumes the release so the next frame does not end a drag a second time.
         GameState.pointerReleased = ((numericConstants[0] != 0));
      }
   }
}
