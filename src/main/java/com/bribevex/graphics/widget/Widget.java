package com.bribevex.graphics.widget;

import com.bribevex.Client;
import com.bribevex.cache.FileArchive;
import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.entity.model.Model;
import com.bribevex.graphics.GameFont;
import com.bribevex.graphics.RSFont;
import com.bribevex.graphics.sprite.Sprite;
import com.bribevex.graphics.widget.battlelog.BattleLogWidgets;
import com.bribevex.graphics.widget.battles.BattleWidgets;
import com.bribevex.graphics.widget.bountyhunter.TargetWidgets;
import com.bribevex.graphics.widget.cage.CageWidgets;
import com.bribevex.graphics.widget.cosmetics.CosmeticWidgets;
import com.bribevex.graphics.widget.crates.CrateWidgets;
import com.bribevex.graphics.widget.duelpit.DuelPitWidgets;
import com.bribevex.graphics.widget.effects.EffectWidgets;
import com.bribevex.graphics.widget.exchange.ExchangeWidgets;
import com.bribevex.graphics.widget.intro.IntroWidgets;
import com.bribevex.graphics.widget.killcam.KillcamWidgets;
import com.bribevex.graphics.widget.lootkeys.LootKeyWidgets;
import com.bribevex.graphics.widget.outfits.OutfitWidgets;
import com.bribevex.graphics.widget.petbox.PetBoxWidgets;
import com.bribevex.graphics.widget.pets.PetWidgets;
import com.bribevex.graphics.widget.pkhome.HomeWidgets;
import com.bribevex.graphics.widget.pkisland.IslandHelpWidgets;
import com.bribevex.graphics.widget.pkisland.IslandHudWidgets;
import com.bribevex.graphics.widget.pkisland.IslandPostWidgets;
import com.bribevex.graphics.widget.pkleague.LeagueWidgets;
import com.bribevex.graphics.widget.pkleague.TabWidgets;
import com.bribevex.graphics.widget.pkprofile.CardWidgets;
import com.bribevex.graphics.widget.pkshop.PkShopWidgets;
import com.bribevex.graphics.widget.pkstats.StatsWidgets;
import com.bribevex.graphics.widget.practice.PracticeWidgets;
import com.bribevex.graphics.widget.pvptutorial.PvpTutorialWidgets;
import com.bribevex.graphics.widget.quests.QuestRewardWidgets;
import com.bribevex.graphics.widget.quests.QuestTabWidgets;
import com.bribevex.graphics.widget.rankedboard.BoardWidgets;
import com.bribevex.graphics.widget.runepouch.PouchWidgets;
import com.bribevex.graphics.widget.sailing.SailingGuideWidgets;
import com.bribevex.graphics.widget.sailing.ShipGunneryWidgets;
import com.bribevex.graphics.widget.seasonrewards.RewardWidgets;
import com.bribevex.graphics.widget.skulltab.SkullTabWidgets;
import com.bribevex.graphics.widget.spellbook.SurgeSpells;
import com.bribevex.graphics.widget.tasks.TaskWidgets;
import com.bribevex.graphics.widget.tournament.TournamentWidgets;
import com.bribevex.graphics.widget.vote.VoteWidgets;
import com.bribevex.graphics.widget.wilderness.HotZoneWidgets;
import com.bribevex.graphics.widget.wilderness.SkillingHotspotWidgets;
import com.bribevex.graphics.widget.wilderness.SkillingPresetWidgets;
import com.bribevex.graphics.widget.wildybosses.WildyBossWidgets;
import com.bribevex.io.Buffer;

import java.util.Arrays;

/**
 * One interface component, kept by id in {@link #interfaceCache}. A type 0
 * widget is a container holding other widgets' ids at offsets; the others
 * draw one thing each: 2 an item grid, 3 a box, 4 text, 5 a sprite, 6 a model.
 *
 * <p>{@link #load} decodes the base interfaces from the interface archive's
 * file {@code data}: a 2-byte count, then per widget its id and parent (ints),
 * type (byte), width and height (shorts), then by type: 0 the scroll height
 * (short), a child count (short) and per child its id (int) and x, y
 * (shorts); 3 the colour (int) and filled (byte); 4 the text, the font index
 * (byte), colour (int), centred and shadow (bytes); 5 the name of the image in
 * the media archive. An image {@code <name>.dat} there is its width and height
 * (shorts), then one RGB int per pixel, row by row, 0 transparent. Then it
 * runs every interface builder once, over the top of the base interfaces.
 */
