/*
 * A single shared pop-up menu that shows a Vector of MenuItem entries either as a horizontal strip
 * or as a scrolling vertical list, driven by keys, taps and drag-to-scroll. Callers fill it
 * through setItemsGrid or setItemsList, which lay out the panel, reset the scroll bounds and store
 * it in GameState.activeMenu; clearing that field is how the menu closes. Each frame, handleInput
 * turns keys and pointer drags into selectedIndex, scrollTarget and a fling velocity, update eases
 * scrollPos toward scrollTarget and decays the fling, and paint draws from those fields. Layout
 * and tuning numbers come from the constants table, which the static initializer unpacks from
 * decoded bytes before any instance exists.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollMenu2 extends BaseScreen2 {

	/**
	 * Vertical shift that paint applies to the horizontal strip; it is set to GameState.topInset
	 * when items are set and shrunk in update, giving a slide-in.
	 */
	private int slideOffset;
		/** Shared instance of this class */
	private static ScrollMenu2 instance;
	private static int guard2;
	private int itemCount;
	private int selectedIndex;
	/**
	 * Frame number of the last drag sample, used to count how many frames a fling took; it is set
	 * to -1 on release.
	 */
	private long lastTouchFrame;
		/** Integer constants unpacked from encodedConstants */
	private static int[] constants;
	/**
	 * Fling speed in scrollPos units multiplied by constants[8]; update divides that factor back
	 * out and decays the speed every frame.
	 */
	private int flingVelocity;
	/**
	 * scrollPos captured when a drag starts; while dragging, the target is this base plus the
	 * pointer delta.
	 */
	private int dragBase;
	
	public int originY;
	public static SpriteSheet sharedHelper;
	
		/** Decoded string holding the packed constants, four chars per value */
	private static String encodedConstants;
	/**
	 * Position that scrollPos is heading for; update moves scrollPos toward it with a spring step.
	 */
	private int scrollTarget;
	/**
	 * Size of one item along the scroll axis; selection and visible-range math divide by it.
	 */
	private int itemSize;
	/**
	 * Pointer Y sampled periodically during a drag; its distance to the release point sets the
	 * fling.
	 */
	private int touchStartY;
	
	public int widthPx;
	/**
	 * Viewport extent along the scroll axis (widthPx for the strip, heightPx for the list); update
	 * lets scrollPos overshoot either end by lastHeight / constants[3].
	 */
	private int lastHeight;
	public static ActivationListener activeListener;
	private int scrollDelta;
	private boolean horizontal;
	/**
	 * Set when a press lands inside the panel; a release while it is false closes the menu.
	 */
	private boolean dragging;
	private Vector items;
	public int heightPx;
	/**
	 * Top edge of the vertical list, used for clipping, hit testing and picking rows; update
	 * leaves it equal to originY.
	 */
	private int baseY;
	private int startOffset;
	private int scrollPos;
	private long frameCounter;
	public int originX;
	/**
	 * Drag start time in hundredths of a second, so the 10 and 20 limits in handleInput mean 100
	 * ms and 200 ms.
	 */
	private long dragStartTime;
	private int scrollVelocity;
	
	/**
	 * Largest scrollPos that still keeps the last item in view; it is 0 when all items fit.
	 */
	private int maxScroll;

	static {
		// The order matters: initConstants reads encodedConstants, so the strings must be decoded
		// first.
		initStaticStrings();
		initConstants();
	}
	
	public ScrollMenu2() {
		// These fields start from constants[0], the same value the class uses everywhere else to
		// reset a field.
		this.horizontal = ScrollMenu2.constants[0] != 0;
		this.itemCount = constants[0];
		this.dragBase = constants[0];
		this.dragging = constants[0] != 0;
		this.onShow();
	}

		/** Reset the selection to the first item when it is out of range */
	private void clampSelection() {
		if(guard2 != guard2) { int unused = guard2; }
		// Runs after the items are replaced or the pointer picks a row, so selectedIndex is valid
		// before activateSelected indexes items.
		if(this.selectedIndex < 0) this.selectedIndex = constants[0];
		if(this.selectedIndex >= this.itemCount) this.selectedIndex = constants[0];
	}
	
		/** Get or instantiate global instance of this class */
	public static ScrollMenu2 getInstance() {
		if(guard2 != guard2) { int unused = guard2; }
		// The menu is created on the first call, and later calls return the same one, so its
		// selection and scroll state carry over between uses.
		if(instance == null) {
			instance = new ScrollMenu2();
			return instance;
		} else {
			return instance;
		}
	}

		/** Decode the static strings */
	private static void initStaticStrings() {
		if(guard2 != guard2) { int unused = guard2; }
		byte [] data = {  };
		
		encodedConstants = decodeString(data);
	}
	
		/** Draws the menu, either as a horizontal strip or as a vertical list */
	@Override
	public final void paint(Graphics g) {
		if(guard2 != guard2) { int unused = guard2; }
		int mnu_w = constants[0];
		// Shifts all drawing by slideOffset so the strip slides in; the vertical branch removes
		// this translation again.
		g.translate(mnu_w, this.slideOffset);
		int fnt_h = constants[0];
		if(this.horizontal) {
			GameState.prepareGraphics(g);
			GameState.boardRenderer.drawPanel(g, this.originX, this.originY, widthPx, this.heightPx);
			// Moves the origin inside the panel border so the item coordinates start at zero.
			g.translate(this.originX + BaseScreen3.touchZone + constants[3], this.originY + BaseScreen3.touchZone + constants[3]);
			// The clip is the inner strip width by one item high, which hides items scrolled out
			// of view.
			g.setClip(constants[0], constants[0], this.widthPx - (BaseScreen3.touchZone << constants[1]) - constants[2], this.itemSize);
			// Scrolling is done by shifting the origin left by scrollPos, so items are drawn at
			// their unscrolled positions.
			g.translate( -this.scrollPos, constants[0]);
			// Only items that can be on screen are drawn. For example, with itemSize 40, scrollPos
			// 100 and widthPx 200, drawing starts at item 2 and stops before item 2 + 5 +
			// constants[3], capped at itemCount.
			int firstVisible = this.scrollPos / this.itemSize;
			if(firstVisible < 0) firstVisible = constants[0];
			int endVisible = firstVisible + this.widthPx / this.itemSize + constants[3];
			if(endVisible > this.itemCount) endVisible = this.itemCount;
			if(!cursorHidden) {
				TextPicker.drawFrame(g, this.selectedIndex * this.itemSize, constants[0], this.itemSize, this.itemSize);
			}
			for(int index = firstVisible; index < endVisible; index++) {
				((MenuItem) this.items.elementAt(index)).draw(g, index * this.itemSize + this.itemSize / constants[3], this.itemSize / constants[3]);
			}
			
			// This check keeps elementAt from throwing when selectedIndex is outside the list.
			if(this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
				final MenuItem selectedItem = (MenuItem) this.items.elementAt(this.selectedIndex);
				// Widens the clip so the selected label can be drawn above the strip, outside the
				// item row.
				g.setClip(this.scrollPos - constants[14], constants[15], this.scrollPos +
					GameState.screenWidth + constants[16], this.heightPx + constants[7]);
				
				int centerpoint = this.selectedIndex * this.itemSize + this.itemSize / constants[3];
				// Only when the strip is wider than the screen is the label pushed back into the
				// visible window. Its measured width divided by constants[3] is treated as the
				// distance from the anchor to each edge.
				if (this.itemCount * this.itemSize + (BaseScreen3.touchZone << constants[1]) + constants[8] > GameState.screenWidth) {
					int stringWidth = GameState.font.measureWidth(selectedItem.label) / constants[3];
					if(centerpoint - stringWidth < this.scrollPos) {
						centerpoint = this.scrollPos + stringWidth;
					}
					else if(centerpoint + stringWidth > GameState.screenWidth + this.scrollPos - constants[12]) {
						centerpoint = GameState.screenWidth + this.scrollPos - stringWidth - constants[12];
					}
				}
				// Places the label above the strip: it is raised by lastKey, touchZone and
				// constants[11], and by constants[12] more when stepSize equals constants[3].
				int y = -BaseScreen3.lastKey - BaseScreen3.touchZone;
				y -= constants[11];
				y -= (BaseScreen3.stepSize == constants[3] ? constants[12] : constants[0]);
				GameState.font.drawText(g, selectedItem.label, centerpoint, y,
					constants[3]);
			}
			GameState.prepareGraphics(g);
		} else if(this.itemCount != 0) {
			// Removes every translation applied so far, including the slideOffset shift, so the
			// list is placed in absolute screen coordinates.
			g.translate( -g.getTranslateX(), -g.getTranslateY());
			GameState.prepareGraphics(g);
			// While BoardScreen.listening is set, the list uses the dimmed panel, a plain colour
			// fill for the highlight and GameState.font for text instead of boardRenderer.
			if(BoardScreen.listening) {
				GameState.boardRenderer.drawPanelDimmed(g, this.originX - constants[3], this.baseY -
					constants[9], this.widthPx + constants[2], this.heightPx + constants[12]);
			} else {
				GameState.boardRenderer.drawPanel(g, this.originX - constants[3], this.baseY - constants[9], this.widthPx + constants[2], this.heightPx + constants[12]);
			}
			// Every row is drawn in the loop below, and this clip cuts off rows scrolled past the
			// top or bottom.
			g.setClip(this.originX, this.baseY, this.widthPx, this.heightPx);
			g.translate(this.originX + constants[5], this.baseY + constants[1]);
			g.translate(mnu_w, -this.scrollPos);
			// Vertical offset of the label inside each row: (itemSize - heldKey) / constants[3].
			fnt_h = (this.itemSize - BaseScreen3.heldKey) / constants[3];
			for(int i = constants[0]; i < this.itemCount; i++) {
				g.setColor(constants[0]);
				if(!cursorHidden && i == this.selectedIndex) {
					if(BoardScreen.listening) {
						g.setColor(constants[17]);
						g.fillRect(constants[0], i * this.itemSize, this.widthPx - constants[11], this.itemSize);
					} else {
						GameState.boardRenderer.fillHighlight(g, constants[0], i * this.itemSize, this.widthPx - constants[11], this.itemSize);
					}
				}
				if(BoardScreen.listening) {
					GameState.font.drawText(g, ((MenuItem) this.items.elementAt(i)).label, constants[6], i * this.itemSize + fnt_h, constants[0]);
				} else {
					GameState.boardRenderer.drawText(g, ((MenuItem) this.items.elementAt(i)).label, constants[6], i * this.itemSize + fnt_h, constants[0]);
				}
			}
		}
		super.paint(g);
	}

		/** Close the menu and run the action of the selected item */
	private void activateSelected() {
		if(guard2 != guard2) { int unused = guard2; }
		// The menu is closed before the action runs, so an action that reopens it through
		// setItemsGrid or setItemsList keeps it open.
		this.horizontal = constants[0] != 0;
		GameState.activeMenu = null;
		MenuItem item;
		// Dispatch order: the handler receives item.kind; otherwise the renderer executes;
		// otherwise the current screen's onSelect gets kind and argument.
		if((item = (MenuItem) this.items.elementAt(this.selectedIndex)).handler != null) {
			item.handler.onEvent(item.kind);
		}
		else if(item.renderer != null) {
			item.renderer.execute();
		}
		else {
			GameState.currentScreen.onSelect(item.kind, item.argument);
		}
	}
	

		/** Command 0 activates the selected item, command 1 closes the menu */
	@Override
	public final void onCommand(int keyPress, int extra) {
		if(guard2 != guard2) { int unused = guard2; }
		switch(keyPress) {
			case 0: {
				activateSelected();
				break;
			}
			case 1: {
				// Closing also fires activeListener. setItemsGrid and setItemsList clear that
				// listener, so it must be assigned after the items are set.
				this.horizontal = constants[0] != 0;
				GameState.activeMenu = null;
				if(activeListener != null) {
					activeListener.activate();
				}
				break;
			}
		}
	}

	@Override
	public final void onShow() {
		if(guard2 != guard2) { int unused = guard2; }
		// primaryItem is only created in layout mode 0, and setItemsList clears it when layoutMode
		// is above 0.
		if(GameState.layoutMode == 0) {
			super.primaryItem = new MenuItem(StringTable.errorMessage, constants[0]);
		}
		super.secondaryItem = new MenuItem(StringTable.optionLabel, constants[1]);
	}

	private static String decodeString(byte[] encodedBytes) {
		if(guard2 != guard2) { int unused = guard2; }
		// The last two input bytes are a big-endian 16-bit check value, not text.
		int length = encodedBytes.length - 2;
		byte[] buffer = new byte[length];
		int checksum = 0;
		byte[] encryptionKey = new byte[]{  };
		int pos = 0;
		
		while(pos < length) {
			int encoded = encodedBytes[pos] & 0xFF;
			// Each byte is XORed with (pos * 13) & 0xFF and with the key byte at (pos * 7 + 3) &
			// 0xF; then the key byte at pos & 0xF is subtracted modulo 256. Key indexes wrap every
			// 16 positions.
			int keyMix = (pos * 13) & 0xFF;
			int keyVal = encryptionKey[(pos * 7 + 3) & 0xF] & 0xFF;
			int decoded = (encoded ^ keyMix ^ keyVal) & 0xFF;
			decoded = (decoded - (encryptionKey[pos & 0xF] & 0xFF)) & 0xFF;
			buffer[pos] = (byte) decoded;
			pos++;
		}
		
		// Checksum verification
		pos = 0;
		while(pos < length) {
			// A rolling hash kept to 16 bits: for decoded bytes 1 then 2 it becomes 1, then 1 * 31
			// + 2 = 33.
			checksum = (checksum * 31 + (buffer[pos] & 0xFF)) & 0xFFFF;
			pos++;
		}
		
		int integrity = ((encodedBytes[length] & 0xFF) << 8) | (encodedBytes[length + 1] & 0xFF);
		// A mismatch returns an empty string instead of throwing.
		if(checksum != integrity) {
			return "";
		}
		
		try {
			return new String(buffer, 0, length, "UTF-8");
		} catch(Exception e) {
			return "";
		}
	}
	
		/** Handle pointer and key inputs */
	@Override
	public final void handleInput() {
		if(guard2 != guard2) { int unused = guard2; }
		// The base class handles input first; this method then reads this frame's keys and pointer
		// state.
		super.handleInput();
		this.frameCounter++;
		int keyPress = constants[0];
		// Keys constants[3] or constants[2] move up, wrapping from the first item to the last;
		// keys constants[10] or constants[11] move down, wrapping to the first. keyPress asks the
		// code below to recentre the view.
		if(GameState.isKeyPressed(constants[3]) || GameState.isKeyPressed(constants[2])) {
			keyPress = constants[1];
			this.selectedIndex -= constants[1];
			if(this.selectedIndex < 0) this.selectedIndex = this.itemCount - constants[1];
			cursorHidden = constants[0] != 0;
		} else if(GameState.isKeyPressed(constants[10]) || GameState.isKeyPressed(constants[11])) {
			keyPress = constants[1];
			this.selectedIndex += constants[1];
			if(this.selectedIndex > this.itemCount - constants[1]) this.selectedIndex = constants[0];
			cursorHidden = constants[0] != 0;
		}
		// A press inside the bordered panel rectangle starts a drag and clears pointerPressed.
		if(GameState.pointerPressed && GameState.hitTest(this.originX - constants[3], this.baseY - constants[9], widthPx + constants[2], this.heightPx + constants[12])) {
			GameState.pointerPressed = constants[0] != 0;
			this.dragBase = this.scrollPos;
			this.dragStartTime = System.currentTimeMillis() / 10L;
			this.dragging = constants[1] != 0;
		}
		if(this.dragging) {
			// dy is the drag delta from GameState, taken along X for the strip.
			int dy = GameState.dragDeltaY();
			if(this.horizontal) {
				dy = GameState.dragDeltaX();
			}
			long timeElapsed = System.currentTimeMillis() / 10L - this.dragStartTime;
			if(GameState.pointerDown) {
				// Position and frame are sampled every constants[5]-th pointer frame, so the fling
				// measures only the latest stretch of movement.
				if(GameState.pointerFrame % constants[5] == 0) {
					this.touchStartY = GameState.pointerY;
					this.lastTouchFrame = this.frameCounter;
				}
				this.flingVelocity = constants[0];
				// Movement below constants[4] * stepSize counts as a possible tap, and the row
				// under the pointer is selected. For example, scrollTarget 60, pointerY 130, baseY
				// 100 and itemSize 30 give (60 + 130 - 100) / 30 = row 3.
				if(Math.abs(dy) < constants[4] * BaseScreen3.stepSize) {
					int delta = this.baseY;
					this.selectedIndex = (this.scrollTarget + GameState.pointerY - delta) / this.itemSize;
					if(this.horizontal) {
						delta = this.originX;
						this.selectedIndex = (this.scrollTarget + GameState.pointerX - delta) / this.itemSize;
					}
					this.clampSelection();
				}
				// Moving past the threshold hides the cursor; holding still for 10 to 20
				// centiseconds shows it again.
				if(MathUtils.abs(dy) >= constants[4] * BaseScreen3.stepSize) {
					cursorHidden = constants[1] != 0;
				}
				else if(timeElapsed > 10L && timeElapsed < 20L) {
					cursorHidden = constants[0] != 0;
				}
				this.scrollTarget = this.dragBase + dy;
				// Past either end, the movement is divided by constants[5], which makes overscroll
				// feel resistant.
				if(this.scrollTarget < 0 || this.scrollTarget > this.maxScroll) {
					this.scrollTarget = this.dragBase + dy / constants[5];
				}
				// While the finger is down, scrollPos follows it directly with no spring.
				this.scrollPos = this.scrollTarget;
			}
			if(GameState.pointerReleased && GameState.hitTest(this.originX -
				constants[3], this.baseY - constants[9], widthPx + constants[2], this.heightPx + constants[12])) {
				int frames = (int)(this.frameCounter - this.lastTouchFrame);
				int scrollDirection;
				// A fling needs travel above constants[13], fewer than constants[8] frames and a
				// target still inside the range. The speed is distance / frames * constants[8]
				// with integer division first: 90 px over 3 frames gives 30 * constants[8].
				if(MathUtils.abs(scrollDirection = this.touchStartY - GameState.pointerY) > constants[13] && frames < constants[8] &&
					this.scrollTarget > 0 && this.scrollTarget < this.maxScroll) {
					this.flingVelocity = scrollDirection / frames * constants[8];
				}
				this.lastTouchFrame = -1L;
				// A small movement on release is a tap. A release within 10 centiseconds shows the
				// cursor, and if the cursor is shown the row under the pointer is activated.
				if(Math.abs(dy) < constants[4] * BaseScreen3.stepSize) {
					if(timeElapsed <= 10L) {
						cursorHidden = constants[0] != 0;
					}
					if(!cursorHidden) {
						int delta = this.baseY;
						this.selectedIndex = (this.scrollTarget + GameState.pointerY - delta) / this.itemSize;
						if(this.horizontal) {
							delta = this.originX;
							this.selectedIndex = (this.scrollTarget + GameState.pointerX - delta) / this.itemSize;
						}
						this.clampSelection();
						this.activateSelected();
					}
				}
				// The release is cleared here so the block below does not also close the menu.
				GameState.pointerReleased = constants[0] != 0;
			}
		}
		// A release that did not start inside the panel closes the menu and notifies
		// activeListener; any release ends the drag.
		if(GameState.pointerReleased) {
			if(!this.dragging) {
				this.horizontal = constants[0] != 0;
				GameState.activeMenu = null;
				if(activeListener != null) {
					activeListener.activate();
				}
			}
			this.dragging = constants[0] != 0;
			GameState.pointerReleased = constants[0] != 0;
		}
		if(keyPress != 0) {
			// Centres the selected item in the viewport, clamped to 0..maxScroll; update then
			// springs scrollPos there.
			this.scrollTarget = this.selectedIndex * this.itemSize - (this.horizontal ? widthPx : this.heightPx) / constants[3] +
				this.itemSize / constants[3];
			if(this.scrollTarget > this.maxScroll) {
				this.scrollTarget = this.maxScroll;
				return;
			}
			if(this.scrollTarget < 0) {
				this.scrollTarget = constants[0];
			}
		}
	}

		/** Unpack the integer constants from the decoded string, four chars per value */
	private static void initConstants() {
		if(guard2 != guard2) { int unused = guard2; }
		String s = encodedConstants;
		// Four chars make one big-endian int: chars 0, 0, 1, 2 give 258. Leftover chars beyond a
		// multiple of four are ignored.
		int count = s.length() / 4;
		constants = new int[count];
		
		for(int i = 0; i < count; i++) {
			int val = (s.charAt(i * 4) << 24)
				| (s.charAt(i * 4 + 1) << 16)
				| (s.charAt(i * 4 + 2) << 8)
				| s.charAt(i * 4 + 3);
			constants[i] = val;
		}
	}

		/** Show the items as a horizontal strip centered around the given x position */
	public final void setItemsGrid(Vector content, int centerX, int itemWidth, int itemHeight) {
		if(guard2 != guard2) { int unused = guard2; }
		// An empty vector leaves the menu unchanged and not shown.
		if(content.size() != 0) {
			if(GameState.layoutMode > 0) {
				cursorHidden = constants[1] != 0;
			}
			this.itemCount = content.size();
			this.slideOffset = GameState.topInset;
			this.horizontal = constants[1] != 0;
			// The width covers all items plus borders, capped at the screen width; the strip is
			// centred on centerX with its left edge kept at or above 0.
			this.widthPx = this.itemCount * itemWidth + (BaseScreen3.touchZone << constants[1]) + constants[2];
			if(this.widthPx > GameState.screenWidth) this.widthPx = GameState.screenWidth;
			this.originX = centerX - this.widthPx / constants[3];
			this.heightPx = itemHeight + (BaseScreen3.touchZone << constants[1]) + constants[2];
			if(this.originX < 0) this.originX = constants[0];
			// The strip sits above the bottom bar, with a border-sized gap.
			this.originY = GameState.screenHeight - GameState.bottomBarHeight - this.heightPx - (BaseScreen3.touchZone << constants[1]);
			this.baseY = this.originY;
			// The item step comes from itemHeight; itemWidth only affects the panel width.
			this.itemSize = itemHeight;
			this.items = content;
			// The previous selection is kept if it is still in range.
			this.clampSelection();
			// maxScroll is the total item length minus the inner strip width.
			this.maxScroll = this.itemCount * this.itemSize - (this.widthPx - (BaseScreen3.touchZone << constants[1]) - constants[2]);
			if(this.maxScroll < 0) this.maxScroll = constants[0];
			// The strip scrolls horizontally, so its width serves as the overscroll basis.
			this.lastHeight = this.widthPx;
			activeListener = null;
			GameState.activeMenu = this;
		}
	}

		/** Show the items as a vertical list; alignment 0 places it left, 1 right, anything else centered */
	public final void setItemsList(Vector content, int alignment) {
		if(guard2 != guard2) { int unused = guard2; }
		if(content.size() != 0) {
			if(GameState.layoutMode > 0) {
				cursorHidden = constants[1] != 0;
			}
			this.itemSize = BaseScreen.itemHeight;
			this.slideOffset = GameState.topInset;
			this.startOffset = constants[0];
			this.items = content;
			MenuItem menuitem;
			int textWidth;
			this.itemCount = this.items.size();
			this.widthPx = this.heightPx = constants[0];
			// The width is the widest label plus constants[4]; the height grows by one itemSize
			// per row.
			for(int i = constants[0]; i < this.itemCount;) {
				menuitem = (MenuItem) this.items.elementAt(i);
				if((textWidth = GameState.font.measureWidth(menuitem.label) + constants[4]) > this.widthPx) {
					this.widthPx = textWidth;
				}
				this.heightPx += this.itemSize;
				i++;
			}
			if(this.widthPx < GameState.screenWidth / constants[5]) {
				this.widthPx = GameState.screenWidth / constants[5];
			}
			if(this.widthPx > GameState.screenWidth - constants[2]) {
				this.widthPx = GameState.screenWidth - constants[2];
			}
			this.heightPx += constants[2];
			if(alignment == 0) {
				this.originX = constants[3] * (GameState.layoutMode != 0 ? constants[3] : constants[1]);
			} else if(alignment == constants[1]) {
				this.originX = GameState.screenWidth - this.widthPx -
					constants[3];
			} else {
				this.originX = (GameState.screenWidth >> constants[1]) -
					(this.widthPx >> constants[1]);
			}
			// The height is capped at constants[6] rows; longer lists scroll by up to (itemCount -
			// constants[6]) * itemSize.
			if(this.itemCount > constants[6]) {
				this.heightPx = BaseScreen.itemHeight * constants[6]
					+ constants[2];
			}
			// The list is placed above topInset by default, above the bottom bar while listening,
			// and measured from the screen bottom when layoutMode is above 0.
			this.originY = GameState.topInset - this.heightPx -
				BaseScreen3.touchZone - GameState.bottomBarHeight;
			if(BoardScreen.listening) {
				this.originY = GameState.screenHeight - GameState.bottomBarHeight - this.heightPx
					- constants[6];
			}
			if(GameState.topInset < constants[7]) {
				this.originY = this.originY + constants[8];
			}
			// baseY starts one row above topInset; update sets it to originY.
			this.baseY = GameState.topInset - this.itemSize;
			if(GameState.layoutMode > 0) {
				this.originY = GameState.screenHeight
					- this.heightPx - BaseScreen3.touchZone - constants[5];
				if(GameState.layoutMode == constants[1]) {
					this.originY = this.originY - constants[9];
				}
				super.primaryItem = null;
			}
			this.horizontal = constants[0] != 0;
			this.selectedIndex = constants[0];
			this.maxScroll = (this.itemCount - constants[6])
				* this.itemSize;
			if(this.maxScroll < 0) {
				this.maxScroll = constants[0];
			}
			this.scrollPos = this.scrollTarget = constants[0];
			if(GameState.refreshNeeded) {
				GameState.refreshLayout();
			}
			activeListener = null;
			this.lastHeight = this.heightPx;
			GameState.activeMenu = this;
		}
	}
	
	@Override
	public final void update() {
		if(guard2 != guard2) { int unused = guard2; }
		if(this.slideOffset != 0) {
			// Each frame, slideOffset moves toward zero by its value shifted right by
			// constants[1], and it snaps to constants[0] once it reaches constants[18].
			this.slideOffset += -this.slideOffset >> constants[1];
		}
		if(this.slideOffset == constants[18]) {
			this.slideOffset = constants[0];
		}
		int newPos = 0;
		if(this.flingVelocity != 0) {
			// Outside the range, the fling decays by a fraction of 1/constants[2] and moves
			// scrollPos by flingVelocity / constants[4].
			if(this.scrollPos < 0 || this.scrollPos > this.maxScroll) {
				this.flingVelocity -= this.flingVelocity / constants[2];
				this.scrollPos += this.flingVelocity / constants[4];
				if(this.flingVelocity / constants[8] <= constants[1]) {
					this.flingVelocity = constants[0];
				}
			}
			if(this.scrollPos < 0) {
				// Overscroll is limited to lastHeight / constants[3]; hitting that limit stops the
				// fling and targets the nearest end.
				if(this.scrollPos < -this.lastHeight / constants[3]) {
					this.scrollPos = -this.lastHeight / constants[3];
					this.scrollTarget = constants[0];
					this.flingVelocity = constants[0];
				}
			} else if(this.scrollPos > this.maxScroll) {
				if(this.scrollPos > this.maxScroll + this.lastHeight / constants[3]) {
					this.scrollPos = this.maxScroll + this.lastHeight / constants[3];
					this.scrollTarget = this.maxScroll;
					this.flingVelocity = constants[0];
				}
			}
			else {
				newPos = this.flingVelocity;
				// Inside the range, the fling moves scrollPos by flingVelocity / constants[8].
				this.scrollPos += newPos / constants[8];
			}
			// The target follows scrollPos so the spring does not pull against the fling. The
			// speed then loses 1/constants[8] and stops once its scaled value reaches 0.
			this.scrollTarget = this.scrollPos;
			this.flingVelocity -= this.flingVelocity / constants[8];
			if((newPos = this.flingVelocity / constants[8]) == 0) {
				this.flingVelocity = constants[0];
			}
		}
		else if(this.scrollPos < 0) {
			this.scrollTarget = constants[0];
		}
		else if(this.scrollPos > this.maxScroll) {
			this.scrollTarget = this.maxScroll;
		}
		if(this.scrollPos != this.scrollTarget) {
			// Shift binds after subtraction, so this is (target - pos) << constants[3]. The
			// velocity accumulates it, scrollPos moves by velocity >> constants[2], and the mask
			// keeps only the bits in constants[12].
			this.scrollDelta = this.scrollTarget - this.scrollPos << constants[3];
			this.scrollVelocity += this.scrollDelta;
			this.scrollPos += this.scrollVelocity >> constants[2];
			this.scrollVelocity &= constants[12];
		}
		if(this.baseY > this.originY) {
			// Same precedence rule: the step is (baseY - originY) >> constants[3], raised to
			// constants[1] when it is not positive.
			if((newPos = this.baseY - this.originY >> constants[3]) <= 0) {
				newPos = constants[1];
			}
			this.baseY -= newPos;
		}
		// baseY ends every update equal to originY.
		this.baseY = this.originY;
	}
}
