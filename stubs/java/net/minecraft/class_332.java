// Stand-in for Minecraft's GUI graphics (intermediary class_332): draws fills, textures and text
// into a BufferedImage and keeps every string drawn, so a frame can be saved and read.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import javax.imageio.ImageIO;

public class class_332 {
    public final BufferedImage image;
    public final List<String> drawnStrings = new ArrayList<>();
    private final Graphics2D g;
    private final class_4587 matrices = new class_4587();
    private final Deque<Shape> scissors = new ArrayDeque<>();

    /** The image has twice the GUI size, so the 8-pixel text stays readable. */
    public class_332(int width, int height) {
        image = new BufferedImage(width * 2, height * 2, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setFont(class_327.FONT);
        g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        matrices.peek().scale(2, 2);
    }

    public int method_51421() {
        return image.getWidth() / 2;
    }

    public int method_51443() {
        return image.getHeight() / 2;
    }

    public class_4587 method_51448() {
        return matrices;
    }

    private Graphics2D prepare(int argb) {
        // The scissor is kept in image pixels, so it is set before the pose.
        g.setTransform(new java.awt.geom.AffineTransform());
        g.setClip(scissors.peek());
        g.setTransform(matrices.peek());
        g.setColor(new Color(argb, true));
        return g;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        prepare(color).fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_25292(int x1, int x2, int y, int color) {
        method_25294(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color);
    }

    public void method_25301(int x, int y1, int y2, int color) {
        method_25294(x, Math.min(y1, y2) + 1, x + 1, Math.max(y1, y2), color);
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        method_25294(x, y, x + width, y + 1, color);
        method_25294(x, y + height - 1, x + width, y + height, color);
        method_25294(x, y + 1, x + 1, y + height - 1, color);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Draws a region of a class-path texture scaled onto the rectangle. */
    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        // The PNG is decoded on every call and no tint is applied, while Minecraft draws a texture
        // it has already loaded.
        try (InputStream in = class_332.class.getResourceAsStream("/assets/" + texture.method_12836() + "/" + texture.method_12832())) {
            BufferedImage source = in == null ? null : ImageIO.read(in);
            if (source != null) {
                int sx = (int) (u * source.getWidth() / textureWidth);
                int sy = (int) (v * source.getHeight() / textureHeight);
                prepare(0).drawImage(source, x, y, x + width, y + height, sx, sy,
                        sx + regionWidth * source.getWidth() / textureWidth, sy + regionHeight * source.getHeight() / textureHeight, null);
            }
        } catch (java.io.IOException ignored) {
            // An unreadable texture draws nothing, as a missing one does.
        }
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        // The new scissor replaces the outer one rather than intersecting it, so a nested scissor
        // can draw past the outer area, while Minecraft intersects them.
        Shape rect = matrices.peek().createTransformedShape(new java.awt.Rectangle(x1, y1, x2 - x1, y2 - y1));
        scissors.push(rect);
    }

    public void method_44380() {
        scissors.pop();
    }

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        // A null string returns x here, while Minecraft returns 0.
        if (text == null) {
            return x;
        }
        drawnStrings.add(text);
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        if (shadow) {
            // The shadow is offset by half a GUI pixel, since 0.5 is scaled by 2, while Minecraft
            // offsets it by a whole pixel.
            prepare((argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2)).drawString(text, x + 0.5F, y + 7.5F);
        }
        prepare(argb).drawString(text, x, y + 7);
        return x + font.method_1727(text) + (shadow ? 1 : 0);
    }

    /** Draws the text part by part, each in its own style colour or the inherited one. */
    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        drawnStrings.add(text.getString());
        int before = drawnStrings.size();
        int end = drawParts(font, text, x, y, color, shadow);
        drawnStrings.subList(before, drawnStrings.size()).clear();
        return end;
    }

    private int drawParts(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        class_5251 own = text.method_10866().method_10973();
        int partColor = own == null ? color : (color & 0xFF000000) | own.method_27716();
        if (text instanceof class_5250 mutable && !mutable.content().isEmpty()) {
            x = method_51433(font, mutable.content(), x, y, partColor, shadow);
        }
        for (class_2561 sibling : text.method_10855()) {
            x = drawParts(font, sibling, x, y, partColor, shadow);
        }
        return x;
    }

    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        method_51433(font, text, centerX - font.method_1727(text) / 2, y, color, true);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_51439(font, text, centerX - font.method_27525(text) / 2, y, color, true);
    }

    public void method_51447(class_327 font, List<class_5481> lines, int x, int y) {
        int width = 0;
        for (class_5481 line : lines) {
            width = Math.max(width, font.method_1727(line.text()));
        }
        // One fill at a fixed offset, while Minecraft draws a framed box and moves it so it stays
        // on screen.
        method_25294(x + 8, y - 16, x + 14 + width, y - 12 + lines.size() * 10, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) {
            method_51433(font, lines.get(i).text(), x + 11, y - 14 + i * 10, lines.get(i).color(), true);
        }
    }

    /** Draws an item as a grey square with its name's first letter. */
    public void method_51427(class_1799 stack, int x, int y) {
        if (!stack.method_7960()) {
            method_25294(x + 1, y + 1, x + 15, y + 15, 0xFF8B8B8B);
            method_51433(class_310.method_1551().field_1772, stack.method_7964().getString().substring(0, 1), x + 5, y + 4, 0xFFFFFF, false);
        }
    }

    /** Draws the stack's count (or the given text) over the slot. */
    public void method_51432(class_327 font, class_1799 stack, int x, int y, String text) {
        // Only the count is drawn, while Minecraft also draws durability bars and cooldowns.
        if (!stack.method_7960() && (text != null || stack.method_7947() > 1)) {
            String label = text != null ? text : String.valueOf(stack.method_7947());
            method_51433(font, label, x + 17 - font.method_1727(label), y + 9, 0xFFFFFF, true);
        }
    }
}
