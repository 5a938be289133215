/*
 * Builds widget definitions for four Surge spells and attaches them to the spellbook and the
 * auto-cast tab. build is the entry point: it creates the shared wrath rune icon, then one button
 * plus hover panel per spell through button, then the auto-cast row, and finally appends the spell
 * buttons and hovers to the spellbook's child list. Each spell occupies ids id to id + 7 (button,
 * hover, box, two texts and up to three amount texts), which is why the spell ids are spaced ten
 * apart. build reads Client.spriteCache and the spellbook widget without a null check, so both
 * must exist before it runs; a missing auto-cast tab only skips that row.
 */
package com.bribevex.graphics.widget.spellbook;

import com.bribevex.Client;
import com.bribevex.graphics.GameFont;
import com.bribevex.graphics.widget.Widget;

/**
 * The four Surge spells: their spellbook buttons with rune and level requirements,
 * their hover panels, and a row of auto-cast buttons on the auto-cast tab.
 */
public final class SurgeSpells {

    /**
     * Base ids of the four spells, ten apart so each spell's block of ids up to id + 7 stays clear
     * of the next.
     */
    public static final int WIND_SURGE = 32800;
    public static final int WATER_SURGE = 32810;
    public static final int EARTH_SURGE = 32820;
    public static final int FIRE_SURGE = 32830;

    /**
     * Button sprites are picked by adding the spell's column (0 to 3) to these bases, e.g. Earth
     * Surge uses 754 lit and 758 unlit.
     */
    private static final int ON_SPRITE = 752;
    private static final int OFF_SPRITE = 756;
    private static final int WRATH_RUNE_SPRITE = 881;

    /**
     * Rune icon widgets placed on the hover panels by id; only the wrath icon is created in this
     * class.
     */
    private static final int FIRE_RUNE_ICON = 30003;
    private static final int WATER_RUNE_ICON = 30004;
    private static final int AIR_RUNE_ICON = 30005;
    private static final int EARTH_RUNE_ICON = 30006;
    private static final int WRATH_RUNE_ICON = 32798;

    /**
     * Item ids compared in each spell's rune requirement terms and passed to the amount texts.
     */
    private static final int FIRE_RUNE = 554;
    private static final int WATER_RUNE = 555;
    private static final int AIR_RUNE = 556;
    private static final int EARTH_RUNE = 557;
    private static final int WRATH_RUNE = 21880;

    private static final int ROW_Y = 231;
    private static final int ROW_X = 13;
    private static final int CELL_W = 25;
    private static final int HOVER_X = 5;
    private static final int HOVER_Y = 145;
    private static final int SPELLBOOK = 1151;

    /**
     * Auto-cast button ids, also spaced ten apart.
     */
    public static final int AUTOCAST_WIND = 32840;
    public static final int AUTOCAST_WATER = 32850;
    public static final int AUTOCAST_EARTH = 32860;
    public static final int AUTOCAST_FIRE = 32870;

    private static final int AUTOCAST_TAB = 1829;

    private static final int AUTOCAST_COLUMNS = 4;
    private static final int AUTOCAST_X = 24;
    private static final int AUTOCAST_CELL_W = 40;
    private static final int AUTOCAST_ROW_H = 34;
    private static final int AUTOCAST_TOP = 6;

    private SurgeSpells() {
    }

    public static void build(GameFont[] font) {
        // Built before the buttons, whose hover panels place WRATH_RUNE_ICON as a child.
        wrathRune();

        // Wind Surge passes rune 0, so button gives it no extra rune: three requirement terms and
        // the seven-child hover layout.
        button(WIND_SURGE, "Wind Surge", "The strongest air spell", 80,
            font, 0, 0, 0, 0);
        button(WATER_SURGE, "Water Surge", "The strongest water spell", 84, font,
            1, WATER_RUNE, 10, WATER_RUNE_ICON);
        button(EARTH_SURGE, "Earth Surge", "The strongest earth spell", 89, font,
            2, EARTH_RUNE, 10, EARTH_RUNE_ICON);
        button(FIRE_SURGE, "Fire Surge", "The strongest fire spell", 94, font,
            3, FIRE_RUNE, 10, FIRE_RUNE_ICON);

        autocastRow(font);

        // Append each spell button and its hover panel to the spellbook's children.
        Widget book = Widget.interfaceCache[SPELLBOOK];
        // Read before extending so it indexes the first new slot.
        int base = book.children.length;
        int[] spells = { WIND_SURGE, WATER_SURGE, EARTH_SURGE, FIRE_SURGE };
        // Room for eight new children: the four buttons at base to base + 3, then the four hovers
        // at base + 4 to base + 7.
        Widget.extendChildren(book, spells.length * 2);
        for (int i = 0; i < spells.length; i++) {
            book.children[base + i] = spells[i];
            // Buttons sit in one row 25 pixels apart: Wind at x 13, Water 38, Earth 63, Fire 88,
            // all at y 231.
            book.childX[base + i] = ROW_X + i * CELL_W;
            book.childY[base + i] = ROW_Y;
            // Every hover panel (id + 1) shares one position, at (5, 145).
            book.children[base + spells.length + i] = spells[i] + 1;
            book.childX[base + spells.length + i] = HOVER_X;
            book.childY[base + spells.length + i] = HOVER_Y;
        }
    }

