package com.bribevex.graphics.widget.practice;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the practice drill panel interface: the drawn panel canvas, its
 * buttons, and the hidden text widgets that carry the drill's live data.
 */
public final class PracticeWidgets {

	private PracticeWidgets() {
	}

	/**
	 * First interface id of this family. Every child id is this plus an offset.
	 */
	public static final int BASE = 68000;

	/** Root interface id. */
	public static final int PANEL_INTERFACE = BASE;

	/** Offset of the drawn panel canvas. */
	public static final int PANEL = 1;

	/** Offset of the "Reset" button. */
	public static final int RESET = 4;
	/** Offset of the "Leave" button. */
	public static final int LEAVE = 8;
	/** Offset of the "Next drill" button. */
	public static final int NEXT = 12;

	/** Offset of the drill title text. */
	public static final int TITLE = 20;
	public static final int BRIEF = 21;
	public static final int TAG = 22;
	/**
	 * Offset of the packed live state:
	 * {@code attempt|spec|botHp|botMax|gap}.
	 */
	public static final int STATE = 23;
	public static final int OPPONENT = 24;
	public static final int BARRAGE_MARKER = 25;

	static final int PANEL_W = 300;
	static final int PANEL_H = 122;
	static final int PANEL_X = 206;
	static final int PANEL_Y = 206;

	private static final int BTN_W = 88;
	private static final int BTN_H = 26;

	/** Child id, x, y triples collected for the root during {@link #build()}. */
	private static final List<Integer> PLACED = new ArrayList<>();

	/**
	 * PLACED is a flat list of (id, x, y) triples; the order of the calls sets each child's index
	 * on the root.
	 */
	private static void place(int offset, int x, int y) {
		PLACED.add(id(offset));
		PLACED.add(x);
		PLACED.add(y);
	}

	/** Registers the panel interface and its data widgets. */
	public static void build() {
		Widget root = Widget.addTabInterface(PANEL_INTERFACE);
		root.width = 512;
		root.height = 334;

		// Panel canvas; its content is drawn through the content type.
		canvas(PANEL, 5413, PANEL_W, PANEL_H, PANEL_X, PANEL_Y);
		// Buttons sit 96 px apart and are 88 wide, leaving 8 px gaps; the last one ends 286 px in,
		// inside the 300 px panel.
		button(RESET, "Reset", PANEL_X + 6, PANEL_Y + 90);
		button(NEXT, "Next drill", PANEL_X + 102, PANEL_Y + 90);
		button(LEAVE, "Leave", PANEL_X + 198, PANEL_Y + 90);

		data(TITLE);
		data(BRIEF);
		data(TAG);
		data(STATE);
		data(OPPONENT);
		data(BARRAGE_MARKER);

		// The child count is the number of triples recorded by place().
		root.totalChildren(PLACED.size() / 3);
		for (int i = 0; i < PLACED.size() / 3; i++) {
			root.child(i, PLACED.get(i * 3), PLACED.get(i * 3 + 1),
					PLACED.get(i * 3 + 2));
		}
		// Cleared so a second build does not carry over the first build's children.
		PLACED.clear();
	}

	/** Raw interface id for a child field of this family. */
	public static int id(int offset) {
		return BASE + offset;
	}

	/**
	 * Live text of the child at {@code offset}. Returns {@code ""} for an
	 * unbuilt widget or one without text.
	 */
	static String text(int offset) {
		Widget w = Widget.interfaceCache[id(offset)];
		// Never returns null, so callers can test length directly.
		return (w == null || w.defaultText == null) ? "" : w.defaultText;
	}

	private static void canvas(int offset, int contentType, int width, int height, int x, int y) {
		Widget w = Widget.interfaceCache[id(offset)] = new Widget();
		w.id = w.parent = id(offset);
		w.type = 6;
		w.atActionType = 0;
		w.contentType = contentType;
		w.width = width;
		w.height = height;
		w.opacity = 0;
		// No hover target and no animations.
		w.hoverType = -1;
		w.defaultAnimationId = -1;
		w.secondaryAnimationId = -1;
		place(offset, x, y);
	}

	private static void button(int offset, String text, int x, int y) {
		// A button uses four consecutive ids: offset for normal, offset + 1 for hovered, offset +
		// 2 handed to the hovered button, and offset + 3 for the label. Button offsets must stay 4
		// apart and below TITLE.
		Widget.addHoverButton(id(offset), 650, BTN_W, BTN_H, text, -1, id(offset + 1), 1);
		Widget.addHoveredButton(id(offset + 1), 651, BTN_W, BTN_H, id(offset + 2));
		place(offset, x, y);
		place(offset + 1, x, y);
		Widget.addText(id(offset + 3), text, Widget.fonts, 1, 0xFF981F, true, true);
		// The label x is the button's horizontal middle, 44 px in.
		place(offset + 3, x + BTN_W / 2, y + 7 + 1);
	}

	/** A hidden text slot for live data; it is not placed on the root. */
	private static void data(int offset) {
		// Never placed on the root; the HUD reads its text through text().
		Widget.addText(id(offset), "", Widget.fonts, 0, 0, false, true);
	}

}
