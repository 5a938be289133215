package com.bribevex.graphics.widget.battlelog;

import com.bribevex.graphics.widget.Widget;
import com.bribevex.graphics.widget.skulltab.SkullTabWidgets;

import java.util.ArrayList;
import java.util.List;

/**
 * The battle log as widgets. Two interfaces:
 *
 * <ul>
 *   <li><b>page</b> ({@link #PAGE}) — the small page added to a sidebar tab:
 *       a caption, a heading, four rows and two buttons.</li>
 *   <li><b>board</b> ({@link #BOARD}) — the full archive: a scrolling list of
 *       rows, a card with the details of one fight, and three buttons.</li>
 * </ul>
 */
public final class BattleLogWidgets {

    /** Root id of the sidebar page. */
    public static final int BASE = 74000;
    /** Root id of the full archive board. */
    public static final int BOARD = 38000;

    // --- sidebar page ---
    /** The 178x205 sidebar page holding the caption, heading and rows. */
    public static final int PAGE = 74000;
    /** The caption sprite across the page's top. */
    public static final int CAPTION = 74001;
    /** Right-aligned gold caption text. */
    public static final int CAPTION_LABEL = 74002;
    /** The top-left back button. */
    public static final int BACK = 74003;
    /** The centered heading and the note under it. */
    public static final int HEAD = 74006;
    public static final int HEAD_NOTE = 74007;
    /** Id of the first row. */
    public static final int ROW = 74010;
    /** The ids reserved per row; ROW_LEFT and ROW_RIGHT are offsets within it. */
    public static final int ROW_STRIDE = 5;
    /**
     * Four rows at a stride of 5 use ids 74010 to 74029, which stays below ACTION_A.
     */
    public static final int ROWS = 4;
    public static final int ROW_LEFT = 3;
    public static final int ROW_RIGHT = 4;
    /** The two page buttons under the rows. */
    public static final int ACTION_A = 74040;
    /**
     * Each action takes four ids: the button, its hovered state, the id passed on from it, and the
     * label at +3. ACTION_A therefore spans 74040 to 74043, and ACTION_B starts right after it.
     */
    public static final int ACTION_B = 74044;
    public static final int ACTION_LABEL = 3;

    // --- full archive ---
    public static final int BOARD_BACKDROP = 74101;
    public static final int BOARD_HEADER = 74102;
    /** Decorative sprite over the title. */
    public static final int BOARD_BLADE = 74103;
    /** The board's title text. */
    public static final int BOARD_TITLE = 74104;
    public static final int BOARD_SUBTITLE = 74105;
    public static final int BOARD_WELL = 74106;
    public static final int BOARD_LIST = 74107;
    public static final int BOARD_STATUS = 74108;
    /** The small dim line under the status line. */
    public static final int BOARD_HINT = 74109;
    /**
     * CARD comes after its own children in id order, yet it is the container that they are flushed
     * into.
     */
    public static final int CARD = 74115;
    public static final int CARD_PLATE = 74110;
    public static final int CARD_NAME = 74111;
    public static final int CARD_WHEN = 74112;
    public static final int CARD_MINE_HEAD = 74113;
    public static final int CARD_THEIRS_HEAD = 74114;
    /**
     * Each card column is given a block of 20 ids, so CARD_ROWS above 20 would run one column into
     * the next.
     */
    public static final int CARD_LABEL = 74120;
    public static final int CARD_MINE = 74140;
    public static final int CARD_THEIRS = 74160;
    public static final int CARD_ROWS = 12;

    /**
     * Each row block is 40 ids wide, so BOARD_ROWS can grow to 40 before the plate ids reach
     * BOARD_ROW_LEFT.
     */
    public static final int BOARD_ROWS = 30;
    public static final int BOARD_ROW_PITCH = 28;
    public static final int BOARD_ROW_PLATE = 74200;
    public static final int BOARD_ROW_LEFT = 74240;
    public static final int BOARD_ROW_MIDDLE = 74280;
    public static final int BOARD_ROW_RIGHT = 74320;

    /**
     * Each board button uses four ids, the same as an action.
     */
    public static final int BOARD_CLOSE = 74400;
    public static final int BOARD_WIPE = 74404;
    public static final int BOARD_NEWEST = 74408;

