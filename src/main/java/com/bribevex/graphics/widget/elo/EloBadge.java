/*
 * Shows a rank tier from 0 to 7 as one of eight consecutive sprites starting at BASE. It registers
 * placeholder widgets for the badge and draws the badge scaled into a box, keeping one scaled set
 * of all eight sprites per box size in a static map.
 */
package com.bribevex.graphics.widget.elo;

import com.bribevex.graphics.sprite.Sprite;
import com.bribevex.graphics.sprite.SpriteCache;
import com.bribevex.graphics.widget.Widget;

import java.util.HashMap;
import java.util.Map;

public final class EloBadge {

    public static final int BASE = 738;
    public static final int TIERS = 8;

    private static final Map<Integer, Sprite[]> SCALED = new HashMap<>();

    private EloBadge() { }

    /**
     * Clamps out-of-range tiers instead of rejecting them, so tier 9 gives 745 and tier -3 gives
     * 738.
     */
    public static int sprite(int tier) {
        return BASE + Math.max(0, Math.min(TIERS - 1, tier));
    }

    public static Widget addDynamic(int id, int width, int height) {
        Widget widget = Widget.interfaceCache[id] = new Widget();
        widget.parent = id;
        widget.id = id;
        widget.type = 6;
        widget.atActionType = 0;
        widget.contentType = 5415;
        widget.width = width;
        widget.height = height;
        widget.defaultText = "";
        widget.hoverType = -1;
        widget.defaultAnimationId = -1;
        widget.secondaryAnimationId = -1;
        return widget;
    }

    public static void draw(SpriteCache cache, String text, int x, int y, int width, int height) {
        int tier;
        try {
            // Text that is null, empty or not an integer draws nothing.
            tier = Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException ignored) {
            return;
        }
        if (tier < 0 || tier >= TIERS) {
            return;
        }
        // Example: a 30 by 30 box gives 30 - 4 = 26, then a box width of round(26 * 16 / 15) = 28.
        int size = Math.min(48, Math.max(15, Math.min(width, height) - (height > 20 ? 4 : 1)));
        int boxW = Math.max(16, Math.round(size * 16.0F / 15.0F));
        // Size never exceeds 48, so it fits in the low 16 bits and each box size gets its own key.
        int cacheKey = (boxW << 16) | size;
        Sprite[] sprites = SCALED.get(cacheKey);
        if (sprites == null) {
            sprites = new Sprite[TIERS];
            for (int i = 0; i < TIERS; i++) {
                Sprite source = cache.lookup(BASE + i);
                sprites[i] = source == null ? null : source.scaled(boxW, size);
            }
            SCALED.put(cacheKey, sprites);
        }
        Sprite sprite = sprites[tier];
        if (sprite != null) {
            // Centres the scaled sprite in the box using its own width and height.
            sprite.drawSprite(x + ((width - sprite.myWidth) / 2), y + ((height - sprite.myHeight) / 2));
        }
    }
}
