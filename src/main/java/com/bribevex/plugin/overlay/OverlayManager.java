package com.bribevex.plugin.overlay;

import com.bribevex.plugin.api.GameApi;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lays enabled overlays out automatically: top-left stacks downward from the
 * reserved top-left area, top-right stacks downward, bottom-left stacks upward
 * from the screen edge. Higher priority draws closer to the corner.
 */
public final class OverlayManager
{
	private static final int MARGIN = 6;
	public static final int SIDEBAR_GUTTER = 26;

	/**
	 * Copy-on-write so render can iterate while add and remove change the list under their lock.
	 */
	private final List<Overlay> overlays = new CopyOnWriteArrayList<>();

	public synchronized void add(Overlay overlay)
	{
		// Null and duplicate adds are ignored, so an overlay is never drawn twice per frame.
		if (overlay == null || overlays.contains(overlay))
		{
			return;
		}

		overlays.add(overlay);
		// Descending priority puts higher priority nearer the corner; the sort is stable, so equal
		// priorities keep insertion order.
		Collections.sort(overlays, new Comparator<Overlay>()
		{
			@Override
			public int compare(Overlay a, Overlay b)
			{
				return b.getPriority() - a.getPriority();
			}
		});
	}

	public synchronized void remove(Overlay overlay)
	{
		overlays.remove(overlay);
	}

	public synchronized void removeAll(List<Overlay> owned)
	{
		overlays.removeAll(owned);
	}

	/**
	 * Draws every overlay that has something to show. A throwing overlay is
	 * logged and skipped so it cannot break the rest of the frame.
	 *
	 * @param sidebarWidth width of the tab sidebar reserved on the right, or 0 if closed
	 */
	public void render(int sidebarWidth)
	{
		List<Overlay> snapshot = List.copyOf(overlays);
		int viewW = GameApi.viewportWidth();
		int viewH = GameApi.viewportHeight();
		int reserved = GameApi.topLeftReserved();

		int topLeftY = reserved > 0 ? reserved + MARGIN : MARGIN;
		int topRightY = MARGIN;
		int bottomLeftY = viewH - MARGIN;

		for (int i = 0; i < snapshot.size(); i++)
		{
			Overlay overlay = snapshot.get(i);
			try
			{
				switch (overlay.getPosition())
				{
					case TOP_LEFT:
					{
						int consumed = overlay.render(MARGIN, topLeftY);
						// An overlay returning 0 takes no space and adds no margin, so a hidden
						// one leaves no gap.
						topLeftY += (consumed > 0 ? consumed + MARGIN : 0);
						break;
					}

					case TOP_RIGHT:
					{
						// Example: a viewport 765 wide, a closed sidebar and width 140 give 765 -
						// 6 - 0 - 26 - 140 = 593.
						int ox = viewW - MARGIN - sidebarWidth - SIDEBAR_GUTTER - overlay.getWidth();
						int consumed = overlay.render(ox, topRightY);
						topRightY += (consumed > 0 ? consumed + MARGIN : 0);
						break;
					}

					case BOTTOM_LEFT:
					{
						// The height is reserved before rendering, so getHeight must match what
						// render will draw.
						int oy = bottomLeftY - overlay.getHeight();
						int consumed = overlay.render(MARGIN, oy);
						bottomLeftY -= (consumed > 0 ? consumed + MARGIN : 0);
						break;
					}

					case DYNAMIC:
						overlay.render(0, 0);
						break;
				}
			}
			catch (Throwable t)
			{
				System.err.println("[plugin] overlay render failed: " + overlay.getClass().getName());
				t.printStackTrace();
			}
		}
	}
}
