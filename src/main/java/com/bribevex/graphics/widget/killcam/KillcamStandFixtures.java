package com.bribevex.graphics.widget.killcam;

import com.bribevex.graphics.GameFont;
import com.bribevex.graphics.sprite.Sprite;
import com.bribevex.graphics.sprite.SpriteCache;

/**
 * The Weekly Killcam stand furniture: the projector with its beam, the
 * notice board and the sign. The projector cycles through its frames, one
 * every {@link #CYCLES_PER_PHASE} cycles of the counter it is given.
 */
public final class KillcamStandFixtures
{

	private KillcamStandFixtures()
	{
	}

	/** The board's title colour and the sign's ink. */
	private static final int TITLE = 0xFFB000;
	private static final int NOTICE = 0xC8B070;

	private static final String BOARD_TEXT = "RuneScape PK League";
	private static final String SIGN_TEXT = "Weekly Killcam";

	/** Cycles per projector frame. */
	private static final int CYCLES_PER_PHASE = 8;

	/**
	 * Draws the projector centred on {@code x} with its foot on {@code y},
	 * with its beam behind it when lit.
	 */
	public static void projector(SpriteCache sprites, int x, int y,
			int cycle, boolean lit)
	{
		// Integer division comes before abs, so negative cycles still map into 0..2. For example,
		// cycle 17 gives 2 and cycle 24 wraps to 0.
		int phase = Math.abs(cycle / CYCLES_PER_PHASE) % KillcamStandSprites.PROJECTOR_FRAMES;
		// The frame ids must be consecutive from PROJECTOR.
		Sprite sprite = sprites.lookup(KillcamStandSprites.PROJECTOR + phase);
		if (sprite == null)
		{
			return;
		}
		int left = x - sprite.myWidth / 2;
		int top = y - sprite.myHeight;
		if (lit)
		{
			// The beam, drawn before the body so the body sits on top.
			Sprite beam = sprites.lookup(KillcamStandSprites.BEAM);
			if (beam != null)
			{
				// The beam is centred 4 px inside the body's right edge, level with the body's
				// middle.
				beam.drawAdvancedSprite(left + sprite.myWidth - beam.myWidth / 2 - 4,
						top + sprite.myHeight / 2 - beam.myHeight / 2);
			}
		}
		sprite.drawAdvancedSprite(left, top);
	}

	/** The notice board: the sprite first, then the title centred on its face. */
	public static void board(SpriteCache sprites, GameFont font, int x, int y)
	{
		Sprite sprite = sprites.lookup(KillcamStandSprites.BOARD);
		if (sprite == null)
		{
			return;
		}
		int left = x - sprite.myWidth / 2;
		sprite.drawAdvancedSprite(left, y - sprite.myHeight);
		// The baseline is 24 px below the sprite's top, so it moves with the sprite's height.
		text(font, BOARD_TEXT, x, y - sprite.myHeight + 24, TITLE);
	}

	/** The sign: the sprite with one line of text. */
	public static void sign(SpriteCache sprites, GameFont font, int x, int y)
	{
		Sprite sprite = sprites.lookup(KillcamStandSprites.SIGN);
		if (sprite == null)
		{
			return;
		}
		int left = x - sprite.myWidth / 2;
		sprite.drawAdvancedSprite(left, y - sprite.myHeight);
		text(font, SIGN_TEXT, x, y - sprite.myHeight + 20, NOTICE);
	}

	/** Text with a one-pixel black shadow below it. */
	private static void text(GameFont font, String line, int cx, int ty,
			int colour)
	{
		// The shadow is drawn first in colour 0, one pixel lower, so the coloured line covers it.
		font.drawText(0, line, ty + 1, cx);
		font.drawText(colour, line, ty, cx);
	}
}