    // --- sidebar page layout ---------------------------------------------------
    private static final int PAGE_W = 178, PAGE_H = 205;
    private static final int PAGE_X = 6,   PAGE_Y = 42;   // offset inside the tab
    private static final int ROW_H = 26;            // row height and pitch
    private static final int ROWS_Y = 58;           // the first row's top
    private static final int ACTION_W = 88, ACTION_H = 26;
    private static final int BACK_W = 20,   BACK_H = 20;

    // --- the full archive ---------------------------------------------------
    private static final int W      = 512, H      = 334;
    private static final int LIST_X = 30,  LIST_Y = 64, LIST_W = 268, LIST_H = 212;
    /**
     * The view is inset 2 pixels on every side of the well, which gives 32, 66, 264 and 208.
     */
    private static final int VIEW_X = LIST_X + 2, VIEW_Y = LIST_Y + 2, VIEW_W = LIST_W - 4, VIEW_H = LIST_H - 4;
    private static final int CARD_X = 310, CARD_Y = 64, CARD_W = 172, CARD_H = 212;
    private static final int CARD_ROW_PITCH = 13, CARD_TABLE_Y = 52;
    // The bottom buttons sit BUTTON_PITCH apart on one line.
    private static final int BUTTON_Y = 292, BUTTON_W = 88, BUTTON_PITCH = 94;

    // Text colours.
    private static final int GOLD         = 0xFF981F, GOLD_BRIGHT = 0xFFD257;
    private static final int PARCHMENT    = 0xD8C9A8, DIM         = 0x9A8D72, WHITE = 0xFFFFFF;

    // Pixel-font indices:  0 = small/plain, 2 = bold, 3 = big.
    private static final int SMALL = 0, BOLD = 2, FANCY = 3;

    /** (childId, x, y) placements collected while building, committed to the
     *  container's children array in one pass. */
    private static final List<int[]> SLOTS = new ArrayList<>();

    private BattleLogWidgets() {
    }

    /** Builds both interfaces and adds the page to the given tab. */
    public static void build(Widget tab) {
        page();
        board();
        // Both interfaces are already registered here, so a missing tab only skips attaching the
        // page.
        if (tab == null || tab.children == null) return;
        // Appended after the tab's existing children.
        Widget.insertNewChild(tab, tab.children.length, PAGE, PAGE_X, PAGE_Y);
    }

    // --- the sidebar page ----------------------------------------------------

    private static void page() {
        // SLOTS is shared by every builder, so each one starts from empty.
        SLOTS.clear();
        Widget root = Widget.addTabInterface(PAGE);
        root.parent = SkullTabWidgets.TAB;
        root.width = PAGE_W;
        root.height = PAGE_H;
        root.scrollMax = 0;
        Widget.addSpriteLoader(CAPTION, 697);
        Widget.addText(CAPTION_LABEL, "", Widget.fonts, BOLD, GOLD, false, true);
        Widget.interfaceCache[CAPTION_LABEL].rightAlignedText = true;
        put(CAPTION, 0, 0);
        // An x of 172 right-aligns the text 6 pixels inside the 178-wide page, matching each row's
        // right-hand text.
        put(CAPTION_LABEL, 172, 4);
        Widget.addHoverButton(BACK, 748, BACK_W, BACK_H, "Back", 0, 74004, 1);
        Widget.addHoveredButton(74004, 749, BACK_W, BACK_H, 74005);
        put(BACK, 0, 0);

        // An x of 89 is half of PAGE_W, which centers the heading.
        text(HEAD, BOLD, GOLD_BRIGHT, true, 89, 30);
        text(HEAD_NOTE, SMALL, PARCHMENT, true, 89, 44);

        for (int i = 0; i < ROWS; i++) {
            int base = ROW + i * ROW_STRIDE;
            // Rows sit at y = 58, 84, 110 and 136, and the last one ends at 162, above the buttons
            // at 179.
            int y = ROWS_Y + i * ROW_H;
            // Each row is a hoverable strip with left and right-aligned text.
            Widget.addHoverButton(base, i % 2 == 0 ? 659 : 660, PAGE_W, ROW_H, "Read", 0, base + 1, 1);
            Widget.addHoveredButton(base + 1, 661, PAGE_W, ROW_H, base + 2);
            Widget.addText(base + ROW_LEFT, "", Widget.fonts, SMALL, WHITE, false, true);
            Widget.addText(base + ROW_RIGHT, "", Widget.fonts, SMALL, DIM, false, true);
            Widget.interfaceCache[base + ROW_RIGHT].rightAlignedText = true;
            put(base, 0, y);
            put(base + 1, 0, y);
            put(base + ROW_LEFT, 6, y + 8);
            put(base + ROW_RIGHT, 172, y + 8);
        }

        // The two buttons under the rows.
        action(ACTION_A, "Full log", 0,   179);
        // B at x = 90 with a width of 88 ends at 178, which is the page's right edge.
        action(ACTION_B, "Last fight", 90, 179);

        flush(root);
    }

