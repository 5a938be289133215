/*
 * Command-line tool that renders interfaces from Widget.interfaceCache to PNG files. main reads
 * flag and value pairs and builds a WidgetRenderer, then push, paint and hide edit cached widgets
 * in place before any render, so the images show those edits. With --sheet every listed interface
 * is rendered, copied and stacked into one image; otherwise only the first id is written to --out.
 * --dump skips rendering and prints the children of each listed interface instead.
 */
package com.bribevex.headless;

import com.bribevex.graphics.widget.Widget;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Renders one or more interfaces to PNG files through {@link WidgetRenderer}.
 *
 * <p>{@code --dump} prints an interface's children instead of rendering, to
 * discover ids worth capturing.
 */
public final class InterfaceCapture {

    public static void main(String[] args) throws IOException {
        String ids = null;
        String out = null;
        String sheet = null;
        String strings = null;
        String hide = null;
        String colours = null;
        // Stops one short of the end so each flag has its value at i + 1; a flag given as the last
        // argument is ignored. A repeated flag keeps its last value, and --colours and
        // --colours-file fill the same variable, as do --strings and --strings-file.
        for (int i = 0; i < args.length - 1; i++) {
            if ("--interface".equals(args[i])) {
                ids = args[i + 1];
            } else if ("--out".equals(args[i])) {
                out = args[i + 1];
            } else if ("--sheet".equals(args[i])) {
                sheet = args[i + 1];
            } else if ("--hide".equals(args[i])) {
                hide = args[i + 1];
            } else if ("--colours".equals(args[i])) {
                colours = args[i + 1];
            } else if ("--colours-file".equals(args[i])) {
                colours = new String(
                        Files.readAllBytes(new File(args[i + 1]).toPath()),
                        StandardCharsets.UTF_8);
            } else if ("--strings".equals(args[i])) {
                strings = args[i + 1];
            } else if ("--strings-file".equals(args[i])) {
                strings = new String(
                        Files.readAllBytes(new File(args[i + 1]).toPath()),
                        StandardCharsets.UTF_8);
            }
        }
        // --dump is searched for across every argument, the last one included, and it takes
        // precedence over the rendering modes; it needs --interface for its id list.
        for (String arg : args) {
            if ("--dump".equals(arg)) {
                // The renderer is built, unused, before dump reads Widget.interfaceCache, in the
                // same order the capture path uses.
                new WidgetRenderer();
                for (String id : ids.split(",")) {
                    dump(Integer.parseInt(id.trim()));
                }
                return;
            }
        }
        // Either output target is enough; if both are given, the sheet branch below runs and --out
        // is not used.
        if (ids == null || (out == null && sheet == null)) {
            System.out.println("usage: --interface <id[,id...]> (--out <file.png> | --sheet <file.png>)"
                    + " [--strings <id=text;id=text> | --strings-file < file>]"
                    + " [--colours <id=rrggbb;id=rrggbb> | --colours-file < file>]"
                    + " [--hide <id,id>]");
            return;
        }
        String[] list = ids.split(",");
        WidgetRenderer renderer = new WidgetRenderer();
        // These run after the renderer exists and before any render call. They write different
        // widget fields (content, text colour, hide flags), so their order among themselves does
        // not change the result.
        push(strings);
        paint(colours);
        hide(hide);
        if (sheet != null) {
            BufferedImage[] shots = new BufferedImage[list.length];
            for (int i = 0; i < list.length; i++) {
                // Each frame is copied before the next render, so every array entry is an image of
                // its own.
                shots[i] = copy(renderer.render(Integer.parseInt(list[i].trim())));
            }
            File target = new File(sheet);
            ImageIO.write(stack(shots), "png", target);
            System.out.println("wrote " + list.length + " interfaces -> " + target.getAbsolutePath());
            return;
        }
        // Single mode renders only the first id; any others in the list are ignored.
        int id = Integer.parseInt(list[0].trim());
        File target = renderer.render(id, new File(out));
        System.out.println("interface " + id + " (" + Widget.interfaceCache[id].children.length
                + " children) -> " + target.getAbsolutePath());
    }

    /**
     * Copies a rendered frame into an image of its own, keeping its exact
     * size and type.
     */
    private static BufferedImage copy(BufferedImage source) {
        // Same width, height and image type as the source, so the pixels are drawn across one to
        // one.
        BufferedImage out = new BufferedImage(
                source.getWidth(), source.getHeight(), source.getType());
        out.getGraphics().drawImage(source, 0, 0, null);
        return out;
    }

    /** Stacks the frames into one sheet, one interface per row. */
    private static BufferedImage stack(BufferedImage[] shots) {
        // Frames are stacked top to bottom with an 8-pixel gap. The sheet is as wide as the widest
        // frame, and a narrower frame leaves the rest of its row unfilled.
        int gap = 8;
        int width = 0;
        int height = 0;
        for (BufferedImage shot : shots) {
            width = Math.max(width, shot.getWidth());
            // A gap is added after every frame, and the final gap is removed below. For example,
            // frames of 100x50 and 80x30 give a width of 100 and a height of 58 + 38 - 8 = 88.
            height += shot.getHeight() + gap;
        }
        // Math.max(1, ...) keeps the height positive when the sum comes out at zero or below.
        // TYPE_INT_RGB has no alpha, so gaps and unfilled areas come out black.
        BufferedImage out = new BufferedImage(width, Math.max(1, height - gap),
                BufferedImage.TYPE_INT_RGB);
        int y = 0;
        for (BufferedImage shot : shots) {
            out.getGraphics().drawImage(shot, 0, y, null);
            y += shot.getHeight() + gap;
        }
        return out;
    }

