package com.bribevex.graphics.widget.killcam;

import com.bribevex.Client;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.graphics.RSFont;
import com.bribevex.util.MiscUtils;
import com.bribevex.util.NativeShare;

/**
 * The "kill cam saved" card drawn in the bottom-right corner for a share
 * link: the link itself plus <b>Share</b>, <b>Copy</b> and <b>Open</b>
 * buttons, and a close button in the top-right corner.
 *
 * <p>The card fades in, holds while the pointer rests on it, and otherwise
 * fades out after its hold time. Clicking the link text copies it. Mouse
 * positions are compensated for the fixed-screen origin, see
 * {@link #originOffset()}.</p>
 */
public final class KillcamShareCard
{

	private KillcamShareCard()
	{
	}

	/** Card width in client pixels. */
	private static final int W = 292;
	/** Card height in client pixels. */
	private static final int H = 64;
	/** Margin from the right and bottom edges. */
	private static final int MARGIN = 6;
	/** Button size, gap and offsets within the card. */
	private static final int BTN_W = 84;
	private static final int BTN_H = 20;
	private static final int BTN_GAP = 8;
	private static final int BTN_X = 8;
	private static final int BTN_Y = 38;
	/** Fade in, hold, fade out (a resting pointer cancels the fade-out). */
	private static final long IN_MS = 220L;
	private static final long HOLD_MS = 18000L;
	private static final long OUT_MS = 420L;
	/** How long the status line ("LINK COPIED") stays up after a click. */
	private static final long STATUS_MS = 2400L;

	// Palette, packed 0xRRGGBB.
	private static final int PLATE = 0x282319;
	private static final int PLATE_LOW = 0x17140F;
	private static final int BTN = 0x35301F;
	private static final int BTN_HOVER = 0x4A422A;
	private static final int GOLD = 0xE8B84B;
	private static final int GOLD_BRIGHT = 0xFFD98A;
	private static final int WHITE = 0xF0EAD8;
	private static final int GREY = 0xA89C82;
	private static final int SHADOW = 0x000000;

	/** Button indices, left to right. */
	private static final int SHARE = 0;
	private static final int COPY = 1;
	private static final int OPEN = 2;

	private static String url = "";
	private static String status = "";
	/** When the current link became visible; zero means hidden. */
	private static long shownAt;
	/** When the status line was last set; for its {@value #STATUS_MS} life. */
	private static long statusAt;

	/**
	 * Shows the card for a share link.
	 *
	 * @param shareUrl the share link, or {@code null} to reset
	 */
	public static void show(String shareUrl)
	{
		// A null link becomes empty, so the card stays hidden and nothing below ever sees null.
		url = shareUrl == null ? "" : shareUrl;
		status = "";
		statusAt = 0L;
		// An empty link keeps shownAt at zero, which visible() reads as hidden.
		shownAt = url.isEmpty() ? 0L : System.currentTimeMillis();
	}

	/** Hides the card and forgets the link. */
	public static void clear()
	{
		shownAt = 0L;
		url = "";
		status = "";
	}

	/** Whether the card is on screen, for input consumers. */
	public static boolean visible()
	{
		// Both checks are needed because draw() can zero shownAt without clearing the link.
		return shownAt != 0L && !url.isEmpty();
	}