public final class Widget {

    /** Every widget by id; the highest id built is 74411. */
    public static Widget[] interfaceCache;
    /** The fonts passed to {@link #load}: small, regular, bold, fancy. */
    public static GameFont[] fonts;

    /** The fixed game panel, the size a new interface starts at. */
    private static final int PANEL_WIDTH = 512, PANEL_HEIGHT = 334;

    public int id, parent;
    /** 0 container, 2 items, 3 box, 4 text, 5 sprite, 6 model. */
    public int type;
    /** 1 a button, 2 a spell to cast. */
    public int atActionType;
    /** Non-zero: a panel with a drawing of its own. */
    public int contentType;
    /** The clip of a container; the columns and rows of an item grid. */
    public int width, height;
    /** A box's transparency: 0 opaque, 255 invisible. */
    public byte opacity;
    /** The widget shown while this one is hovered; -1 none. */
    public int hoverType;
    public int scrollMax, scrollPosition;
    public int[] children, childX, childY;
    /** {@code hidden} skips the widget; {@code invisible} skips a container's contents. */
    public boolean hidden, invisible;
    /** Moves the widget from where its container places it. */
    public int horizontalOffset, verticalOffset;
    public String defaultText;
    public GameFont textDrawingAreas;
    public int textColor;
    public boolean textShadow, centerText, rightAlignedText;
    public Sprite disabledSprite, enabledSprite;
    public int spriteXOffset, spriteYOffset;
    /** Each slot's item id + 1 (0 empty) and amount. */
    public int[] inventoryItemId, inventoryAmounts;
    public int spritePaddingX, spritePaddingY;
    public int[] spritesX, spritesY;
    public Sprite[] sprites;
    public String[] actions;
    /** The side of a drawn item icon; 0 its own size. */
    public int itemScale;
    public boolean hideItemAmount;
    public boolean allowSwapItems, usableItems, replaceItems, hasActions, drawInfinity, priceFormat;
    public boolean filled;
    /** What a model widget shows: 4 an item's model, {@code defaultMedia} the item id. */
    public int defaultMediaType, defaultMedia;
    public int modelZoom, modelRotation1, modelRotation2;
    public int defaultAnimationId, secondaryAnimationId;
    public String tooltip;
    /** Conditions: compare type 3 is "more than"; index {1,6,0} the magic level, {4,3214,item,0} an item's count in 3214. */
    public int[] valueCompareType, requiredValues;
    public int[][] valueIndexArray;
    public int spellUsableOn;
    public String selectedActionName, spellName;

    /**
     * Decodes the base interfaces, then runs every interface builder.
     * {@code fonts} are small, regular, bold and fancy; the RSFonts are the
     * same faces, which the panels draw their text with themselves.
     */
    public static void load(FileArchive interfaces, GameFont[] fonts, FileArchive media, RSFont[] rsFonts) {
        // One slot per id up to 74411. An id past that throws ArrayIndexOutOfBoundsException in
        // create.
        interfaceCache = new Widget[74412];
        Widget.fonts = fonts;
        // The base interfaces go in first. Each builder's create replaces whatever sits at its
        // ids, so a builder's widget wins over the base one.
        decode(new Buffer(interfaces.readFile("data")), media);

        // Builders run in this order. A later builder that makes an id an earlier one made
        // replaces it.
        BattleWidgets.build();
        TargetWidgets.build();
        CageWidgets.build();
        CosmeticWidgets.build();
        CrateWidgets.build();
        DuelPitWidgets.build();
        EffectWidgets.build();
        ExchangeWidgets.build();
        IntroWidgets.build();
        KillcamWidgets.build();
        LootKeyWidgets.build();
        OutfitWidgets.build();
        PetBoxWidgets.build();
        PetWidgets.build();
        HomeWidgets.build();
        IslandHelpWidgets.build();
        IslandHudWidgets.build();
        IslandPostWidgets.build();
        LeagueWidgets.build();
        TabWidgets.build();
        CardWidgets.build();
        PkShopWidgets.build();
        StatsWidgets.build();
        PracticeWidgets.build();
        PvpTutorialWidgets.build();
        QuestRewardWidgets.build();
        QuestTabWidgets.build();
        BoardWidgets.build();
        PouchWidgets.build();
        SailingGuideWidgets.build();
        ShipGunneryWidgets.build();
        RewardWidgets.build();
        SkullTabWidgets.build(); // the skull tab 32000 first, and builds the battle log into it
        SurgeSpells.build(fonts); // the spellbook 1151, the autocast tab 1829 and the rune icons first
        TaskWidgets.build();
        TournamentWidgets.build();
        VoteWidgets.build();
        HotZoneWidgets.build();
        SkillingHotspotWidgets.build();
        SkillingPresetWidgets.build();
        WildyBossWidgets.build();
    }