    // --- the full archive ---------------------------------------------------

    private static void board() {
        SLOTS.clear();
        Widget board = Widget.addTabInterface(BOARD);
        board.width = W;
        board.height = H;

        sprite(BOARD_BACKDROP, 644, 0, 0);
        sprite(BOARD_HEADER, 645, 21, 8);
        sprite(BOARD_BLADE, 708, 34, 18);
        // An x of 256 is half of W, which centers the title on the board.
        text(BOARD_TITLE,  FANCY, GOLD_BRIGHT, true, 256, 15);
        text(BOARD_SUBTITLE, SMALL, PARCHMENT, true, 256, 36);
        // The well the scrolling list sits in.
        sprite(BOARD_WELL, 703, LIST_X, LIST_Y);

        // The list fills its children directly and does not go through SLOTS, so the board's
        // pending placements stay intact.
        boardRows();
        // The scrolling list, placed just inside the well.
        put(BOARD_LIST, VIEW_X, VIEW_Y);

        // The detail card has its own child list and is placed to the right of the list.
        card();

        text(BOARD_STATUS, SMALL, PARCHMENT, true, 256, 268);
        text(BOARD_HINT,   SMALL, DIM, true, 256, 279);

        // The buttons sit at x = 30, 124 and 218, with 6-pixel gaps between them.
        button(BOARD_CLOSE, "Close", "Close", 30, BUTTON_Y);
        button(BOARD_WIPE, "Throw the whole log away", "Wipe", 30 + BUTTON_PITCH, BUTTON_Y);
        button(BOARD_NEWEST, "Read the newest fight", "Newest", 30 + BUTTON_PITCH * 2, BUTTON_Y);

        flush(board);
    }

    /** The full archive's scrolling list: {@link #BOARD_ROWS} rows, each a
     *  hoverable plate with left, middle and right-aligned text. */
    private static void boardRows() {
        Widget list = Widget.addTabInterface(BOARD_LIST);
        // The count must match the four children added per row, because child() fills fixed slots.
        list.totalChildren(BOARD_ROWS * 4);
        int child = 0;
        for (int r = 0; r < BOARD_ROWS; r++) {
            int y = r * BOARD_ROW_PITCH;
            // The plate is added as a child before the text so the labels draw on top.
            Widget.addHoverButton(BOARD_ROW_PLATE + r, r % 2 == 0 ? 704 : 705,
                    VIEW_W, BOARD_ROW_PITCH, "Read", 0, BOARD_ROW_PLATE + r, 1);
            Widget.addText(BOARD_ROW_LEFT + r,   "", Widget.fonts, SMALL, PARCHMENT, false, true);
            Widget.addText(BOARD_ROW_MIDDLE + r, "", Widget.fonts, SMALL, PARCHMENT, false, true);
            Widget.addText(BOARD_ROW_RIGHT + r,  "", Widget.fonts, SMALL, DIM, false, true);
            Widget.interfaceCache[BOARD_ROW_RIGHT + r].rightAlignedText = true;
            list.child(child++, BOARD_ROW_PLATE + r, 0, y);
            list.child(child++, BOARD_ROW_LEFT + r,   10, y + 9);
            list.child(child++, BOARD_ROW_MIDDLE + r, 138, y + 9);
            list.child(child++, BOARD_ROW_RIGHT + r,  256, y + 9);
        }
        list.width = VIEW_W;
        list.height = VIEW_H;
        // 30 rows at a pitch of 28 give 840 pixels of content inside a 208-pixel view.
        list.scrollMax = BOARD_ROWS * BOARD_ROW_PITCH;
    }