	/**
	 * Draws the card in the bottom-right corner.
	 *
	 * @param screenW right edge to align against
	 * @param screenH bottom edge to align against
	 * @param small   the small font used for every line
	 * @param bold    the bold font; the card is not drawn without it
	 */
	public static void draw(int screenW, int screenH,
			RSFont small, RSFont bold)
	{
		// Without fonts nothing is drawn, yet visible() stays true, so click() still consumes
		// clicks on the card's area.
		if (!visible() || small == null || bold == null)
		{
			return;
		}
		long elapsed = System.currentTimeMillis() - shownAt;
		if (elapsed < 0)
		{
			// A stamp from the future would never expire, so hide the card.
			shownAt = 0L;
			return;
		}

		int x = left(screenW);
		int restY = top(screenH);
		// Hover is tested against the rest position, not the risen y used for drawing, so it
		// matches click().
		boolean hovering = inside(mouseX(), mouseY(), x, restY, W, H);
		// A resting pointer holds the card open; otherwise it fades out
		// after the hold and is cleared.
		if (hovering)
		{
			// Re-anchor shownAt so that elapsed stays pinned at the end of the hold while hovered.
			// For example, at 25000 ms it is reset to 18220, which keeps alpha at 255. Leaving the
			// card starts the 420 ms fade from there.
			if (elapsed > IN_MS + HOLD_MS)
			{
				shownAt = System.currentTimeMillis() - IN_MS - HOLD_MS;
				elapsed = IN_MS + HOLD_MS;
			}
		}
		else if (elapsed > IN_MS + HOLD_MS + OUT_MS)
		{
			clear();
			return;
		}
		int alpha = fade(elapsed);
		if (alpha <= 0)
		{
			return;
		}
		// The card rises into place over IN_MS. At 110 ms rise is 0.5, easeOut gives 0.875, so it
		// is drawn 2 px below rest. At 0 ms it is 16 px below.
		float rise = Math.min(1f, elapsed / (float) IN_MS);
		int y = restY + (int) ((1f - easeOut(rise)) * 16f);

		// The shadow uses three fifths of the plate alpha (255 gives 153), offset 2 px right and 3
		// px down.
		Rasterizer2D.drawTransparentBox(x + 2, y + 3, W, H, SHADOW, alpha * 3 / 5);
		Rasterizer2D.drawTransparentBox(x, y, W, H, PLATE, alpha);
		// Darker body below the header rule.
		Rasterizer2D.drawTransparentBox(x, y + 17, W, H - 17, PLATE_LOW, alpha / 3);
		Rasterizer2D.drawHorizontalLine(x, y, W, GOLD, alpha);
		Rasterizer2D.drawHorizontalLine(x, y + 17, W, GOLD, alpha / 2);

		// The tag is only prepended while translucent, so a fully shown card draws its text
		// untouched.
		String tag = alpha >= 255 ? "" : "<trans=" + alpha + ">";
		small.drawBasicString(tag + "KILL CAM SAVED", x + BTN_X, y + 13, GOLD_BRIGHT, SHADOW);
		// A statusAt of zero makes the difference huge, so no status shows until say() runs.
		String note = System.currentTimeMillis() - statusAt < STATUS_MS ? status : "";
		if (!note.isEmpty())
		{
			// The text ends 20 px short of the right edge, clear of the close cross at W - 14.
			small.drawRightAlignedString(tag + note, x + W - 20, y + 13, GOLD, SHADOW);
		}

		// Close button, top right.
		int cx = x + W - 14;
		int cy = y + 5;
		boolean hoverClose = inside(mouseX(), mouseY(), cx, cy, 9, 9);
		cross(cx, cy, hoverClose ? WHITE : GREY, alpha);

		int linkY = y + 31;
		// The link hit band runs from y + 21 to y + 33. This matches the y + 21 band in click().
		boolean hoverLink = inside(mouseX(), mouseY(), x + MARGIN, linkY - 10, W - 2 * MARGIN, 13);
		// The text is limited to W - 2 * BTN_X = 276 px, the same span as the three buttons.
		small.drawBasicString(tag + fit(small, display(url), W - 2 * BTN_X),
				x + BTN_X, linkY, hoverLink ? GOLD_BRIGHT : WHITE, SHADOW);

		for (int i = 0; i < 3; i++)
		{
			// The slots start at 8, 100 and 192, so the last button ends at 276, inside the 292 px
			// card.
			int bx = x + buttonX(i);
			int by = y + BTN_Y;
			boolean hover = inside(mouseX(), mouseY(), bx, by, BTN_W, BTN_H);
			Rasterizer2D.drawTransparentBox(bx, by, BTN_W, BTN_H,
					hover ? BTN_HOVER : BTN, alpha);
			Rasterizer2D.drawTransparentBoxOutline(bx, by, BTN_W, BTN_H,
					hover ? GOLD : PLATE_LOW, alpha);
			glyph(i, bx + 7, by + 5, hover ? GOLD_BRIGHT : GREY, alpha);
			small.drawBasicString(tag + label(i), bx + 22, by + 14,
					hover ? WHITE : GREY, SHADOW);
		}
	}