    private static void decode(Buffer in, FileArchive media) {
        // The count is unsigned, up to 65535; 0 decodes nothing.
        for (int count = in.readUShort(); count > 0; count--) {
            int id = in.readInt(), parent = in.readInt();
            // create replaces any widget already at this id, so for a repeated id the later record
            // wins.
            Widget w = create(id, in.readUnsignedByte());
            // Set after create, which makes a widget its own parent.
            w.parent = parent;
            w.width = in.readUShort();
            w.height = in.readUShort();
            if (w.type == 0) {
                w.scrollMax = in.readUShort();
                w.totalChildren(in.readUShort());
                for (int slot = 0; slot < w.children.length; slot++) {
                    // Java evaluates arguments left to right, so id, x and y are read in file
                    // order. x and y are signed, so a child may sit left of or above its
                    // container.
                    w.child(slot, in.readInt(), in.readShort(), in.readShort());
                }
            } else if (w.type == 3) {
                w.textColor = in.readInt();
                // Only the value 1 means filled; any other byte means not filled.
                w.filled = in.readUnsignedByte() == 1;
            } else if (w.type == 4) {
                w.defaultText = in.readString();
                // A font index past the array throws ArrayIndexOutOfBoundsException.
                w.textDrawingAreas = fonts[in.readUnsignedByte()];
                w.textColor = in.readInt();
                w.centerText = in.readUnsignedByte() == 1;
                w.textShadow = in.readUnsignedByte() == 1;
            } else if (w.type == 5) {
                w.disabledSprite = image(media.readFile(in.readString() + ".dat"));
            }
        }
    }

    private static Sprite image(byte[] data) {
        Buffer in = new Buffer(data);
        // Width is read before height, since arguments evaluate left to right.
        Sprite sprite = new Sprite(in.readUShort(), in.readUShort());
        for (int i = 0; i < sprite.myPixels.length; i++) {
            // Data shorter than width x height ints throws ArrayIndexOutOfBoundsException.
            sprite.myPixels[i] = in.readInt();
        }
        return sprite;
    }

    /** The model a model widget shows (for media type 4, the item's), or null; no frames are applied, as no caller asks for any. */
    public Model getAnimatedModel(int frame, int nextFrame, boolean enabled) {
        if (defaultMediaType == 4) {
            ItemDefinition item = ItemDefinition.lookup(defaultMedia);
            return item == null ? null : item.getModel(1);
        }
        return null;
    }

    /** Room for {@code n} children (id 0 at 0, 0 until placed). */
    public void totalChildren(int n) {
        // Replaces the arrays, dropping any children already placed.
        children = new int[n];
        childX = new int[n];
        childY = new int[n];
    }

    /** Places widget {@code id} in child slot {@code slot}, at (x, y). */
    public void child(int slot, int id, int x, int y) {
        children[slot] = id;
        childX[slot] = x;
        childY[slot] = y;
    }

    public static void setChildren(int total, Widget w) {
        w.totalChildren(total);
    }

    /**
     * The argument order (id, x, y, slot) differs from child's (slot, id, x, y).
     */
    public static void setBounds(int id, int x, int y, int slot, Widget w) {
        w.child(slot, id, x, y);
    }

