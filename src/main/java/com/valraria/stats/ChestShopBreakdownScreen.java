/*
 * Client screen that shows the tracker's ChestShop totals for one transaction type and one
 * breakdown view as a ranked, scrollable list. method_25426 lays out a centred 430-pixel panel
 * from the window size and adds buttons that cycle the type and the view, and each cycle resets
 * the scroll. Every draw call rebuilds a snapshot from ChestShopBreakdownTracker.INSTANCE,
 * recomputes maxScroll, then paints the panel, the total, the visible rows and a scrollbar. The
 * scrollbar draw stores the track and thumb positions in fields that the press, drag and release
 * handlers read to map cursor height back onto scrollOffset, so those handlers act on the layout
 * of the last drawn frame.
 */
package com.valraria.stats;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class ChestShopBreakdownScreen extends class_437 {
    private static final int PANEL_WIDTH = 430;
    private static final int HEADER_HEIGHT = 54;
    private static final int FOOTER_HEIGHT = 34;
    private static final int CONTENT_PADDING = 10;
    /**
     * Each list row takes ROW_HEIGHT plus ROW_GAP, 20 pixels, both in the scroll-height math and
     * in the row loop.
     */
    private static final int ROW_HEIGHT = 14;
    private static final int ROW_GAP = 6;
    /**
     * Pixels moved per unit of scroll input, so an input of 1.0 moves the list 20 pixels.
     */
    private static final int SCROLL_STEP = 20;

    private final class_437 parent;

    /**
     * Instance fields with initializers, so each new screen starts on bought-from-other-shops by
     * product.
     */
    private ChestShopBreakdownTracker.TransactionType selectedType = ChestShopBreakdownTracker.TransactionType.BUY_FROM_OTHER_SHOPS;
    private ChestShopBreakdownTracker.BreakdownDimension selectedDimension = ChestShopBreakdownTracker.BreakdownDimension.PRODUCT;

    /**
     * Panel and content bounds are computed in method_25426 from field_22789 and field_22790, and
     * the content area sits HEADER_HEIGHT and FOOTER_HEIGHT inside the panel.
     */
    private int panelLeft;
    private int panelTop;
    private int panelRight;
    private int panelBottom;
    private int contentTop;
    private int contentBottom;
    /**
     * Number of pixels the list is moved up; every writer keeps it within 0 to maxScroll.
     */
    private int scrollOffset;
    private int maxScroll;

    private class_4185 typeButton;
    private class_4185 dimensionButton;

    /**
     * Filled in by drawScrollbar on each frame and read by the mouse handlers; scrollbarDragOffset
     * is the distance from the thumb top to the grab point, so the thumb does not jump when a drag
     * starts.
     */
    private int scrollbarX;
    private int scrollbarTop;
    private int scrollbarBottom;
    private int scrollbarThumbTop;
    private int scrollbarThumbBottom;
    private boolean draggingScrollbar;
    private int scrollbarDragOffset;

    public ChestShopBreakdownScreen(class_437 parent) {
        super(class_2561.method_43470("ChestShop Breakdown"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Example: a 640 by 300 window gives panelLeft 105, panelRight 535, panelBottom 276,
        // contentTop 78 and contentBottom 242.
        this.panelLeft = (this.field_22789 - PANEL_WIDTH) / 2;
        this.panelRight = this.panelLeft + PANEL_WIDTH;
        this.panelTop = 24;
        this.panelBottom = this.field_22790 - 24;
        this.contentTop = this.panelTop + HEADER_HEIGHT;
        this.contentBottom = this.panelBottom - FOOTER_HEIGHT;

        // scrollOffset is reset before recalculateMaxScroll, so the new list starts at its top and
        // the clamp runs against the new list's height.
        this.typeButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("Type: " + this.selectedType.label()), button -> {
            this.selectedType = this.selectedType.next();
            this.scrollOffset = 0;
            this.refreshButtonLabels();
            this.recalculateMaxScroll();
        }).method_46434(this.panelLeft + CONTENT_PADDING, this.panelTop + 18, 170, 20).method_46431());

        this.dimensionButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("View: " + this.selectedDimension.label()), button -> {
            this.selectedDimension = this.selectedDimension.next();
            this.scrollOffset = 0;
            this.refreshButtonLabels();
            this.recalculateMaxScroll();
        }).method_46434(this.panelLeft + CONTENT_PADDING + 180, this.panelTop + 18, 110, 20).method_46431());

        // Back goes through method_25419 and returns to parent, while Done passes null to
        // method_1507 instead.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Back"), button -> this.method_25419())
                .method_46434(this.panelLeft + CONTENT_PADDING, this.panelBottom - 25, 80, 20)
                .method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Done"), button -> {
            if (this.field_22787 != null) {
                this.field_22787.method_1507(null);
            }
        }).method_46434(this.panelRight - CONTENT_PADDING - 80, this.panelBottom - 25, 80, 20).method_46431());

        // Computed here as well, so a scroll or click that comes before the first draw sees a
        // maxScroll that fits the list.
        this.recalculateMaxScroll();
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(guiGraphics, mouseX, mouseY, partialTick);
        // Recomputed each frame because every snapshot is read fresh from the tracker, whose
        // totals may have grown since the last frame; the clamp inside also keeps scrollOffset in
        // range.
        this.recalculateMaxScroll();
        this.drawPanel(guiGraphics);
        this.drawContent(guiGraphics);
        // The superclass pass runs last, after the panel and the list have been drawn.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // When everything fits, the input is passed on to the superclass instead of being
        // consumed.
        if (this.maxScroll <= 0) {
            return super.method_25401(mouseX, mouseY, scrollX, scrollY);
        }

        // Positive scrollY moves toward the top: an offset of 60 with scrollY 1.0 becomes 40, and
        // with maxScroll 80 an input of -2.0 from 60 gives 100, which is clamped to 80.
        this.scrollOffset = clamp(this.scrollOffset - (int) Math.round(scrollY * SCROLL_STEP), 0, this.maxScroll);
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // A drag starts only for button 0 inside the widened hit area, and only when there is
        // something to scroll.
        if (button == 0 && this.isMouseOverScrollbar(mouseX, mouseY) && this.maxScroll > 0) {
            if (mouseY >= this.scrollbarThumbTop && mouseY <= this.scrollbarThumbBottom) {
                this.draggingScrollbar = true;
                this.scrollbarDragOffset = (int) mouseY - this.scrollbarThumbTop;
            } else {
                this.draggingScrollbar = true;
                // A press on the track away from the thumb grabs the thumb at its middle and jumps
                // there at once: an 88-pixel thumb gives an offset of 44, so the thumb centres on
                // the cursor.
                this.scrollbarDragOffset = Math.max(1, (this.scrollbarThumbBottom - this.scrollbarThumbTop) / 2);
                this.updateScrollFromMouse((int) mouseY);
            }
            return true;
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags move the list only while draggingScrollbar is set by a press on the scrollbar;
        // release clears it again.
        if (button == 0 && this.draggingScrollbar) {
            this.updateScrollFromMouse((int) mouseY);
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
        if (this.field_22787 != null) {
            // Returns to the screen given to the constructor, and does nothing when field_22787 is
            // null.
            this.field_22787.method_1507(this.parent);
        }
    }

    private void refreshButtonLabels() {
        // The null checks cover calls made before method_25426 has created the buttons.
        if (this.typeButton != null) {
            this.typeButton.method_25355(class_2561.method_43470("Type: " + this.selectedType.label()));
        }
        if (this.dimensionButton != null) {
            this.dimensionButton.method_25355(class_2561.method_43470("View: " + this.selectedDimension.label()));
        }
    }

    private void recalculateMaxScroll() {
        ChestShopBreakdownSnapshot snapshot = this.getSnapshot();
        // An empty list still counts as one row, matching the single placeholder line drawn for
        // it.
        int rowCount = Math.max(1, snapshot.entries().size());
        // Worked example: 10 entries give 24 + 10 * 20 + 10 = 234, and with contentTop 78 and
        // contentBottom 242 the viewport is 154, so maxScroll is 80.
        int contentHeight = 24 + rowCount * (ROW_HEIGHT + ROW_GAP) + CONTENT_PADDING;
        // Floored at 0 so a very short window cannot make the viewport negative.
        int viewportHeight = Math.max(0, this.contentBottom - this.contentTop - CONTENT_PADDING);
        this.maxScroll = Math.max(0, contentHeight - viewportHeight);
        this.scrollOffset = Math.min(this.scrollOffset, this.maxScroll);
    }

    private ChestShopBreakdownSnapshot getSnapshot() {
        // Builds a fresh snapshot on each call, and one frame calls this three times: through
        // recalculateMaxScroll, drawContent and drawScrollbar.
        return ChestShopBreakdownTracker.INSTANCE.createSnapshot(this.selectedType, this.selectedDimension);
    }

    private void drawPanel(class_332 guiGraphics) {
        guiGraphics.method_25294(this.panelLeft, this.panelTop, this.panelRight, this.panelBottom, 0xC0101018);
        guiGraphics.method_25294(this.panelLeft, this.panelTop, this.panelRight, this.panelTop + HEADER_HEIGHT, 0xD0182230);
        guiGraphics.method_25294(this.panelLeft, this.panelBottom - FOOTER_HEIGHT, this.panelRight, this.panelBottom, 0xC014141A);
        guiGraphics.method_49601(this.panelLeft, this.panelTop, PANEL_WIDTH, this.panelBottom - this.panelTop, 0xFF6C7A89);
        guiGraphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, this.panelTop + 6, 0xE8F3FF);
    }

    private void drawContent(class_332 guiGraphics) {
        ChestShopBreakdownSnapshot snapshot = this.getSnapshot();
        // The drawing viewport is inset by CONTENT_PADDING on all four sides, making it 144 pixels
        // tall in the example window.
        int viewportLeft = this.panelLeft + CONTENT_PADDING;
        int viewportRight = this.panelRight - CONTENT_PADDING;
        int viewportTop = this.contentTop + CONTENT_PADDING;
        int viewportBottom = this.contentBottom - CONTENT_PADDING;

        // The total sits in the header strip 12 pixels above contentTop, and its value starts at
        // the measured width of the label so the two read as one line.
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470("Total " + this.selectedType.label() + ": ").method_27692(class_124.field_1068), viewportLeft, this.contentTop - 12, 0xF2F6FA, false);
        int totalX = viewportLeft + this.field_22793.method_1727("Total " + this.selectedType.label() + ": ");
        guiGraphics.method_51433(this.field_22793, ValraRiaStatsScreenSupport.currency(snapshot.total()), totalX, this.contentTop - 12, 0xFFE28A, false);

        // Rows are bounded to the viewport rectangle between this call and the no-argument call
        // that follows it on both the empty path and the filled path.
        guiGraphics.method_44379(viewportLeft, viewportTop, viewportRight, viewportBottom);

        if (snapshot.entries().isEmpty()) {
            guiGraphics.method_25300(this.field_22793, "No tracked transactions yet.", (viewportLeft + viewportRight) / 2, viewportTop + 8, 0xAAB7C4);
            guiGraphics.method_44380();
            this.drawScrollbar(guiGraphics, viewportRight + 2, viewportTop, viewportBottom);
            return;
        }

        // Worked example: with scrollOffset 40 and viewportTop 88, rows start at y 48, 68 and 88,
        // and only the third overlaps the viewport; index still counts every row, so that row is
        // labelled 3, its rank in the full sorted list.
        int y = viewportTop - this.scrollOffset;
        int index = 1;
        for (ChestShopBreakdownSnapshot.Entry entry : snapshot.entries()) {
            if (y + ROW_HEIGHT >= viewportTop && y <= viewportBottom) {
                this.drawEntry(guiGraphics, this.field_22793, viewportLeft, viewportRight, y, index, entry);
            }
            y += ROW_HEIGHT + ROW_GAP;
            index++;
        }

        guiGraphics.method_44380();
        this.drawScrollbar(guiGraphics, viewportRight + 2, viewportTop, viewportBottom);
    }

    private void drawEntry(class_332 guiGraphics, class_327 font, int left, int right, int y, int index, ChestShopBreakdownSnapshot.Entry entry) {
        String label = index + ". " + entry.name();
        guiGraphics.method_51433(font, label, left, y, 0xF2F6FA, false);

        String value = ValraRiaStatsScreenSupport.currency(entry.value());
        int valueWidth = font.method_1727(value);
        // The value is right-aligned so that it ends 8 pixels inside the right edge of the
        // viewport.
        guiGraphics.method_51433(font, value, right - valueWidth - 8, y, 0xFFE28A, false);
    }

    private void drawScrollbar(class_332 guiGraphics, int x, int top, int bottom) {
        this.scrollbarX = x;
        this.scrollbarTop = top;
        this.scrollbarBottom = bottom;

        // Thumb size uses this viewport and the same content formula as recalculateMaxScroll: with
        // 144 and 234 the thumb is max(24, 20736 / 234 = 88) = 88 pixels and can travel 56.
        int viewportHeight = Math.max(1, bottom - top);
        int contentHeight = Math.max(viewportHeight, 24 + Math.max(1, this.getSnapshot().entries().size()) * (ROW_HEIGHT + ROW_GAP) + CONTENT_PADDING);
        guiGraphics.method_25294(x, top, x + 4, bottom, 0x55242E38);

        // With nothing to scroll, the whole track is drawn as the thumb and the stored thumb
        // bounds span the track.
        if (this.maxScroll <= 0) {
            this.scrollbarThumbTop = top;
            this.scrollbarThumbBottom = bottom;
            guiGraphics.method_25294(x, top, x + 4, bottom, 0xAA5B6773);
            return;
        }

        int thumbHeight = Math.max(24, viewportHeight * viewportHeight / contentHeight);
        int thumbTravel = Math.max(1, viewportHeight - thumbHeight);
        // Example: scrollOffset 40 out of maxScroll 80 places the thumb 56 * 40 / 80 = 28 pixels
        // below the top.
        int thumbOffset = thumbTravel * this.scrollOffset / this.maxScroll;
        this.scrollbarThumbTop = top + thumbOffset;
        this.scrollbarThumbBottom = this.scrollbarThumbTop + thumbHeight;
        guiGraphics.method_25294(x - 1, this.scrollbarThumbTop, x + 5, this.scrollbarThumbBottom, this.draggingScrollbar ? 0xFFE8F7FF : 0xFF9CB5C7);
    }

    private boolean isMouseOverScrollbar(double mouseX, double mouseY) {
        // The hit area runs from 2 pixels left of the 4-pixel track to 3 pixels right of it, using
        // the positions from the last drawn frame.
        return mouseX >= this.scrollbarX - 2 && mouseX <= this.scrollbarX + 7
                && mouseY >= this.scrollbarTop && mouseY <= this.scrollbarBottom;
    }

    private void updateScrollFromMouse(int mouseY) {
        // Reverses drawScrollbar's mapping: a thumb top 28 pixels below the track, with travel 56
        // and maxScroll 80, gives 28 * 80 / 56 = 40. Height and travel are floored at 1 so the
        // division cannot be by zero.
        int thumbHeight = Math.max(1, this.scrollbarThumbBottom - this.scrollbarThumbTop);
        int thumbTravel = Math.max(1, this.scrollbarBottom - this.scrollbarTop - thumbHeight);
        int thumbTop = clamp(mouseY - this.scrollbarDragOffset, this.scrollbarTop, this.scrollbarBottom - thumbHeight);
        this.scrollOffset = clamp((thumbTop - this.scrollbarTop) * this.maxScroll / thumbTravel, 0, this.maxScroll);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
