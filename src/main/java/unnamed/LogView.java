/*
 * Holds a scrolling text log: messages are word-wrapped into a capped list of lines, painted
 * through a clipped and translated Graphics, and scrolled by keys or touch drags with fling and
 * overscroll. All constants come from numbers, unpacked in the static block, which must run before
 * any instance exists because the scrollBase initializer reads it. scrollPos, scrollOffset and
 * maxScroll are static, so all instances share one scroll state; scrollOffset is the target, and
 * updateScroll eases scrollPos toward it on each call. addLines and reset call clampScroll to
 * recompute the range.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LogView
{
	private static int[] numbers;

	private static String s;

	public Vector lines = new Vector();
	public MenuItem owner;

	public String name;
	public String text = "";

	public int viewHeight;

	/**
	 * Drag anchor: the scroll position captured when a touch begins, to which the drag distance is
	 * added.
	 */
	private int scrollBase = numbers[0];
	public static int scrollOffset;
	private static int scrollPos;
	public static int maxScroll;

	public int type;
	public boolean needsRedraw;
	private boolean dragging;
	private static int lineHeight;
	private static int scrollDelta;
	private static int scrollRemainder;
	public boolean withButtons;
	public MenuItem screen;
	private long touchStartTime;
	private int touchStartY;
	private int scrollVelocity;
	private long frameCounter;

	static
	{
		initEncodedText();
		decodeNumbers();

		// Read once at class load, so paint and the scroll maths use that line height for the rest
		// of the run.
		lineHeight = GameState.font.getLineHeight();
	}

	public LogView(String name1, int type1, MenuItem owner1, MenuItem m,
			boolean buttons)
	{
		name = name1;
		type = type1;
		owner = owner1;
		withButtons = buttons;

		// With no menu item given, falls back to the sound manager's menu button when that manager
		// exists; otherwise screen stays null.
		if(m == null && SoundManager.instance != null)
		{
			screen = SoundManager.instance.menuButton;
		} else {
			screen = m;
		}

		updateHeight();
		reset();

		needsRedraw = numbers[1] != 0;
		this.dragging = numbers[0] != 0;
    }

	private void updateHeight()
	{
        int totalHeight = TextPicker.getInstance().height;
        int touchArea = BaseScreen3.touchZone << numbers[1];
        int padding = numbers[2];
	    int footerSpace = (withButtons) ?
	    	SoundManager.footerHeight : numbers[0];

	    // The visible text height is the picker height less its border, the touch zone shifted
	    // left by numbers[1], a fixed padding and, only with buttons, the footer.
	    viewHeight = totalHeight - TextPicker.borderColor -
            touchArea - padding - footerSpace;
	}

	public final void logMessage(String p, String message)
	{
	    needsRedraw = numbers[1] != 0;

	    Renderer.log(p, message);
	    // Tag and message are joined as "tag: message" before wrapping, so one message may take
	    // several lines.
	    addLines(p + ": " + message);
	}

	// Packs each group of four chars into one int.
	private static void decodeNumbers()
	{
		String data = s;

        int count = data.length() / 4;
		numbers = new int[count];
        for (int idx = 0; idx < count; idx++)
        {
            numbers[idx] = (
                    	(data.charAt(idx*4) << 24) |
                        (data.charAt(idx*4+1) << 16) |
                        (data.charAt(idx*4+2) << 8) |
                        data.charAt(idx*4+3)
                    );
        }
	}

	private static int dummyFlag;

	// Decodes a packed byte table; a checksum mismatch yields an empty string.
	private static String decodeText(byte[] p)
	{
	    int outLen = p.length - 2;
	    byte[] output = new byte[outLen];
	    byte[] key = new byte[] {
	    };

	    for(int idx = 0; idx < outLen; ++idx)
	    {
            int kIdx7 = ((idx * 7 + 3) & 0xF);
            int kIdx0 = (idx & 0xF);
            int val = p[idx] & 0xFF;

            int k1 = key[kIdx7] & 0xFF;
            int k2 = idx * 13 & 0xFF;
            int k3 = key[kIdx0] & 0xFF;

            int x = val ^ k2;
            int y = x ^ k1;
            int result = (y - k3) & 0xFF;

        	output[idx] = (byte)result;
	    }

        int hash = 0;
        for (int k = 0; k < outLen; k++)
        {
            int ch = output[k] & 0xFF;
            hash = ((hash * 31) + ch) & 0xFFFF;
        }

        int expectedHash = ((p[outLen] & 0xFF) << 8) | (p[outLen + 1] & 0xFF);

        if(hash != expectedHash)
        {
            return "";
        }

		try
		{
			return new String(output, 0, outLen, "UTF-8");
		}
		catch(Exception ex)
		{
			return "";
		}
	}

    private static void initEncodedText() {
        if(dummyFlag != dummyFlag) {
            dummyFlag = dummyFlag;
        }
    	byte[] encoded = new byte[] {
    	};
    	s = decodeText(encoded);
	}

	public final void reset()
	{
		updateHeight();
        scrollPos = numbers[0];
		this.scrollOffset = numbers[0];
        clampScroll();
        // Overrides any snap that clampScroll made, leaving the target equal to the position;
        // clampScroll is still called for its maxScroll and scrollbar update.
        scrollOffset = scrollPos;
	}

	public final void addLines(String text)
	{
		// The wrap width is the screen width less both side margins and extra space that grows
		// with BaseScreen3.stepSize.
		Vector wrapped = GameState.font.wrapText(text,
				GameState.screenWidth -
				((SoundManager.margin << numbers[1]) +
				numbers[3] +
				numbers[4] * (BaseScreen3.stepSize - numbers[1])));

		int sz = wrapped.size();

		for(int idx = numbers[0]; idx < sz; ++idx)
		{
			lines.addElement(wrapped.elementAt(idx));

			// Keeps the log capped: once the count passes numbers[5], the oldest line at the front
			// is dropped, one per added line.
			if(this.lines.size() > numbers[5])
			{
				this.lines.removeElementAt(numbers[0]);
			}
		}

		// Only the view currently shown recomputes its scroll range, so a hidden log keeps its old
		// maxScroll until reset.
		if(SoundManager.getInstance().
		    getView(SoundManager.getInstance().activeView) == this)
		{
			clampScroll();
		}
	}

	public final void paint(Graphics g)
	{
		ScrollBar.getInstance().drawScrollbar(g,
				GameState.screenWidth - numbers[6], numbers[0]);

		g.setClip(numbers[0], numbers[0],
				GameState.screenWidth -
				(SoundManager.margin << numbers[1]),
				viewHeight + numbers[7]);

		g.translate(numbers[0], -scrollPos);

		int start = scrollPos / lineHeight;
		if(start < 0)
		{
			start = numbers[0];
		}

		int end = start + (viewHeight / lineHeight) + numbers[1];
		if(end > this.lines.size())
		{
			end = this.lines.size();
		}

		for(int idx = start; idx < end; ++idx)
		{
			String textLine = (String) lines.elementAt(idx);
			GameState.
					font.drawText(g, textLine,
					BaseScreen3.stepSize * numbers[4], idx * lineHeight +
							numbers[8],
					numbers[0]
			);
		}
	}

	public final void clampScroll()
	{
		int totalHeight = lines.size() * lineHeight;
		ScrollBar.getInstance().setLengths(totalHeight, viewHeight);
	    maxScroll = totalHeight - viewHeight;

		if(maxScroll < 0)
		{
			maxScroll = numbers[0];
		}

		// Snaps to the bottom when within one line of it, so a view at the end follows new lines:
		// 20 lines of 15 pixels in a 100-pixel view give maxScroll 200, and an offset of 190
		// becomes 200.
		if(MathUtils.abs(this.scrollOffset - maxScroll) <= lineHeight)
		{
			scrollOffset = maxScroll;
		}
	}

	public final void updateScroll()
	{
		boolean moved = numbers[0] != 0;

		frameCounter += 1L;

		// Up and down keys move the target by one line; only key moves set moved, which triggers
		// the hard clamp further down.
		if(GameState.pressedKeys[numbers[9]])
		{
			moved = numbers[1] != 0;
			scrollOffset -= lineHeight;
		} else if(GameState.pressedKeys[numbers[10]])
		{
			scrollOffset += lineHeight;
			moved = numbers[1] != 0;
		}

		if(GameState.pointerPressed)
		{
			GameState.pointerPressed = numbers[0] != 0;
			scrollBase = this.scrollPos;
			dragging = numbers[1] != 0;
			scrollVelocity = numbers[0];
		}

		if(dragging)
		{
			if(GameState.pointerDragged)
			{
				// Every numbers[11]-th tick the swipe start is resampled, so a fling measures only
				// the latest part of the drag.
				if(GameState.frameCounter % numbers[11] == 0)
				{
					touchStartY = GameState.pointerY;
					touchStartTime = frameCounter;
				}

				scrollVelocity = numbers[0];

				// The target follows the finger from the anchor; outside the range the drag is
				// divided by numbers[9], so the view resists being pulled past its ends.
				scrollOffset = scrollBase + GameState.dragDeltaY();

				if(scrollOffset < 0 || scrollOffset > maxScroll)
				{
					scrollOffset = scrollBase + GameState.dragDeltaY() / numbers[9];
				}

				scrollPos = scrollOffset;
			}

			if(GameState.pointerReleased)
			{
				// Elapsed time is counted in updateScroll calls, since frameCounter rises once per
				// call.
				int deltaMs = (int)(frameCounter - touchStartTime);
				int swipeDistance = touchStartY - GameState.pointerY;

				// A release counts as a fling only if the swipe passed numbers[12] pixels within
				// fewer than numbers[4] calls and the target was strictly inside the range.
				if(MathUtils.abs(swipeDistance) > numbers[12])
				{
					if(deltaMs < numbers[4])
					{
						if(scrollOffset > 0 && scrollOffset < maxScroll)
						{
							scrollVelocity = (swipeDistance / deltaMs) * numbers[4];
						}
					}
				}

				touchStartTime = -1;
			}
		}

		if(moved)
		{
			if(scrollOffset < 0)
			{
				scrollOffset = numbers[0];
			}

			if(scrollOffset > maxScroll)
			{
				scrollOffset = maxScroll;
			}
		}

		if(scrollVelocity != numbers[0])
		{
			// Past either end the velocity decays faster and moves the position directly.
			if(scrollPos < 0 || scrollPos > maxScroll)
			{
				scrollVelocity = scrollVelocity - scrollVelocity / numbers[7];
				scrollPos = scrollPos + scrollVelocity / numbers[13];
				int velUnit = scrollVelocity / numbers[4];

				if(velUnit <= numbers[1])
				{
					scrollVelocity = numbers[0];
				}
			}

			if(scrollPos < 0)
			{
				// Overscroll is limited to viewHeight / numbers[9] beyond either end; reaching
				// that limit stops the fling and sets the target back to the edge.
				if(scrollPos < -viewHeight / numbers[9])
				{
					scrollPos = -viewHeight / numbers[9];
					scrollOffset = numbers[0];
					scrollVelocity = numbers[0];
				}
			} else if(scrollPos > maxScroll)
			{
				if(scrollPos > maxScroll + viewHeight / numbers[9])
				{
					scrollPos = maxScroll + viewHeight / numbers[9];
					scrollOffset = maxScroll;
					scrollVelocity = numbers[0];
				}
			} else
			{
				scrollPos = scrollPos + scrollVelocity / numbers[4];
			}

			scrollOffset = scrollPos;
			// Friction: each call removes velocity / numbers[4] of the velocity, and a velocity
			// too small to move the view is set to numbers[0].
			scrollVelocity = scrollVelocity - scrollVelocity / numbers[4];

			int finalUnit = scrollVelocity / numbers[4];
			if(finalUnit == 0) scrollVelocity = numbers[0];

		} else
		{
			// Without a fling, an overscrolled view gets the nearest edge as its target, and the
			// easing below pulls it back.
			if(scrollPos < 0)
			{
				scrollOffset = numbers[0];
			} else if(scrollPos > maxScroll)
			{
				scrollOffset = maxScroll;
			}
		}

		if(scrollPos != scrollOffset)
		{
			// Fixed-point easing: the gap is shifted up by numbers[9] bits and added to the
			// leftover. The part above numbers[7] bits moves scrollPos, and the low bits kept by
			// the mask carry to the next call, so small gaps still close over several frames.
			scrollDelta = (scrollOffset - scrollPos) << numbers[9];
			scrollRemainder = scrollRemainder + scrollDelta;
			scrollPos = scrollPos + (scrollRemainder >> numbers[7]);
			scrollRemainder = scrollRemainder & numbers[14];
		}

		ScrollBar.getInstance().updatePosition(scrollPos, scrollOffset);
	}
}