    /** Grows the child arrays by {@code extra} slots, keeping the entries. */
    public static void extendChildren(Widget w, int extra) {
        int n = w.children.length + extra;
        // New slots hold id 0 at (0, 0) until placed.
        w.children = Arrays.copyOf(w.children, n);
        w.childX = Arrays.copyOf(w.childX, n);
        w.childY = Arrays.copyOf(w.childY, n);
    }

    /** Inserts a child at {@code index}, moving the children from there one slot on. */
    public static void insertNewChild(Widget w, int index, int id, int x, int y) {
        extendChildren(w, 1);
        // With 5 children and index 2, the arrays grow to 6 and slots 2-4 move to 3-5. An index
        // equal to the old count appends; an index past it throws.
        int moved = w.children.length - 1 - index;
        System.arraycopy(w.children, index, w.children, index + 1, moved);
        System.arraycopy(w.childX, index, w.childX, index + 1, moved);
        System.arraycopy(w.childY, index, w.childY, index + 1, moved);
        w.child(index, id, x, y);
    }

    /** A new widget at {@code id}, replacing any there. */
    private static Widget create(int id, int type) {
        // The widget is fresh, so fields set on an earlier widget at this id are lost. Callers
        // therefore set extras after create.
        Widget w = interfaceCache[id] = new Widget();
        w.id = id;
        w.parent = id;
        w.type = type;
        // Uses -1 because the default 0 would name widget 0.
        w.hoverType = -1;
        return w;
    }

    /** An empty container the size of the game panel. */
    public static Widget addInterface(int id) {
        Widget w = create(id, 0);
        w.width = PANEL_WIDTH;
        w.height = PANEL_HEIGHT;
        return w;
    }

    public static Widget addTabInterface(int id) {
        return addInterface(id);
    }

    /** A sprite from the sprite store, at its own size. */
    public static void addSpriteLoader(int id, int spriteId) {
        Widget w = create(id, 5);
        // With no such sprite, both sprites stay null and the size stays 0 by 0.
        w.disabledSprite = w.enabledSprite = Client.spriteCache.lookup(spriteId);
        if (w.disabledSprite != null) {
            w.width = w.disabledSprite.myWidth;
            w.height = w.disabledSprite.myHeight;
        }
    }

    /** A button sprite that shows widget {@code hoverOver} while hovered. */
    public static void addHoverButton(int id, int spriteId, int width, int height, String tooltip,
                                      int contentType, int hoverOver, int actionType) {
        Widget w = create(id, 5);
        // Both states share one sprite; the hovered look comes from widget hoverOver.
        w.disabledSprite = w.enabledSprite = Client.spriteCache.lookup(spriteId);
        w.width = width;
        w.height = height;
        w.tooltip = tooltip;
        w.contentType = contentType;
        w.hoverType = hoverOver;
        w.atActionType = actionType;
    }

    public static void addHoverButton(int id, int spriteId, int width, int height, String tooltip,
                                      int contentType, int hoverOver, int actionType, String[] actions) {
        addHoverButton(id, spriteId, width, height, tooltip, contentType, hoverOver, actionType);
        // create has just stored the new widget at id.
        interfaceCache[id].actions = actions;
    }

    /**
     * A hover button's hovered look: a container at {@code id}, shown only while
     * the button is hovered, holding the sprite widget {@code imageId}.
     */
    public static void addHoveredButton(int id, int spriteId, int width, int height, int imageId) {
        Widget box = create(id, 0);
        box.width = width;
        box.height = height;
        // Its contents are skipped unless its button is hovered.
        box.invisible = true;
        box.totalChildren(1);
        box.child(0, imageId, 0, 0);
        // imageId must differ from id, or this replaces the container just made.
        Widget image = create(imageId, 5);
        image.disabledSprite = image.enabledSprite = Client.spriteCache.lookup(spriteId);
        image.width = width;
        image.height = height;
    }