	/**
	 * Answers a click. Any click inside the card is consumed, whether or not
	 * it landed on a control.
	 *
	 * @param screenW right edge the card is aligned against
	 * @param screenH bottom edge the card is aligned against
	 * @param mouseX click x
	 * @param mouseY click y
	 * @return {@code true} if the click belonged to the card
	 */
	public static boolean click(int screenW, int screenH, int mouseX, int mouseY)
	{
		if (!visible())
		{
			return false;
		}
		// Clicks are tested at the rest position; during the 220 ms rise they land up to 16 px
		// above what is drawn.
		int x = left(screenW);
		int y = top(screenH);
		if (!inside(mouseX, mouseY, x, y, W, H))
		{
			return false;
		}
		// The close box is tested first. It lies above the button row and the link band, so order
		// matters only for reading.
		if (inside(mouseX, mouseY, x + W - 14, y + 5, 9, 9))
		{
			clear();
			return true;
		}
		for (int i = 0; i < 3; i++)
		{
			if (inside(mouseX, mouseY, x + buttonX(i), y + BTN_Y, BTN_W, BTN_H))
			{
				press(i);
				return true;
			}
		}
		// The link band is tested after the buttons; any other spot inside the card still returns
		// true below.
		if (inside(mouseX, mouseY, x + MARGIN, y + 21, W - 2 * MARGIN, 13))
		{
			// Clicking the link text copies it.
			press(COPY);
			return true;
		}
		return true;
	}

	/** Runs one button and says what happened. */
	private static void press(int which)
	{
		switch (which)
		{
			case SHARE:
				// When share returns false, the status says the link was copied.
				boolean sheet = NativeShare.share(url, "PK League kill cam");
				say(sheet ? "SHARING" : "LINK COPIED");
				break;
			case OPEN:
				MiscUtils.launchURL(url);
				say("OPENING");
				break;
			// Any index other than SHARE or OPEN lands here, including COPY.
			default: // COPY
				say(NativeShare.copy(url) ? "LINK COPIED" : "COPY FAILED");
				break;
		}
	}

	private static void say(String message)
	{
		status = message;
		statusAt = System.currentTimeMillis();
	}

	private static String label(int which)
	{
		if (which == COPY)
		{
			return "Copy";
		}
		if (which == OPEN)
		{
			return "Open";
		}
		// Without a native share sheet the button says what it will do.
		return NativeShare.hasSheet() ? "Share" : "Copy link";
	}

	/** Buttons sit in fixed slots, one button width plus gap apart. */
	private static int buttonX(int which)
	{
		return BTN_X + which * (BTN_W + BTN_GAP);
	}

	private static int left(int screenW)
	{
		return screenW - W - MARGIN;
	}

	private static int top(int screenH)
	{
		return screenH - H - MARGIN;
	}

	private static int mouseX()
	{
		// Without a client, -1 is used for both axes.
		return Client.instance == null ? -1
				: Client.instance.mouseX - originOffset();
	}

	private static int mouseY()
	{
		return Client.instance == null ? -1
				: Client.instance.mouseY - originOffset();
	}

	/** Offset taken off the client mouse position in fixed screen mode. */
	private static int originOffset()
	{
		// In fixed mode, 4 px is taken off both axes before every hit test.
		return Client.frameMode == Client.ScreenMode.FIXED ? 4 : 0;
	}

