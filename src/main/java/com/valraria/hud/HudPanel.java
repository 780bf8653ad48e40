/*
 * Lays out HudEntry cells as a grid anchored at a fraction of the screen size and drawn under a
 * scale, with an optional background and an outlined preview box for the config screen. render
 * first checks whether anything may be drawn. It then builds a live Layout from visible entries
 * using measured widths and a preview Layout from all entries using minimum widths. After that it
 * pushes and scales the pose stack, draws the background, the preview bounds and the entry text,
 * and pops the stack. Rows are compacted per column, so gaps in row numbers take no space.
 */
package com.valraria.hud;

import com.valraria.SimpleConfigScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public class HudPanel {
    private static final int PREVIEW_BORDER_COLOR = 0xCCFFFFFF;
    private static final int PREVIEW_FILL_COLOR = 0x22101010;
    private static final int PREVIEW_LABEL_TEXT_COLOR = 0xFFF4E7A1;
    private static final int PREVIEW_LABEL_BACKGROUND_COLOR = 0xAA000000;

    private final List<HudEntry> entries = new ArrayList<>();
    /**
     * The anchors are fractions of the screen width and height and are read each frame; for
     * example, 0.5 and 0.5 put the panel's top-left corner at the screen centre.
     */
    private DoubleSupplier anchorXSupplier;
    private DoubleSupplier anchorYSupplier;
    private DoubleSupplier scaleSupplier;
    /**
     * Padding is added around the content only for the background and the preview box, and text is
     * shifted by it only when the background is drawn.
     */
    private int paddingX = 2;
    private int paddingY = 2;
    private int columnGap = 6;
    private int rowGap = 2;
    private BooleanSupplier backgroundVisibleSupplier = () -> false;
    private IntSupplier backgroundColorSupplier = () -> 0x66000000;
    private BooleanSupplier visibleSupplier = () -> true;
    private BooleanSupplier allowOpenScreenSupplier = () -> false;
    private BooleanSupplier previewVisibleSupplier = () -> false;
    private Supplier<String> previewLabelSupplier = () -> "";

    /**
     * Constant values are wrapped in suppliers so that render reads every setting the same way
     * each frame.
     */
    public HudPanel(float anchorX, float anchorY, float scale) {
        this(() -> anchorX, () -> anchorY, () -> scale);
    }

    public HudPanel(DoubleSupplier anchorXSupplier, DoubleSupplier anchorYSupplier, float scale) {
        this(anchorXSupplier, anchorYSupplier, () -> scale);
    }

    public HudPanel(DoubleSupplier anchorXSupplier, DoubleSupplier anchorYSupplier, DoubleSupplier scaleSupplier) {
        this.anchorXSupplier = anchorXSupplier;
        this.anchorYSupplier = anchorYSupplier;
        this.scaleSupplier = scaleSupplier;
    }

    public HudPanel setPadding(int paddingX, int paddingY) {
        this.paddingX = paddingX;
        this.paddingY = paddingY;
        return this;
    }

    public HudPanel setGap(int columnGap, int rowGap) {
        this.columnGap = columnGap;
        this.rowGap = rowGap;
        return this;
    }

    public HudPanel setBackground(boolean drawBackground, int backgroundColor) {
        return setBackground(() -> drawBackground, () -> backgroundColor);
    }

    public HudPanel setBackground(BooleanSupplier backgroundVisibleSupplier, IntSupplier backgroundColorSupplier) {
        this.backgroundVisibleSupplier = backgroundVisibleSupplier;
        this.backgroundColorSupplier = backgroundColorSupplier;
        return this;
    }

    public HudPanel setVisible(BooleanSupplier visibleSupplier) {
        this.visibleSupplier = visibleSupplier;
        return this;
    }

    public HudPanel setAllowOpenScreen(BooleanSupplier allowOpenScreenSupplier) {
        this.allowOpenScreenSupplier = allowOpenScreenSupplier;
        return this;
    }

    public HudPanel setPreview(BooleanSupplier previewVisibleSupplier, Supplier<String> previewLabelSupplier) {
        this.previewVisibleSupplier = previewVisibleSupplier;
        this.previewLabelSupplier = previewLabelSupplier;
        return this;
    }

    public HudPanel addEntry(HudEntry entry) {
        entries.add(entry);
        return this;
    }

    public void render(class_332 graphics, class_310 client) {
        // An open screen stops drawing unless it is a SimpleConfigScreen or
        // allowOpenScreenSupplier returns true; a null supplier counts as false here.
        if (client.field_1755 != null && !(client.field_1755 instanceof SimpleConfigScreen) && (allowOpenScreenSupplier == null || !allowOpenScreenSupplier.getAsBoolean())) {
            return;
        }

        if (client.field_1690.field_1842) {
            return;
        }

        boolean cleanHudPreview = SimpleConfigScreen.isCleanHudPreviewActive();
        boolean liveVisible = visibleSupplier == null || visibleSupplier.getAsBoolean();
        // Live text also needs client.field_1724 to be non-null, while the preview needs only the
        // clean HUD preview mode and this panel's preview flag.
        boolean canRenderLiveContent = liveVisible && client.field_1724 != null;
        boolean canRenderPreview = cleanHudPreview && previewVisibleSupplier != null && previewVisibleSupplier.getAsBoolean();

        if (!canRenderLiveContent && !canRenderPreview) {
            return;
        }

        // Scale is clamped to at least 0.05 because the positions below are divided by it; a null
        // supplier means 1.0.
        float scale = Math.max(0.05F, (float) (scaleSupplier == null ? 1.0D : scaleSupplier.getAsDouble()));
        List<HudEntry> visibleEntries = getVisibleEntries();
        // The live layout covers only visible entries with their current widths, while the preview
        // layout covers every entry at minWidth, so the box keeps a steady size as text changes or
        // entries hide.
        Layout liveLayout = canRenderLiveContent && !visibleEntries.isEmpty() ? measureLayout(visibleEntries, client, true) : null;
        Layout previewLayout = canRenderPreview ? measureLayout(entries, client, false) : null;
        if (liveLayout == null && previewLayout == null) {
            return;
        }

        // This push pairs with the pop at the end of the method, and every early return happens
        // before it.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_22905(scale, scale, 1.0F);
        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();
        float anchorX = (float) anchorXSupplier.getAsDouble();
        float anchorY = (float) anchorYSupplier.getAsDouble();
        // The anchor becomes screen pixels and is then divided by scale because the pose is
        // scaled: with width 400, anchorX 0.5 and scale 2, anchorPixelX is 200 and scaledX is 100,
        // which draws at 200 on screen.
        int anchorPixelX = Math.round(screenWidth * anchorX);
        int anchorPixelY = Math.round(screenHeight * anchorY);
        int scaledX = (int) (anchorPixelX / scale);
        int scaledY = (int) (anchorPixelY / scale);

        boolean drawBackground = backgroundVisibleSupplier != null && backgroundVisibleSupplier.getAsBoolean();
        // The background covers the live content plus padding on both sides; it is not drawn when
        // only the preview is shown.
        if (liveLayout != null && drawBackground) {
            graphics.method_25294(scaledX, scaledY, scaledX + liveLayout.contentWidth + paddingX * 2, scaledY + liveLayout.contentHeight + paddingY * 2, backgroundColorSupplier.getAsInt());
        }

        if (previewLayout != null) {
            renderPreviewBounds(graphics, client, scaledX, scaledY, previewLayout);
        }

        if (liveLayout != null) {
            int contentX = scaledX + (drawBackground ? paddingX : 0);
            int contentY = scaledY + (drawBackground ? paddingY : 0);

            for (HudEntry entry : visibleEntries) {
                // The lookups always succeed because liveLayout was measured from this same
                // visibleEntries list, with x keyed by column and y keyed by entry.
                int drawX = contentX + liveLayout.xOffsets.get(entry.getColumn());
                int drawY = contentY + liveLayout.yOffsets.get(entry);
                graphics.method_51439(client.field_1772, entry.getComponent(), drawX, drawY, entry.getColor(), true);
            }
        }

        graphics.method_51448().method_22909();
    }

    private List<HudEntry> getVisibleEntries() {
        List<HudEntry> visibleEntries = new ArrayList<>();
        for (HudEntry entry : entries) {
            if (entry.isVisible()) {
                visibleEntries.add(entry);
            }
        }
        return visibleEntries;
    }

    /**
     * Returns null for a null or empty list, which render treats as nothing to draw; useLiveText
     * picks measured widths over minWidth.
     */
    private Layout measureLayout(List<HudEntry> measuredEntries, class_310 client, boolean useLiveText) {
        if (measuredEntries == null || measuredEntries.isEmpty()) {
            return null;
        }

        Map<Integer, Integer> columnWidths = new HashMap<>();
        Map<Integer, Integer> compactRowHeights = new HashMap<>();
        Map<HudEntry, Integer> compactRows = new HashMap<>();
        int maxColumn = 0;
        int maxCompactRow = 0;

        Map<Integer, List<HudEntry>> entriesByColumn = new HashMap<>();
        for (HudEntry entry : measuredEntries) {
            entriesByColumn.computeIfAbsent(entry.getColumn(), ignored -> new ArrayList<>()).add(entry);
        }

        for (Map.Entry<Integer, List<HudEntry>> columnEntries : entriesByColumn.entrySet()) {
            int col = columnEntries.getKey();
            List<HudEntry> entries = columnEntries.getValue();
            // Sorting by declared row and then using the list index as the compact row closes
            // gaps. Column 0 with rows 0 and 5 gets compact rows 0 and 1, and a lone row 3 in
            // column 1 becomes compact row 0, sharing a line with column 0's first entry.
            // List.sort is stable, so equal rows keep insertion order.
            entries.sort((left, right) -> Integer.compare(left.getRow(), right.getRow()));

            for (int compactRow = 0; compactRow < entries.size(); compactRow++) {
                HudEntry entry = entries.get(compactRow);
                int width = useLiveText ? entry.getMeasuredWidth(client) : entry.getPreviewWidth();
                int height = entry.getMeasuredHeight(client);
                compactRows.put(entry, compactRow);
                // A column's width is its widest entry, while a compact row's height is the
                // tallest entry at that index across all columns.
                columnWidths.put(col, Math.max(columnWidths.getOrDefault(col, 0), width));
                compactRowHeights.put(compactRow, Math.max(compactRowHeights.getOrDefault(compactRow, 0), height));
                if (compactRow > maxCompactRow) {
                    maxCompactRow = compactRow;
                }
            }

            if (col > maxColumn) {
                maxColumn = col;
            }
        }

        Map<Integer, Integer> xOffsets = new HashMap<>();
        Map<HudEntry, Integer> yOffsets = new HashMap<>();

        int runningX = 0;
        // Columns are placed in ascending order with columnGap after every column but the last,
        // and unused column numbers take no space. Widths of 40 in column 0 and 30 in column 2
        // with a gap of 6 give offsets 0 and 46 and a width of 76.
        TreeSet<Integer> visibleColumns = new TreeSet<>(columnWidths.keySet());
        Integer lastColumn = visibleColumns.isEmpty() ? null : visibleColumns.last();
        for (int col : visibleColumns) {
            xOffsets.put(col, runningX);
            runningX += columnWidths.getOrDefault(col, 0);
            if (lastColumn != null && col != lastColumn) {
                runningX += columnGap;
            }
        }

        Map<Integer, Integer> compactRowOffsets = new HashMap<>();
        int runningY = 0;
        // Rows stack in ascending order with rowGap after every row but the last; two rows of
        // height 9 with a gap of 2 get offsets 0 and 11 and a height of 20.
        for (int row : new TreeSet<>(compactRowHeights.keySet())) {
            compactRowOffsets.put(row, runningY);
            // falls back to the font line height
            runningY += compactRowHeights.getOrDefault(row, 9);
            if (row < maxCompactRow) {
                runningY += rowGap;
            }
        }

        for (HudEntry entry : measuredEntries) {
            int compactRow = compactRows.getOrDefault(entry, entry.getRow());
            yOffsets.put(entry, compactRowOffsets.getOrDefault(compactRow, 0));
        }

        // The final running totals become the content size, which excludes padding.
        return new Layout(xOffsets, yOffsets, runningX, runningY);
    }

    private void renderPreviewBounds(class_332 graphics, class_310 client, int x, int y, Layout previewLayout) {
        // The box is the content plus padding on both sides, and it is skipped if either size is
        // zero or negative.
        int previewWidth = previewLayout.contentWidth + paddingX * 2;
        int previewHeight = previewLayout.contentHeight + paddingY * 2;
        if (previewWidth <= 0 || previewHeight <= 0) {
            return;
        }

        graphics.method_25294(x, y, x + previewWidth, y + previewHeight, PREVIEW_FILL_COLOR);
        // The one-pixel border lies on the inside edges of the filled box, so the last row and
        // column are at previewWidth - 1 and previewHeight - 1.
        graphics.method_25292(x, x + previewWidth - 1, y, PREVIEW_BORDER_COLOR);
        graphics.method_25292(x, x + previewWidth - 1, y + previewHeight - 1, PREVIEW_BORDER_COLOR);
        graphics.method_25301(x, y, y + previewHeight - 1, PREVIEW_BORDER_COLOR);
        graphics.method_25301(x + previewWidth - 1, y, y + previewHeight - 1, PREVIEW_BORDER_COLOR);

        String label = previewLabelSupplier == null ? "" : previewLabelSupplier.get();
        if (label == null || label.isEmpty()) {
            return;
        }

        int labelWidth = client.field_1772.method_1727(label);
        // The label sits 3 pixels in from the left and one line plus 3 pixels above the box. It is
        // clamped to 0 so it stays on screen near the top, where it then overlaps the box.
        int labelX = x + 3;
        // 9 is the font line height
        int labelY = Math.max(0, y - 9 - 3);
        // The label background extends 2 pixels past the text on the left and right and 1 pixel
        // above and below it.
        graphics.method_25294(labelX - 2, labelY - 1, labelX + labelWidth + 2, labelY + 9 + 1, PREVIEW_LABEL_BACKGROUND_COLOR);
        graphics.method_51439(client.field_1772, class_2561.method_43470(label), labelX, labelY, PREVIEW_LABEL_TEXT_COLOR, false);
    }

    /**
     * Holds x offsets per column, y offsets per entry and the content size without padding; render
     * builds a new one on every call.
     */
    @Environment(EnvType.CLIENT)
    private record Layout(Map<Integer, Integer> xOffsets, Map<HudEntry, Integer> yOffsets, int contentWidth, int contentHeight) {
    }
}