    /** Text in font {@code font} of {@code fonts}; a centred text centres on its x, as its width stays 0. */
    public static void addText(int id, String text, GameFont[] fonts, int font, int colour,
                               boolean centred, boolean shadow) {
        Widget w = create(id, 4);
        w.defaultText = text;
        w.textDrawingAreas = fonts[font];
        w.textColor = colour;
        w.centerText = centred;
        w.textShadow = shadow;
    }

    /** As the 7-argument form; {@code unread} (false in every caller) sets nothing. */
    public static void addText(int id, String text, GameFont[] fonts, int font, int colour,
                               boolean centred, boolean rightAligned, boolean unread, boolean shadow) {
        addText(id, text, fonts, font, colour, centred, shadow);
        // Set after addText, since its create resets the field.
        interfaceCache[id].rightAlignedText = rightAligned;
    }

    public static void addText(int id, String text, int colour, boolean centred, boolean shadow,
                               int hoverType, GameFont[] fonts, int font) {
        addText(id, text, fonts, font, colour, centred, shadow);
        // Set after addText, which sets it to -1.
        interfaceCache[id].hoverType = hoverType;
    }

    /** Clickable text {@code width} wide; the hover colour is the live client's to draw, not kept here. */
    public static void addHoverText(int id, String text, String tooltip, GameFont[] fonts, int font,
                                    int colour, boolean centred, boolean shadow, int width, int hoverColour) {
        addText(id, text, fonts, font, colour, centred, shadow);
        Widget w = interfaceCache[id];
        w.tooltip = tooltip;
        // The clickable width; a plain text keeps width 0.
        w.width = width;
        w.atActionType = 1;
    }

    /** A one-slot item grid in container {@code parent}. */
    public static void addItemOnInterface(int id, int parent, String[] actions) {
        Widget w = create(id, 2);
        // Overrides create's default of the widget's own id.
        w.parent = parent;
        w.width = 1;
        w.height = 1;
        // Item ids are stored plus one, so a new zeroed array is an empty slot.
        w.inventoryItemId = new int[1];
        w.inventoryAmounts = new int[1];
        w.actions = actions;
    }

    /** A box; {@code alpha} 0 opaque, 255 invisible. */
    public static void addPixels(int id, int colour, int width, int height, int alpha, boolean filled) {
        Widget w = create(id, 3);
        w.textColor = colour;
        w.width = width;
        w.height = height;
        // Stored as a signed byte: 200 becomes -56, so readers mask with 0xff to get 200 back.
        w.opacity = (byte) alpha;
        w.filled = filled;
    }

    /** As the plain form; the hover colour is the live client's to draw, not kept here. */
    public static void addPixels(int id, int colour, int hoverColour, int width, int height, int alpha,
                                 boolean filled) {
        addPixels(id, colour, width, height, alpha, filled);
    }

    /** A box of {@code text} shown while its button is hovered: skipped when drawn otherwise. */
    public static void addTooltipBox(int id, String text) {
        // Width and height stay 0.
        Widget w = create(id, 0);
        w.defaultText = text;
        w.invisible = true;
    }

    /** A button with its resting and hovered sprites, at the resting one's size. */
    public static void closeButton(int id, int spriteId, int hoverSpriteId) {
        addSpriteLoader(id, spriteId);
        // May be null when the store lacks that sprite.
        interfaceCache[id].enabledSprite = Client.spriteCache.lookup(hoverSpriteId);
    }

    /** The backdrop of a spell's hover panel: a plain dark box, the one look ({@code look} 0) callers ask for. */
    public static void addLunarHoverBox(int id, int look) {
        // Opaque (0) and filled, 180 by 80.
        addPixels(id, 0x2b2317, 180, 80, 0, true);
    }

    /** A rune's amount under its icon in a spell's hover panel, and the condition that the player holds it. */
    public static void addLunarText(int id, int amount, int runeItem, GameFont[] fonts) {
        addText(id, String.valueOf(amount), fonts, 0, 0xff981f, true, true);
        Widget w = interfaceCache[id];
        w.valueCompareType = new int[] {3};
        // Compare type 3 is "more than", so amount - 1 means "at least amount": 5 needs a count
        // over 4.
        w.requiredValues = new int[] {amount - 1};
        w.valueIndexArray = new int[][] {{4, 3214, runeItem, 0}};
    }
}