	private static boolean inside(int px, int py, int x, int y, int w, int h)
	{
		// Half-open on the right and bottom, so a 9 px box covers offsets 0 to 8.
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	/** Alpha for the fade in, the hold and the fade out. */
	private static int fade(long elapsed)
	{
		if (elapsed < IN_MS)
		{
			// Linear fade-in. At 110 ms this gives 255 * 110 / 220 = 127.
			return clamp255((int) (255L * elapsed / IN_MS));
		}
		if (elapsed < IN_MS + HOLD_MS)
		{
			return 255;
		}
		float out = (elapsed - IN_MS - HOLD_MS) / (float) OUT_MS;
		// Linear fade-out over OUT_MS. For example, 210 ms in gives 127. The clamp keeps values
		// past the end at 0.
		return clamp255((int) (255f * (1f - out)));
	}

	private static int clamp255(int value)
	{
		return Math.max(0, Math.min(255, value));
	}

	private static float easeOut(float t)
	{
		// t is clamped to 0..1. A cubic ease-out gives t = 0.5 → 0.875.
		float c = 1f - Math.max(0f, Math.min(1f, t));
		return 1f - c * c * c;
	}

	/** Drops the http(s) scheme for display. */
	private static String display(String shareUrl)
	{
		// Only lowercase schemes are stripped. Anything else is shown whole.
		if (shareUrl.startsWith("https://"))
		{
			return shareUrl.substring("https://".length());
		}
		if (shareUrl.startsWith("http://"))
		{
			return shareUrl.substring("http://".length());
		}
		return shareUrl;
	}

	/** Ellipsises a line that would overrun the card. */
	private static String fit(RSFont font, String text, int maxPx)
	{
		if (font.getTextWidth(text) <= maxPx)
		{
			return text;
		}
		String out = text;
		// One character is dropped per pass. At least one character is kept, so a very narrow
		// maxPx can still overrun.
		while (out.length() > 1 && font.getTextWidth(out + "...") > maxPx)
		{
			out = out.substring(0, out.length() - 1);
		}
		return out + "...";
	}

	/**
	 * The three button icons, drawn with the rasterizer's box and line
	 * primitives. The Share icon depends on the platform.
	 */
	private static void glyph(int which, int gx, int gy, int color, int alpha)
	{
		if (which == COPY)
		{
			// Two sheets: the classic copy icon.
			box(gx, gy + 2, 7, 7, color, alpha);
			box(gx + 2, gy, 7, 7, color, alpha);
		}
		else if (which == OPEN)
		{
			// An arrow leaving a box.
			box(gx, gy + 1, 8, 8, color, alpha);
			arrowUp(gx + 4, gy, color, alpha);
		}
		else if (NativeShare.platform() == NativeShare.Platform.WINDOWS)
		{
			// The three-node share mark.
			Rasterizer2D.drawTransparentBox(gx + 6, gy, 3, 3, color, alpha);
			Rasterizer2D.drawTransparentBox(gx, gy + 3, 3, 3, color, alpha);
			Rasterizer2D.drawTransparentBox(gx + 6, gy + 6, 3, 3, color, alpha);
			Rasterizer2D.drawTransparentHorizontalLine(gx + 3, gy + 2, 3, color, alpha);
			Rasterizer2D.drawTransparentHorizontalLine(gx + 3, gy + 6, 3, color, alpha);
		}
		else
		{
			// A tray with an arrow leaving it upward.
			Rasterizer2D.drawTransparentVerticalLine(gx + 1, gy + 4, 5, color, alpha);
			Rasterizer2D.drawTransparentVerticalLine(gx + 7, gy + 4, 5, color, alpha);
			Rasterizer2D.drawTransparentHorizontalLine(gx + 1, gy + 8, 7, color, alpha);
			arrowUp(gx + 4, gy, color, alpha);
		}
	}

	/** A tiny up-pointing arrowhead with a stem. */
	private static void arrowUp(int cx, int top, int color, int alpha)
	{
		// The stem is 6 px tall. Rows at top + 1 and top + 2 widen it into a 3 then 5 px head.
		Rasterizer2D.drawTransparentVerticalLine(cx, top, 6, color, alpha);
		Rasterizer2D.drawTransparentHorizontalLine(cx - 1, top + 1, 3, color, alpha);
		Rasterizer2D.drawTransparentHorizontalLine(cx - 2, top + 2, 5, color, alpha);
	}

	/** A 1px X for the close button. */
	private static void cross(int x, int y, int color, int alpha)
	{
		// Two 7-pixel diagonals run from (1,1) to (7,7) and from (7,1) to (1,7), inside the 9 × 9
		// close hit box.
		for (int i = 0; i < 7; i++)
		{
			Rasterizer2D.drawTransparentBox(x + i + 1, y + i + 1, 1, 1, color, alpha);
			Rasterizer2D.drawTransparentBox(x + 7 - i, y + i + 1, 1, 1, color, alpha);
		}
	}

	/** A small hollow square via the Rasterizer2D outline primitive. */
	private static void box(int x, int y, int w, int h, int color, int alpha)
	{
		Rasterizer2D.drawTransparentBoxOutline(x, y, w, h, color, alpha);
	}
}
