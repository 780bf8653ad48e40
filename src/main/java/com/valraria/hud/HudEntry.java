/*
 * Describes one cell of a HUD grid: a column and row position, a text or class_2561 source read on
 * every call, an optional color and visibility check, and a minimum width. Width is the font
 * measurement of getComponent raised to minWidth, while height is a fixed line height.
 */
package com.valraria.hud;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class HudEntry {
    private final int column;
    private final int row;
    /**
     * The constructor sets exactly one of textSupplier and componentSupplier, and getText and
     * getComponent branch on componentSupplier.
     */
    private final Supplier<String> textSupplier;
    private final Supplier<class_2561> componentSupplier;
    private final IntSupplier colorSupplier;
    private final BooleanSupplier visibleSupplier;
    private final int minWidth;

    public HudEntry(int column, int row, Supplier<String> textSupplier, IntSupplier colorSupplier, BooleanSupplier visibleSupplier, int minWidth) {
        this.column = column;
        this.row = row;
        this.textSupplier = textSupplier;
        this.componentSupplier = null;
        this.colorSupplier = colorSupplier;
        this.visibleSupplier = visibleSupplier;
        this.minWidth = minWidth;
    }

    /**
     * Component entries get no color supplier, so getColor returns 0xFFFFFF for them.
     */
    public HudEntry(int column, int row, Supplier<class_2561> componentSupplier, BooleanSupplier visibleSupplier, int minWidth) {
        this.column = column;
        this.row = row;
        this.textSupplier = null;
        this.componentSupplier = componentSupplier;
        this.colorSupplier = null;
        this.visibleSupplier = visibleSupplier;
        this.minWidth = minWidth;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /**
     * In component mode the text comes from getComponent, and in text mode getComponent wraps
     * getText, so the two never call each other in a loop. A null from a text supplier becomes an
     * empty string.
     */
    public String getText() {
        if (componentSupplier != null) {
            class_2561 component = getComponent();
            return component == null ? "" : component.getString();
        }
        String text = textSupplier.get();
        return text == null ? "" : text;
    }

    public class_2561 getComponent() {
        if (componentSupplier != null) {
            class_2561 component = componentSupplier.get();
            return component == null ? class_2561.method_43473() : component;
        }
        return class_2561.method_43470(getText());
    }

    public int getColor() {
        if (colorSupplier == null) {
            return 0xFFFFFF;
        }
        return colorSupplier.getAsInt();
    }

    public boolean isVisible() {
        return visibleSupplier == null || visibleSupplier.getAsBoolean();
    }

    /**
     * For example, a component 30 wide with minWidth 40 measures 40.
     */
    public int getMeasuredWidth(class_310 client) {
        int textWidth = client.field_1772.method_27525(getComponent());
        return Math.max(textWidth, minWidth);
    }

    /**
     * Uses minWidth alone, so the preview box does not depend on the current text.
     */
    public int getPreviewWidth() {
        return minWidth;
    }

    public int getMeasuredHeight(class_310 client) {
        // font line height
        return 9;
    }
}