    /**
     * Recolours widget text ({@code id=rrggbb;...}) for a capture.
     */
    private static void paint(String colours) {
        if (colours == null) {
            return;
        }
        // Entries are split on ';' or on a newline, so a --colours-file can hold one entry per
        // line.
        for (String entry : colours.split("[;\n]")) {
            int eq = entry.indexOf('=');
            // Skips entries that have no '=' or nothing before it, such as a blank line.
            if (eq <= 0) {
                continue;
            }
            int id = Integer.parseInt(entry.substring(0, eq).trim());
            // An id outside the cache, or one with no widget, is reported and skipped rather than
            // ending the run.
            Widget widget = id >= 0 && id < Widget.interfaceCache.length
                    ? Widget.interfaceCache[id] : null;
            if (widget == null) {
                System.out.println("no widget " + id + "; skipped");
                continue;
            }
            String hex = entry.substring(eq + 1).trim().replace("#", "");
            // The mask clears the low three bits of each channel and anything above 24 bits. So
            // ffffff becomes f8f8f8, and 123456 becomes 103050.
            widget.textColor = Integer.parseInt(hex, 16) & 0x0F8F8F8;
        }
    }

    /**
     * Flags components hidden/invisible by id ({@code id,id,...}) for a
     * capture.
     */
    private static void hide(String hidden) {
        if (hidden == null) {
            return;
        }
        // Blank parts are skipped. Unlike paint and push, unknown or out-of-range ids are dropped
        // without a message.
        for (String part : hidden.split(",")) {
            part = part.trim();
            if (part.isEmpty()) {
                continue;
            }
            int id = Integer.parseInt(part);
            if (id >= 0 && id < Widget.interfaceCache.length
                    && Widget.interfaceCache[id] != null) {
                Widget.interfaceCache[id].hidden = true;
                Widget.interfaceCache[id].invisible = true;
            }
        }
    }

    /**
     * Sets widget content from id=value entries, split the same way as in paint. The meaning of
     * the value depends on the widget type: type 2 fills an item slot, type 6 sets a model, and
     * any other type gets the value as its text.
     */
    private static void push(String strings) {
        if (strings == null) {
            return;
        }
        for (String entry : strings.split("[;\n]")) {
            int eq = entry.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            int id = Integer.parseInt(entry.substring(0, eq).trim());
            Widget widget = id >= 0 && id < Widget.interfaceCache.length
                    ? Widget.interfaceCache[id] : null;
            if (widget == null) {
                System.out.println("no widget " + id + "; skipped");
                continue;
            }
            // The value is not trimmed here, so text keeps its surrounding spaces; the item and
            // model forms trim it themselves.
            String value = entry.substring(eq + 1);
            if (widget.type == 2) {
                // "itemId [amount]" fills the first inventory slot.
                String[] parts = value.trim().split("\\s+");
                // The stored item id is one above the given id. For example, "995 100" puts 996
                // and 100 into slot 0, and the amount is 1 when only an id is given.
                widget.inventoryItemId[0] = Integer.parseInt(parts[0]) + 1;
                widget.inventoryAmounts[0] = parts.length > 1
                        ? Integer.parseInt(parts[1]) : 1;
            } else if (widget.type == 6) {
                // "id [zoom]" sets the model box's media and zoom.
                String[] parts = value.trim().split("\\s+");
                // The media type is set to 4 together with the id. The zoom stays as it was unless
                // a second number is given.
                widget.defaultMediaType = 4;
                widget.defaultMedia = Integer.parseInt(parts[0]);
                if (parts.length > 1) {
                    widget.modelZoom = Integer.parseInt(parts[1]);
                }
            } else {
                widget.defaultText = value;
            }
        }
    }

    /**
     * Prints the interface's size and child count, then one line per child with its index, id and
     * position in the parent. If the child is in the cache, the line also shows its type, size,
     * text and tooltip; otherwise it shows <null>.
     */
    private static void dump(int id) {
        Widget w = Widget.interfaceCache[id];
        System.out.println("interface " + id + " " + w.width + "x" + w.height
                + " children=" + (w.children == null ? 0 : w.children.length));
        // An interface with no children array prints a count of 0 and returns here.
        if (w.children == null) {
            return;
        }
        for (int i = 0; i < w.children.length; i++) {
            Widget c = Widget.interfaceCache[w.children[i]];
            System.out.println("  " + i + " id=" + w.children[i]
                    + " x=" + w.childX[i] + " y=" + w.childY[i]
                    + (c == null ? " <null>" : " type=" + c.type + " w=" + c.width
                    + " h=" + c.height + " text=" + c.defaultText
                    + " tip=" + c.tooltip));
        }
    }

    private InterfaceCapture() {
    }
}
