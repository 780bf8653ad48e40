/*
 * Draws a centered, fixed-width stats panel with a title header, a scrollable list of section
 * headers and label/value rows, a scrollbar, and a footer of four buttons that open other screens
 * or return to the parent. The layout is computed in method_25426, which also pulls a fresh
 * snapshot and turns it into display lines. Rendering fills the panel, draws the visible lines and
 * then the scrollbar. The scrollbar pass records the track and thumb bounds, which the click, drag
 * and release handlers read on later mouse events.
 */
package com.valraria.stats;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class ValraRiaStatsScreen extends class_437 {
    private static final int PANEL_WIDTH = 380;
    private static final int HEADER_HEIGHT = 34;
    private static final int FOOTER_HEIGHT = 34;
    private static final int CONTENT_PADDING = 10;
    private static final int LINE_HEIGHT = 12;
    private static final int ROW_GAP = 6;
    private static final int SECTION_GAP = 10;
    private static final int SCROLL_STEP = 20;

    /**
     * Screen that the close override switches back to; each footer screen receives this screen as
     * its own parent.
     */
    private final class_437 parent;
    /**
     * Flattened section headers and rows in draw order; cleared and refilled on every layout pass,
     * so it mirrors the latest snapshot.
     */
    private final List<DisplayLine> displayLines = new ArrayList<>();

    private int panelLeft;
    private int panelTop;
    private int panelRight;
    private int panelBottom;
    private int contentTop;
    private int contentBottom;
    /**
     * Pixels the content is shifted up; every writer keeps it within 0..maxScroll.
     */
    private int scrollOffset;
    /**
     * Content height minus viewport height, floored at 0; 0 means everything fits, so the wheel
     * and scrollbar input are ignored.
     */
    private int maxScroll;
    /**
     * The scrollbar geometry below is written while drawing, so hit tests and drags use positions
     * from the last rendered frame; before the first frame they are all 0.
     */
    private int scrollbarX;
    private int scrollbarTop;
    private int scrollbarBottom;
    private int scrollbarThumbTop;
    private int scrollbarThumbBottom;
    private boolean draggingScrollbar;
    /**
     * Distance from the thumb top to the cursor when the drag began, subtracted during drags so
     * the thumb does not jump to the cursor.
     */
    private int scrollbarDragOffset;

    public ValraRiaStatsScreen(class_437 parent) {
        super(class_2561.method_43470("ValraRia Stats"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Centers the 380 px panel horizontally, e.g. width 480 gives left 50 and right 430; the
        // panel spans the height less 24 px at top and bottom, with 34 px header and footer bands
        // cut from it.
        this.panelLeft = (this.field_22789 - PANEL_WIDTH) / 2;
        this.panelRight = this.panelLeft + PANEL_WIDTH;
        this.panelTop = 24;
        this.panelBottom = this.field_22790 - 24;
        this.contentTop = this.panelTop + HEADER_HEIGHT;
        this.contentBottom = this.panelBottom - FOOTER_HEIGHT;

        // The lines must be rebuilt before the max scroll is computed, because that sum walks
        // them; the clamp then keeps a previous offset when this runs again, but pulls it in if
        // the content or window shrank.
        rebuildDisplayLines();
        recalculateMaxScroll();
        this.scrollOffset = Math.min(this.scrollOffset, this.maxScroll);

        // Four 84 px buttons sit 25 px above the panel bottom at offsets 10, 102, 194 and 286,
        // leaving 8 px gaps and a 10 px right margin (286 + 84 = 370 of 380).
        method_37063(class_4185.method_46430(class_2561.method_43470("Balance"), button -> {
            if (this.field_22787 != null) {
                this.field_22787.method_1507(new BalanceHistoryScreen(this));
            }
        }).method_46434(this.panelLeft + 10, this.panelBottom - 25, 84, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Pay Log"), button -> {
            if (this.field_22787 != null) {
                this.field_22787.method_1507(new PayLogScreen(this));
            }
        }).method_46434(this.panelLeft + 102, this.panelBottom - 25, 84, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("ChestShops"), button -> {
            if (this.field_22787 != null) {
                this.field_22787.method_1507(new ChestShopBreakdownScreen(this));
            }
        }).method_46434(this.panelLeft + 194, this.panelBottom - 25, 84, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), button -> method_25419())
                .method_46434(this.panelLeft + 286, this.panelBottom - 25, 84, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Background first, then panel and stats, then the superclass pass, so the buttons draw on
        // top of the panel.
        method_25420(guiGraphics, mouseX, mouseY, partialTick);
        drawPanel(guiGraphics);
        drawStats(guiGraphics);
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // With nothing to scroll, the wheel event is left to default handling.
        if (this.maxScroll <= 0) {
            return super.method_25401(mouseX, mouseY, scrollX, scrollY);
        }
        // One wheel notch moves 20 px, and a positive scrollY lowers the offset toward the top,
        // e.g. offset 100 with scrollY 1.0 gives 80.
        this.scrollOffset = clamp(this.scrollOffset - (int) Math.round(scrollY * SCROLL_STEP), 0, this.maxScroll);
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only a left click inside the widened scrollbar hit area, with scrollable content, starts
        // a drag; anything else falls through.
        if (button == 0 && isMouseOverScrollbar(mouseX, mouseY) && this.maxScroll > 0) {
            if (mouseY >= this.scrollbarThumbTop && mouseY <= this.scrollbarThumbBottom) {
                this.draggingScrollbar = true;
                // Grabbing the thumb itself keeps the grab point, so the thumb follows the cursor
                // without snapping.
                this.scrollbarDragOffset = (int) mouseY - this.scrollbarThumbTop;
            } else {
                this.draggingScrollbar = true;
                // A click elsewhere on the track treats the cursor as the thumb middle (a 42 px
                // thumb gives offset 21) and jumps there at once.
                this.scrollbarDragOffset = Math.max(1, (this.scrollbarThumbBottom - this.scrollbarThumbTop) / 2);
                updateScrollFromMouse((int) mouseY);
            }
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only a drag that began in the click handler moves the view; the release handler below
        // ends it.
        if (button == 0 && this.draggingScrollbar) {
            updateScrollFromMouse((int) mouseY);
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0 && this.draggingScrollbar) {
            this.draggingScrollbar = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public void method_25419() {
        // Returns to the screen passed to the constructor.
        this.field_22787.method_1507(this.parent);
    }

    private void rebuildDisplayLines() {
        this.displayLines.clear();
        // A fresh snapshot is read on each call, and each section becomes one header line followed
        // by one row per stat line.
        var snapshot = ValraRiaStatsSnapshot.fromTracker();
        for (ValraRiaStatsSnapshot.Section section : snapshot.sections()) {
            this.displayLines.add(DisplayLine.header(section.title()));
            for (ValraRiaStatsSnapshot.StatLine line : section.lines()) {
                this.displayLines.add(DisplayLine.row(line.label(), line.value()));
            }
        }
    }

    /**
     * Example with screen height 300: the content area spans 58..242, so the viewport is 242 - 58
     * - 10 = 174; 4 headers at 22 px and 29 rows at 18 px, plus 20 px of padding, give 630, so
     * maxScroll is 456.
     */
    private void recalculateMaxScroll() {
        int contentHeight = Math.max(0, computeContentHeight());
        int viewportHeight = Math.max(0, this.contentBottom - this.contentTop - CONTENT_PADDING);
        this.maxScroll = Math.max(0, contentHeight - viewportHeight);
    }

    private int computeContentHeight() {
        // Padding is counted once above and once below the lines.
        int total = CONTENT_PADDING;
        for (DisplayLine line : this.displayLines) {
            total += line.height();
        }
        return total + CONTENT_PADDING;
    }

    private void drawPanel(class_332 guiGraphics) {
        // Body, header band and footer band fills, then a border around the whole panel, then the
        // title centered on the screen 11 px below the panel top.
        guiGraphics.method_25294(this.panelLeft, this.panelTop, this.panelRight, this.panelBottom, 0xC0101018);
        guiGraphics.method_25294(this.panelLeft, this.panelTop, this.panelRight, this.panelTop + HEADER_HEIGHT, 0xD0182230);
        guiGraphics.method_25294(this.panelLeft, this.panelBottom - FOOTER_HEIGHT, this.panelRight, this.panelBottom, 0xC014141A);
        guiGraphics.method_49601(this.panelLeft, this.panelTop, PANEL_WIDTH, this.panelBottom - this.panelTop, 0xFF6C7A89);
        guiGraphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, this.panelTop + 11, 0xE8F3FF);
    }

    private void drawStats(class_332 guiGraphics) {
        int viewportLeft = this.panelLeft + CONTENT_PADDING;
        int viewportRight = this.panelRight - CONTENT_PADDING;
        int viewportTop = this.contentTop + CONTENT_PADDING;
        int viewportBottom = this.contentBottom - CONTENT_PADDING;

        // The viewport is inset 10 px on every side from the content area; its bounds go to
        // method_44379 before the lines, and method_44380 is called after them.
        guiGraphics.method_44379(viewportLeft, viewportTop, viewportRight, viewportBottom);
        // Lines start above the viewport by the scroll offset; only lines overlapping the viewport
        // are drawn, but y advances for every line so later positions stay right.
        int y = viewportTop - this.scrollOffset;
        for (DisplayLine line : this.displayLines) {
            if (y + line.height() >= viewportTop && y <= viewportBottom) {
                line.render(guiGraphics, this.field_22793, viewportLeft, viewportRight, y);
            }
            y += line.height();
        }
        guiGraphics.method_44380();
        // The scrollbar sits 2 px right of the viewport and spans its full height.
        drawScrollbar(guiGraphics, viewportRight + 2, viewportTop, viewportBottom);
    }

    private void drawScrollbar(class_332 guiGraphics, int x, int top, int bottom) {
        this.scrollbarX = x;
        this.scrollbarTop = top;
        this.scrollbarBottom = bottom;

        int viewportHeight = Math.max(1, bottom - top);
        // Content height is floored at the viewport height, so the thumb ratio never exceeds one.
        int contentHeight = Math.max(viewportHeight, computeContentHeight());

        // Track; when there is nothing to scroll, the thumb fills the whole track
        guiGraphics.method_25294(x, top, x + 4, bottom, 0x55242E38);

        if (this.maxScroll <= 0) {
            this.scrollbarThumbTop = top;
            this.scrollbarThumbBottom = bottom;
            guiGraphics.method_25294(x, top, x + 4, bottom, 0xAA5B6773);
            return;
        }

        // The thumb scales with the visible fraction but is at least 24 px, e.g. viewport 164 and
        // content 630 give 164*164/630 = 42, travel 122, and at offset 228 of 456 the thumb sits
        // 61 px down.
        int thumbHeight = Math.max(24, (viewportHeight * viewportHeight) / contentHeight);
        int thumbTravel = Math.max(1, viewportHeight - thumbHeight);
        int thumbOffset = (thumbTravel * this.scrollOffset) / this.maxScroll;

        this.scrollbarThumbTop = top + thumbOffset;
        this.scrollbarThumbBottom = this.scrollbarThumbTop + thumbHeight;

        // The thumb is 6 px wide, 1 px past each side of the track, and brighter while dragged.
        guiGraphics.method_25294(x - 1, this.scrollbarThumbTop, x + 5, this.scrollbarThumbBottom,
                this.draggingScrollbar ? 0xFFE8F7FF : 0xFF9CB5C7);
    }

    private boolean isMouseOverScrollbar(double mouseX, double mouseY) {
        // The hit area runs from 2 px left of the track x to 7 px right of it, wider than the 4 px
        // track, and covers the full track height.
        return mouseX >= this.scrollbarX - 2 && mouseX <= this.scrollbarX + 7 &&
                mouseY >= this.scrollbarTop && mouseY <= this.scrollbarBottom;
    }

    private void updateScrollFromMouse(int mouseY) {
        // Inverse of the thumb placement in drawScrollbar: with a 42 px thumb on a 164 px track,
        // travel is 122, and a thumb top 61 px down maps to 61*456/122 = 228.
        int thumbHeight = Math.max(1, this.scrollbarThumbBottom - this.scrollbarThumbTop);
        int thumbTravel = Math.max(1, this.scrollbarBottom - this.scrollbarTop - thumbHeight);
        // Cursor minus the grab offset is clamped so the thumb stays inside the track.
        int thumbTop = clamp(mouseY - this.scrollbarDragOffset, this.scrollbarTop, this.scrollbarBottom - thumbHeight);
        this.scrollOffset = clamp((thumbTop - this.scrollbarTop) * this.maxScroll / thumbTravel, 0, this.maxScroll);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Environment(EnvType.CLIENT)
    private enum LineKind {
        HEADER,
        ROW
    }

    /**
     * One drawable line: headers are 22 px tall with an empty value, and rows are 18 px with a
     * label and a value; the height drives both culling and the content-height sum.
     */
    @Environment(EnvType.CLIENT)
    private record DisplayLine(LineKind kind, class_2561 label, class_2561 value, int height) {
        static DisplayLine header(String title) {
            return new DisplayLine(LineKind.HEADER, class_2561.method_43470(title).method_27692(class_124.field_1075), class_2561.method_43473(), 22);
        }

        static DisplayLine row(String label, String value) {
            return new DisplayLine(LineKind.ROW, class_2561.method_43470(label).method_27692(class_124.field_1068),
                    class_2561.method_43470(value).method_27692(class_124.field_1054), 18);
        }

        void render(class_332 guiGraphics, class_327 font, int left, int right, int y) {
            // Headers draw only the label; rows right-align the value 8 px in from the right edge
            // by measuring its width.
            if (this.kind == LineKind.HEADER) {
                guiGraphics.method_51439(font, this.label, left, y, 0x72D8FF, false);
                return;
            }

            guiGraphics.method_51439(font, this.label, left, y, 0xF2F6FA, false);
            int valueWidth = font.method_27525(this.value);
            guiGraphics.method_51439(font, this.value, right - valueWidth - 8, y, 0xFFE28A, false);
        }
    }
}