    private static void autocastRow(GameFont[] font) {
        Widget tab = Widget.interfaceCache[AUTOCAST_TAB];
        // Without the tab the row is skipped and build carries on with the spellbook.
        if (tab == null) {
            return;
        }

        // Re-lay the first sixteen existing buttons on a four-column grid, then add
        // the four surge buttons in a row below them.
        int stock = Math.min(16, tab.children.length);
        for (int i = 0; i < stock; i++) {
            // Only y changes: index i goes to row i / 4, e.g. index 5 lands at 6 + 1 * 34 = 40.
            tab.childY[i] = AUTOCAST_TOP + (i / AUTOCAST_COLUMNS) * AUTOCAST_ROW_H;
        }

        int[] spells = { AUTOCAST_WIND, AUTOCAST_WATER, AUTOCAST_EARTH, AUTOCAST_FIRE };
        String[] names = { "Wind Surge", "Water Surge", "Earth Surge", "Fire Surge" };

        for (int i = 0; i < spells.length; i++) {
            // The column index picks each button's sprite offset.
            autocastButton(spells[i], names[i], i);
        }

        int base = tab.children.length;
        Widget.extendChildren(tab, spells.length);

        for (int i = 0; i < spells.length; i++) {
            tab.children[base + i] = spells[i];
            // The new row starts at x 24 with 40 pixels per cell, at fixed y 142.
            tab.childX[base + i] = AUTOCAST_X + i * AUTOCAST_CELL_W;
            tab.childY[base + i] = 142;
        }
    }

    /**
     * Creates a 20 by 20 auto-cast button parented to the tab; its sprite comes from ON_SPRITE
     * plus the column.
     */
    private static void autocastButton(int id, String name, int column) {
        Widget button = Widget.addInterface(id);
        button.id = id;
        button.parent = AUTOCAST_TAB;
        button.type = 5;
        button.atActionType = 1;
        button.contentType = 0;
        button.opacity = 0;
        button.hoverType = 52;
        button.width = 20;
        button.height = 20;
        button.tooltip = "Autocast @gre@" + name;
        button.enabledSprite = Client.spriteCache.lookup(ON_SPRITE + column);
        button.disabledSprite = Client.spriteCache.lookup(ON_SPRITE + column);
    }

    /**
     * Creates the wrath rune icon widget that every hover panel places by id.
     */
    private static void wrathRune() {
        Widget rune = Widget.addInterface(WRATH_RUNE_ICON);
        rune.type = 5;
        rune.atActionType = 0;
        rune.contentType = 0;
        rune.opacity = 0;
        rune.hoverType = 52;
        rune.disabledSprite = Client.spriteCache.lookup(WRATH_RUNE_SPRITE);
        rune.width = 500;
        rune.height = 500;
    }