    /** The detail card: a plate, a name and date, then "You" and "Foe"
     *  headings over two right-aligned value columns beside a label column.
     *  Built into its own container; the board's pending placements are set
     *  aside meanwhile and restored afterwards. */
    private static void card() {
        // flush() clears SLOTS, so the board's placements are copied here before the card builds
        // its own.
        List<int[]> board = new ArrayList<>(SLOTS);
        SLOTS.clear();
        Widget card = Widget.addTabInterface(CARD);
        card.width = CARD_W;
        card.height = CARD_H;
        card.scrollMax = 0;
        Widget.addSpriteLoader(CARD_PLATE, 703);
        put(CARD_PLATE, 0, 0);

        Widget.addText(CARD_NAME, "", Widget.fonts, BOLD, GOLD_BRIGHT, true, true);
        Widget.addText(CARD_WHEN, "", Widget.fonts, SMALL, DIM, true, true);
        put(CARD_NAME, CARD_W / 2, 10);
        put(CARD_WHEN, CARD_W / 2, 24);

        Widget.addText(CARD_MINE_HEAD, "You", Widget.fonts, SMALL, GOLD, false, true);
        Widget.addText(CARD_THEIRS_HEAD, "Foe", Widget.fonts, SMALL, GOLD, false, true);
        Widget.interfaceCache[CARD_MINE_HEAD].rightAlignedText = true;
        Widget.interfaceCache[CARD_THEIRS_HEAD].rightAlignedText = true;
        put(CARD_MINE_HEAD, 122, 40);
        put(CARD_THEIRS_HEAD, 164, 40);

        // One line per row: the label, then the two right-aligned values.
        for (int i = 0; i < CARD_ROWS; i++) {
            // Rows run from y = 52 to 195, which stays inside the card's height of 212.
            int y = CARD_TABLE_Y + i * CARD_ROW_PITCH;
            text(CARD_LABEL + i, SMALL, DIM, false, 8, y);
            text(CARD_MINE + i, SMALL, WHITE, false, 122, y);
            Widget.interfaceCache[CARD_MINE + i].rightAlignedText = true;
            text(CARD_THEIRS + i, SMALL, PARCHMENT, false, 164, y);
            Widget.interfaceCache[CARD_THEIRS + i].rightAlignedText = true;
        }

        flush(card);
        SLOTS.addAll(board);
        // This is added after the restore so that the card lands in the board's child list, to the
        // right of the well.
        put(CARD, CARD_X, CARD_Y);
    }

    // --- placement helpers --------------------------------------------------

    private static void put(int id, int x, int y) {
        SLOTS.add(new int[]{id, x, y});
    }

    private static void sprite(int id, int spriteId, int x, int y) {
        Widget.addSpriteLoader(id, spriteId);
        put(id, x, y);
    }

    private static void text(int id, int font, int color, boolean centered, int x, int y) {
        Widget.addText(id, "", Widget.fonts, font, color, centered, true);
        put(id, x, y);
    }

    /** A plaque button with a centered label. */
    private static void action(int id, String label, int x, int y) {
        Widget.addHoverButton(id, 650, ACTION_W, ACTION_H, label, 0, id + 1, 1);
        Widget.addHoveredButton(id + 1, 651, ACTION_W, ACTION_H, id + 2);
        Widget.addText(id + ACTION_LABEL, label, Widget.fonts, SMALL, PARCHMENT, true, true);
        put(id, x, y);
        put(id + 1, x, y);
        put(id + ACTION_LABEL, x + ACTION_W / 2, y + 8);
    }

    /** A board button: the plaque, its hover plaque and a bold centered label. */
    private static void button(int id, String tip, String label, int x, int y) {
        Widget.addHoverButton(id, 650, BUTTON_W, ACTION_H, tip, -1, id + 1, 1);
        Widget.addHoveredButton(id + 1, 651, BUTTON_W, ACTION_H, id + 2);
        put(id, x, y);
        put(id + 1, x, y);
        Widget.addText(id + ACTION_LABEL, label, Widget.fonts, BOLD,
                PARCHMENT, true, true);
        put(id + ACTION_LABEL, x + BUTTON_W / 2, y + 8);
    }

    /** Sets the container's children to the collected placements and clears them. */
    private static void flush(Widget container) {
        // The array is sized before it is filled, so the child indices 0 to size - 1 are valid.
        container.totalChildren(SLOTS.size());
        for (int i = 0; i < SLOTS.size(); i++) {
            int[] s = SLOTS.get(i);
            container.child(i, s[0], s[1], s[2]);
        }
        SLOTS.clear();
    }
}
