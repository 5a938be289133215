package com.bribevex.graphics.widget.pkisland;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The threshold post interface: a canvas drawn by {@link IslandPost} and the data text
 * components it reads.
 *
 * <p>Component layout: {@code 1} plate canvas, {@code 20} title,
 * {@code 21} count, {@code 22} state word, {@code 23} meter string.</p>
 */
public final class IslandPostWidgets {

	/**
	 * Component ids are BASE plus the component number. The HUD occupies 59000-59099, directly
	 * below.
	 */
	public static final int BASE = 59100;

	public static final int PLATE_INTERFACE = BASE;

	public static final int PLATE    = 1;
	public static final int TITLE    = 20;
	public static final int COUNT    = 21;
	public static final int STATE    = 22;
	/**
	 * IslandPost splits this text on '|' as mode|filled|total|permille.
	 */
	public static final int METER    = 23;

	static final int PLATE_X = 8;
	static final int PLATE_Y = 8;
	static final int PLATE_W = 188;
	static final int PLATE_H = 66;

	private static final List<int[]> PLACED = new ArrayList<>();

	private IslandPostWidgets() {
	}

	public static void build() {
		PLACED.clear();
		Widget root = Widget.addTabInterface(BASE);
		root.width = 512;
		root.height = 334;

		canvas(PLATE, 5411, PLATE_W, PLATE_H, PLATE_X, PLATE_Y);
		data(TITLE);
		data(COUNT);
		data(STATE);
		data(METER);

		// Only the plate canvas is placed, so the root has one child. The data texts exist only to
		// hold pushed text.
		root.totalChildren(PLACED.size());
		for (int i = 0; i < PLACED.size(); i++) {
			int[] p = PLACED.get(i);
			root.child(i, p[0], p[1], p[2]);
		}
		PLACED.clear();
	}

	public static int id(int component) {
		return BASE + component;
	}

	/** The server-pushed text of a data component, blank when never set. */
	static String text(int component) {
		// Returns "" rather than null, so IslandPost can split and parse it without checks.
		Widget widget = Widget.interfaceCache[id(component)];
		return widget == null || widget.defaultText == null ? "" : widget.defaultText;
	}

	private static void place(int component, int x, int y) {
		PLACED.add(new int[]{ id(component), x, y });
	}

	private static void canvas(int component, int contentType, int width, int height, int x, int y) {
		// Replaces whatever widget was cached at this id.
		Widget w = Widget.interfaceCache[id(component)] = new Widget();
		w.id = w.parent = id(component);
		w.type = 6;
		w.atActionType = 0;
		w.contentType = contentType;
		w.width = width;
		w.height = height;
		w.opacity = 0;
		w.hoverType = -1;
		w.defaultAnimationId = -1;
		w.secondaryAnimationId = -1;
		place(component, x, y);
	}

	/** A dynamic text component, empty until the server pushes. */
	private static void data(int component) {
		Widget.addText(id(component), "", Widget.fonts, 0, 0, false, true);
	}
}