    /**
     * Builds a spell button with its requirement terms and its hidden hover panel. A non-zero rune
     * adds one requirement term and two hover children (icon and amount), so the term arrays hold
     * 4 entries and the hover 9 children, against 3 and 7 without it. Every spell also requires 7
     * air runes and 1 wrath rune.
     */
    private static void button(int id, String name, String description, int level,
                               GameFont[] font, int column, int rune, int runeAmount,
                               int runeSprite) {
        int airAmount = 7;
        int wrathAmount = 1;
        boolean hasRune = rune != 0;

        Widget spell = Widget.addInterface(id);
        spell.id = id;
        spell.parent = SPELLBOOK;
        spell.type = 5;
        spell.atActionType = 2;
        spell.contentType = 0;
        // Links the button to its hover panel at id + 1.
        spell.hoverType = id + 1;
        spell.spellUsableOn = 10;
        spell.selectedActionName = "Cast on";
        spell.width = 20;
        spell.height = 20;
        spell.tooltip = "Cast @gre@" + name;
        spell.spellName = name;

        // One term per rune (optional extra, air, wrath) plus one for the level, which is written
        // last.
        int terms = hasRune ? 4 : 3;
        spell.valueCompareType = new int[terms];
        spell.requiredValues = new int[terms];
        spell.valueIndexArray = new int[terms][];

        // script fills slot term and returns the next free index, so the level lands at index 3
        // with a rune and 2 without.
        int term = 0;
        if (hasRune) {
            term = script(spell, term, rune, runeAmount);
        }
        term = script(spell, term, AIR_RUNE, airAmount);
        term = script(spell, term, WRATH_RUNE, wrathAmount);

        // Last condition: the magic level requirement.
        spell.valueCompareType[term] = 3;
        // Stored as given while the header text shows level + 1, e.g. 80 for Wind Surge, whose
        // header reads "Level 81".
        spell.requiredValues[term] = level;
        spell.valueIndexArray[term] = new int[]{1, 6, 0};

        spell.enabledSprite = Client.spriteCache.lookup(ON_SPRITE + column);
        spell.disabledSprite = Client.spriteCache.lookup(OFF_SPRITE + column);

        Widget hover = Widget.addInterface(id + 1);
        hover.parent = id;
        hover.hoverType = -1;
        hover.type = 0;
        hover.opacity = 0;
        hover.scrollMax = 0;
        hover.invisible = true;

        // The child count must match the highest slot index passed to setBounds below plus one:
        // slot 8 with a rune, slot 6 without.
        Widget.setChildren(hasRune ? 9 : 7, hover);
        Widget.addLunarHoverBox(id + 2, 0);
        Widget.setBounds(id + 2, 0, 0, 0, hover);

        // Slots 0 to 2 are the background box, the gold title and the description, centred at x
        // 90.
        Widget.addText(id + 3, "Level " + (level + 1) + ": " + name, 0xff981f, true,
            true, 52, font, 1);
        Widget.setBounds(id + 3, 90, 4, 1, hover);
        Widget.addText(id + 4, description, 0xaf6a1a, true, true, 52, font, 0);
        Widget.setBounds(id + 4, 90, 19, 2, hover);

        if (hasRune) {
            // Three icons at x 14, 74 and 130 with their amounts at 26, 87 and 142 below; return
            // stops the two-rune layout from overwriting slots 3 to 6.
            Widget.setBounds(runeSprite, 14, 35, 3, hover);
            Widget.setBounds(AIR_RUNE_ICON, 74, 35, 4, hover);
            Widget.setBounds(WRATH_RUNE_ICON, 130, 35, 5, hover);
            Widget.addLunarText(id + 5, runeAmount, rune, font);
            Widget.setBounds(id + 5, 26, 66, 6, hover);
            Widget.addLunarText(id + 6, airAmount, AIR_RUNE, font);
            Widget.setBounds(id + 6, 87, 66, 7, hover);
            Widget.addLunarText(id + 7, wrathAmount, WRATH_RUNE, font);
            Widget.setBounds(id + 7, 142, 66, 8, hover);
            return;
        }

        // Two-rune layout: air and wrath icons at x 37 and 112, amounts at 50 and 123.
        Widget.setBounds(AIR_RUNE_ICON, 37, 35, 3, hover);
        Widget.setBounds(WRATH_RUNE_ICON, 112, 35, 4, hover);
        Widget.addLunarText(id + 5, airAmount, AIR_RUNE, font);
        Widget.setBounds(id + 5, 50, 66, 5, hover);
        Widget.addLunarText(id + 6, wrathAmount, WRATH_RUNE, font);
        Widget.setBounds(id + 6, 123, 66, 6, hover);
    }

    /**
     * Writes one rune requirement term at index term and returns term + 1. The required value is
     * stored one less than the amount, so 10 water runes store 9 and 7 air runes store 6.
     */
    private static int script(Widget spell, int term, int itemId, int amount) {
        spell.valueCompareType[term] = 3;
        spell.requiredValues[term] = amount - 1;
        spell.valueIndexArray[term] = new int[]{4, 3214, itemId, 0};
        return term + 1;
    }
}
