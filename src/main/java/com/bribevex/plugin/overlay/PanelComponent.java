package com.bribevex.plugin.overlay;

import com.bribevex.Client;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.graphics.RSFont;

import java.util.ArrayList;
import java.util.List;

/**
 * The chrome of an overlay: a translucent outlined box with a title and a
 * list of label rows.
 */
public final class PanelComponent
{
	private static final int BACKGROUND = 0x000000;
	private static final int BORDER = 0x2E2E2E;
	private static final int TITLE_COLOR = 0xFFFFFF;
	private static final int LABEL_COLOR = 0xC8C8C8;
	private static final int LINE_HEIGHT = 14;
	private static final int PADDING = 4;

	private final List<Row> rows = new ArrayList<Row>();
	private String title;
	private int titleColor = TITLE_COLOR;
	/**
	 * A floor for the width, not a fixed size; longer text still widens the panel.
	 */
	private int preferredWidth = 0;

	public PanelComponent title(String title)
	{
		this.title = title;
		return this;
	}

	public PanelComponent titleColor(int rgb)
	{
		this.titleColor = rgb;
		return this;
	}

	public PanelComponent line(String left, String right)
	{
		rows.add(new Row(left, right, LABEL_COLOR));
		return this;
	}

	public PanelComponent line(String left, String right, int rightColor)
	{
		rows.add(new Row(left, right, rightColor));
		return this;
	}

	public PanelComponent line(String text)
	{
		rows.add(new Row(text, null, LABEL_COLOR));
		return this;
	}

	public PanelComponent width(int width)
	{
		this.preferredWidth = width;
		return this;
	}

	/** Height this panel occupies when rendered. */
	public int height()
	{
		int rowCount = (title != null ? 1 : 0) + rows.size();
		// Example: a title and three rows give 4 * 2 + 4 * 14 = 64.
		return PADDING * 2 + rowCount * LINE_HEIGHT;
	}

	/** Width required for the content; without a font, the preferred width but at least 130. */
	public int width()
	{
		RSFont font = font();
		if (font == null)
		{
			// Without a font render draws nothing and returns 0, so this value only feeds layout.
			return Math.max(preferredWidth, 130);
		}

		int widest = preferredWidth;
		if (title != null)
		{
			widest = Math.max(widest, font.getTextWidth(title));
		}

		for (int i = 0; i < rows.size(); i++)
		{
			Row row = rows.get(i);
			int w = font.getTextWidth(row.left);
			if (row.right != null)
			{
				// Keeps at least 10 px between the left and right text.
				w += 10 + font.getTextWidth(row.right);
			}

			widest = Math.max(widest, w);
		}

		return widest + PADDING * 2;
	}

	private static RSFont font()
	{
		Client client = Client.instance;
		return client == null ? null : client.newSmallFont;
	}

	/**
	 * Draws the panel with its top-left corner at (x, y). Returns the height
	 * consumed so the manager can stack the next overlay.
	 */
	public int render(int x, int y)
	{
		RSFont font = font();
		if (font == null)
		{
			// No client or no font yet means nothing is drawn and no space is taken.
			return 0;
		}

		int width = width();
		int height = height();

		Rasterizer2D.drawTransparentBox(x, y, width, height, BACKGROUND, 90);
		Rasterizer2D.drawBoxOutline(x, y, width, height, BORDER);

		int textY = y + PADDING + 10;

		if (title != null)
		{
			font.drawBasicString(title, x + PADDING, textY, titleColor, 0);
			textY += LINE_HEIGHT;
		}

		for (int i = 0; i < rows.size(); i++)
		{
			Row row = rows.get(i);
			// Left text always uses LABEL_COLOR; the row colour applies only to the right text,
			// which is right-aligned inside the padding.
			font.drawBasicString(row.left, x + PADDING, textY, LABEL_COLOR, 0);
			if (row.right != null)
			{
				int rightWidth = font.getTextWidth(row.right);
				font.drawBasicString(row.right, x + width - PADDING - rightWidth, textY, row.color, 0);
			}

			textY += LINE_HEIGHT;
		}

		// Equals height(); the manager adds the margin between stacked panels.
		return height;
	}

	/** A label/value row; the right text is optional. */
	private static final class Row
	{
		final String left;
		final String right;
		final int color;

		Row(String left, String right, int color)
		{
			this.left = left;
			this.right = right;
			this.color = color;
		}
	}
}
