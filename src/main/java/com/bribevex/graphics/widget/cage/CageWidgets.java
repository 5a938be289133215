/*
 * Builds interface 69000 and serves its text back to CageHud. build creates one canvas child plus
 * two empty text widgets that only hold data, and text reads a widget's current string by offset.
 * Offsets become ids through id, so TITLE is 69020.
 */
package com.bribevex.graphics.widget.cage;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

public final class CageWidgets {

	public static final int BASE = 69000;

	public static final int PANEL_INTERFACE = 69000;

	public static final int PLATE = 1;
	public static final int TITLE = 20;
	public static final int SURFACE = 21;

	static final int PLATE_X = 6;
	static final int PLATE_Y = 6;
	static final int PLATE_W = 150;
	static final int PLATE_H = 46;

	private CageWidgets() {
	}

	public static void build() {
		Widget panel = Widget.addTabInterface(PANEL_INTERFACE);
		panel.width = 512;
		panel.height = 334;

		// Only canvas calls place, so the root ends up with this single child; the two data
		// widgets exist in the cache but are not children.
		canvas(PLATE, 5414, PLATE_W, PLATE_H, PLATE_X, PLATE_Y);

		data(TITLE);
		data(SURFACE);

		panel.totalChildren(PLACED.size() / 3);
		for (int i = 0; i < PLACED.size() / 3; i++)
			panel.child(i, PLACED.get(i * 3), PLACED.get(i * 3 + 1),
					PLACED.get(i * 3 + 2));
		// Clearing after use keeps a second build from attaching the same triple twice.
		PLACED.clear();
	}

	public static int id(int offset) {
		return BASE + offset;
	}

	static String text(int offset) {
		Widget widget = Widget.interfaceCache[id(offset)];
		// Returns "" instead of null, so a caller such as CageHud can split the result without a
		// check.
		return (widget == null || widget.defaultText == null)
				? "" : widget.defaultText;
	}

	// Flat list of (id, x, y) triples for the root's children.
	private static final List<Integer> PLACED = new ArrayList<>();

	private static void place(int offset, int x, int y) {
		PLACED.add(id(offset));
		PLACED.add(x);
		PLACED.add(y);
	}

	private static void canvas(int offset, int contentType, int width,
			int height, int x, int y) {
		Widget.interfaceCache[id(offset)] = new Widget();
		Widget widget = Widget.interfaceCache[id(offset)];
		// The widget is its own parent as well as its own id.
		widget.id = widget.parent = id(offset);
		widget.type = 6;
		widget.atActionType = 0;
		widget.contentType = contentType;
		widget.width = width;
		widget.height = height;
		widget.opacity = 0;
		widget.hoverType = -1;
		widget.defaultAnimationId = -1;
		widget.secondaryAnimationId = -1;
		place(offset, x, y);
	}

	private static void data(int offset) {
		Widget.addText(id(offset), "", Widget.fonts, 0, 0, false, true);
	}
}
