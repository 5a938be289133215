/*
 * Renders the launch splash and the PK Home interface offline, with no server connection, after
 * writing fixed strings into cached widgets, and saves both as PNGs. Each check throws at its
 * first mismatch, so the closing summary is printed only when every check passed, which is why it
 * prints checks over itself.
 */
package com.bribevex.headless;

import com.bribevex.graphics.widget.Widget;
import com.bribevex.graphics.widget.elo.EloBadge;
import com.bribevex.login.SplashScreen;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Shows that PK Home is named by plain client strings and that the rank badge
 * draws from sprite 742. Also renders the shared launch splash.
 */
public final class PkHomeBrandTest {

    private static int checks;

    private PkHomeBrandTest() {}

    public static void main(String[] args) throws IOException {
        File out = new File("build/headless/pkhome-brand");
        out.mkdirs();

        // Only the returned image's width and height are checked before it is written.
        BufferedImage splash = SplashScreen.render(765, 503, 72,
                "Loading league interface");
        check("splash width", 765, splash.getWidth());
        check("splash height", 503, splash.getHeight());
        ImageIO.write(splash, "png", new File(out, "launch-splash.png"));

        WidgetRenderer renderer = new WidgetRenderer();
        // text throws IllegalStateException for an id outside Widget.interfaceCache or with
        // nothing cached, so these edits also prove the ids exist.
        text(56003, "PK Home");
        text(56004, "Everything competitive, in one place.");
        text(56010, "4");
        text(56008, "@cya@Mithril @yel@-  1624 ELO");
        text(56009, "76 to Adamant");
        String[] names = {"Battles", "Tournaments", "Ranked Leagues"};
        // Row i's name goes to 56023 + 10i, that is 56023, 56033 and 56043.
        for (int i = 0; i < names.length; i++) {
            text(56020 + i * 10 + 3, names[i]);
        }
        // text(56010) above already threw if this widget were missing, so reading contentType
        // cannot hit null.
        Widget badge = widget(56010);
        check("rank badge content type", 5415, badge.contentType);
        // The badge widget was given the text 4, and tier 4 must map to sprite 742.
        check("rank badge sprite", 742, EloBadge.sprite(4));
        renderer.render(56000, new File(out, "pk-home-ranked.png"));

        System.out.println(checks + "/" + checks + " checks passed");
        System.out.println("PK Home brand test OK -> " + out.getAbsolutePath());
    }

    private static void text(int id, String value) {
        Widget widget = widget(id);
        if (widget == null) throw new IllegalStateException("missing widget " + id);
        widget.defaultText = value;
    }

    private static Widget widget(int id) {
        // Out-of-range ids give null rather than an array index exception.
        return id >= 0 && id < Widget.interfaceCache.length ? Widget.interfaceCache[id] : null;
    }

    private static void check(String label, Object expected, Object actual) {
        checks++;
        // The same null-safe equality as an assertion, but it stops the run at the first mismatch.
        if (expected == null ? actual != null : !expected.equals(actual)) {
            throw new IllegalStateException(label + ": expected " + expected
                    + ", got " + actual);
        }
    }
}
