/*
 * Shows a centred panel listing payments from PayLogTracker.INSTANCE, either per player with
 * totals or as recent timestamped transactions, for one transaction direction that starts at
 * RECEIVED. Two header buttons cycle the direction and the view; each change resets the scroll and
 * derives the scroll range again. Every frame pulls a fresh PayLogSnapshot, recomputes maxScroll,
 * then paints the panel, the total, the rows and a scrollbar, and the inherited render runs last.
 * Scrollbar geometry is stored while painting and read back by the mouse handlers, so clicks and
 * drags act on the positions of the last drawn frame.
 */
package com.valraria.stats;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class PayLogScreen extends class_437 {
    /**
     * Fixed panel width in pixels; the panel is centred horizontally, so on a window 854 wide it
     * spans x 212 to 642.
     */
    private static final int PANEL_WIDTH = 430;
    private static final int HEADER_HEIGHT = 54;
    private static final int FOOTER_HEIGHT = 34;
    private static final int CONTENT_PADDING = 10;
    private static final int ROW_HEIGHT = 14;
    private static final int ROW_GAP = 6;
    /**
     * Vertical pitch of one row, 14 + 6 = 20 pixels; it is also the distance one wheel notch
     * scrolls and the unit in every content-height sum.
     */
    private static final int SCROLL_STEP = ROW_HEIGHT + ROW_GAP;
    /**
     * Month names follow the JVM default locale, and drawRecentEntry formats times in the system
     * default zone.
     */
    private static final DateTimeFormatter TIMESTAMP_FORMATTER = DateTimeFormatter.ofPattern("dd MMM HH:mm");

    /**
     * Screen reopened by method_25419, which the Back button calls; Done switches to null instead.
     */
    private final class_437 parent;
    /**
     * Current filter and layout; both are passed to createSnapshot on every query.
     */
    private PayLogTracker.TransactionDirection selectedDirection = PayLogTracker.TransactionDirection.RECEIVED;
    private PayLogTracker.PayLogView selectedView = PayLogTracker.PayLogView.RECENT;

    /**
     * Layout bounds, computed in method_25426 from the window size and reused by every draw and
     * scroll calculation.
     */
    private int panelLeft;
    private int panelTop;
    private int panelRight;
    private int panelBottom;
    private int contentTop;
    private int contentBottom;

    /**
     * Pixels the rows are shifted up, kept between 0 and maxScroll by every writer.
     */
    private int scrollOffset;
    private int maxScroll;

    private class_4185 directionButton;
    private class_4185 viewButton;

    /**
     * Track and thumb coordinates written by drawScrollbar each frame and read by the mouse
     * handlers; they stay zero until the first frame is drawn.
     */
    private int scrollbarX;
    private int scrollbarTop;
    private int scrollbarBottom;
    private int scrollbarThumbTop;
    private int scrollbarThumbBottom;
    /**
     * Set on a left press over the track and cleared on left release; scrollbarDragOffset keeps
     * the cursor's distance from the thumb top so the thumb does not jump while dragged.
     */
    private boolean draggingScrollbar;
    private int scrollbarDragOffset;

    public PayLogScreen(class_437 parent) {
        super(class_2561.method_43470("Pay Log"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Example with an 854 by 480 window: left 212, right 642, top 24, bottom 456, and the
        // content band runs from 78 to 422 between header and footer.
        panelLeft = (this.field_22789 - PANEL_WIDTH) / 2;
        panelRight = panelLeft + PANEL_WIDTH;
        panelTop = 24;
        panelBottom = this.field_22790 - 24;
        contentTop = panelTop + HEADER_HEIGHT;
        contentBottom = panelBottom - FOOTER_HEIGHT;

        directionButton = this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Type: " + selectedDirection.label()),
            button -> {
                // The new direction opens at its top; recalculateMaxScroll then sets the range for
                // the new row count.
                selectedDirection = selectedDirection.next();
                scrollOffset = 0;
                refreshButtonLabels();
                recalculateMaxScroll();
            }
        ).method_46434(panelLeft + CONTENT_PADDING, panelTop + 18, 150, 20).method_46431());

        viewButton = this.method_37063(class_4185.method_46430(
            class_2561.method_43470("View: " + selectedView.label()),
            button -> {
                // Same reset as the type button, since the view decides whether player or recent
                // entries are counted.
                selectedView = selectedView.next();
                scrollOffset = 0;
                refreshButtonLabels();
                recalculateMaxScroll();
            }
        ).method_46434(panelLeft + 170, panelTop + 18, 130, 20).method_46431());

        this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Back"),
            button -> this.method_25419()
        ).method_46434(panelLeft + CONTENT_PADDING, panelBottom - 25, 80, 20).method_46431());

        this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Done"),
            button -> {
                // Passing null closes this screen without returning to the parent.
                if (this.field_22787 != null) {
                    this.field_22787.method_1507(null);
                }
            }
        ).method_46434(panelRight - 90, panelBottom - 25, 80, 20).method_46431());

        // Sets the range before any frame is drawn so wheel input already has a bound.
        recalculateMaxScroll();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        this.method_25420(context, mouseX, mouseY, deltaTicks);
        // Recomputed each frame so the range follows the latest snapshot, which also clamps
        // scrollOffset if rows shrank; super runs last so its widgets paint over the panel.
        recalculateMaxScroll();
        drawPanel(context);
        drawContent(context);
        super.method_25394(context, mouseX, mouseY, deltaTicks);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // With nothing to scroll the event goes to the inherited handler.
        if (this.maxScroll <= 0) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        // Positive verticalAmount moves toward the top: one notch of 1.0 subtracts 20, so offset
        // 50 becomes 30, and the result is clamped to 0..maxScroll.
        this.scrollOffset = clamp(this.scrollOffset - (int) Math.round(verticalAmount * SCROLL_STEP), 0, this.maxScroll);
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only left clicks inside the widened hit area around the track start a drag, and only
        // when there is a range to scroll.
        if (button == 0 && isMouseOverScrollbar(mouseX, mouseY) && this.maxScroll > 0) {
            // Grabbing the thumb keeps the cursor's offset, e.g. a thumb top of 130 clicked at y
            // 150 stores 20.
            if (mouseY >= this.scrollbarThumbTop && mouseY <= this.scrollbarThumbBottom) {
                this.draggingScrollbar = true;
                this.scrollbarDragOffset = (int) mouseY - this.scrollbarThumbTop;
            } else {
                // A click on the bare track treats the cursor as the thumb centre (half its
                // height, at least 1), jumps there and keeps dragging from that point.
                this.draggingScrollbar = true;
                this.scrollbarDragOffset = Math.max(1, (this.scrollbarThumbBottom - this.scrollbarThumbTop) / 2);
                updateScrollFromMouse((int) mouseY);
            }
            return true;
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Drags move the scroll only after a press that started on the scrollbar.
        if (button == 0 && this.draggingScrollbar) {
            updateScrollFromMouse((int) mouseY);
            return true;
        }

        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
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
            this.field_22787.method_1507(this.parent);
        }
    }

    private void refreshButtonLabels() {
        // Both buttons are assigned in method_25426, so the null checks cover calls made before
        // it.
        if (directionButton != null) {
            directionButton.method_25355(class_2561.method_43470("Type: " + selectedDirection.label()));
        }

        if (viewButton != null) {
            viewButton.method_25355(class_2561.method_43470("View: " + selectedView.label()));
        }
    }

    /**
     * Content height is a 24 pixel lead plus 20 per row plus padding, and the row count is at
     * least 1. Example: 20 rows give 434 against a viewport of 422 - 78 - 10 = 334, so maxScroll
     * is 100.
     */
    private void recalculateMaxScroll() {
        PayLogSnapshot snapshot = getSnapshot();
        int rowCount = Math.max(1, selectedView == PayLogTracker.PayLogView.PLAYER
            ? snapshot.playerEntries().size()
            : snapshot.recentEntries().size());
        int contentHeight = 24 + rowCount * SCROLL_STEP + CONTENT_PADDING;
        int viewportHeight = Math.max(0, contentBottom - contentTop - CONTENT_PADDING);
        this.maxScroll = Math.max(0, contentHeight - viewportHeight);
        // Only lowers scrollOffset; a list that grew leaves the position alone.
        this.scrollOffset = Math.min(this.scrollOffset, this.maxScroll);
    }

    /**
     * Called once in recalculateMaxScroll, once in drawContent and again in drawScrollbar, so each
     * frame makes several queries with the same direction and view.
     */
    private PayLogSnapshot getSnapshot() {
        return PayLogTracker.INSTANCE.createSnapshot(selectedDirection, selectedView);
    }

    private void drawPanel(class_332 context) {
        // Header and footer strips are painted over the body, then the outline and the centred
        // title on top of them.
        context.method_25294(panelLeft, panelTop, panelRight, panelBottom, 0xC0101018);
        context.method_25294(panelLeft, panelTop, panelRight, panelTop + HEADER_HEIGHT, 0xD0182230);
        context.method_25294(panelLeft, panelBottom - FOOTER_HEIGHT, panelRight, panelBottom, 0xC014141A);
        context.method_49601(panelLeft, panelTop, PANEL_WIDTH, panelBottom - panelTop, 0xFF6C7A89);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, panelTop + 6, 0xE8F3FF);
    }

    private void drawContent(class_332 context) {
        PayLogSnapshot snapshot = getSnapshot();
        int viewportLeft = panelLeft + CONTENT_PADDING;
        int viewportRight = panelRight - CONTENT_PADDING;
        // The row viewport is inset 10 pixels from the content band on every side, e.g. y 88 to
        // 412 in the 480-high example.
        int viewportTop = contentTop + CONTENT_PADDING;
        int viewportBottom = contentBottom - CONTENT_PADDING;

        // The total sits at contentTop - 12, inside the header strip above the rows.
        context.method_51439(
            this.field_22793,
            class_2561.method_43470("Total " + selectedDirection.label() + ": ").method_27692(class_124.field_1068),
            viewportLeft,
            contentTop - 12,
            0xF2F6FA,
            false
        );
        // The amount starts right after the measured label width, so both parts read as one line
        // in two colours.
        int totalX = viewportLeft + this.field_22793.method_1727("Total " + selectedDirection.label() + ": ");
        context.method_51433(
            this.field_22793,
            ValraRiaStatsScreenSupport.currency(snapshot.total()),
            totalX,
            contentTop - 12,
            0xFFE28A,
            false
        );

        // Rows are drawn between method_44379, given the viewport rectangle, and method_44380; the
        // scrollbar comes after, just right of the viewport.
        context.method_44379(viewportLeft, viewportTop, viewportRight, viewportBottom);

        if (selectedView == PayLogTracker.PayLogView.PLAYER) {
            drawPlayerEntries(context, snapshot, viewportLeft, viewportRight, viewportTop, viewportBottom);
        } else {
            drawRecentEntries(context, snapshot, viewportLeft, viewportRight, viewportTop, viewportBottom);
        }

        context.method_44380();
        drawScrollbar(context, viewportRight + 2, viewportTop, viewportBottom);
    }

    private void drawPlayerEntries(class_332 context, PayLogSnapshot snapshot, int left, int right, int top, int bottom) {
        if (snapshot.playerEntries().isEmpty()) {
            // An empty list shows one centred message instead of rows.
            context.method_25300(this.field_22793, "No tracked payments yet.", (left + right) / 2, top + 8, 0xAAB7C4);
            return;
        }

        int y = top - this.scrollOffset;
        int index = 1;
        for (PayLogSnapshot.PlayerEntry entry : snapshot.playerEntries()) {
            // Only rows with some part between top and bottom are drawn; skipped rows still
            // advance y and index, so ranks follow list order.
            if (y + ROW_HEIGHT >= top && y <= bottom) {
                String label = index + ". " + entry.name();
                context.method_51433(this.field_22793, label, left, y, 0xF2F6FA, false);
                String value = ValraRiaStatsScreenSupport.currency(entry.total());
                int valueWidth = this.field_22793.method_1727(value);
                // Amounts are right-aligned 8 pixels inside the viewport's right edge.
                context.method_51433(this.field_22793, value, right - valueWidth - 8, y, 0xFFE28A, false);
            }

            y += SCROLL_STEP;
            index++;
        }
    }

    private void drawRecentEntries(class_332 context, PayLogSnapshot snapshot, int left, int right, int top, int bottom) {
        if (snapshot.recentEntries().isEmpty()) {
            context.method_25300(this.field_22793, "No tracked payments yet.", (left + right) / 2, top + 8, 0xAAB7C4);
            return;
        }

        int y = top - this.scrollOffset;
        for (PayLogSnapshot.RecentEntry entry : snapshot.recentEntries()) {
            if (y + ROW_HEIGHT >= top && y <= bottom) {
                drawRecentEntry(context, this.field_22793, left, right, y, entry);
            }

            y += SCROLL_STEP;
        }
    }

    private void drawRecentEntry(class_332 context, class_327 renderer, int left, int right, int y, PayLogSnapshot.RecentEntry entry) {
        // Epoch milliseconds are converted in the system default zone before formatting.
        String timestamp = TIMESTAMP_FORMATTER.format(Instant.ofEpochMilli(entry.timestampMs()).atZone(ZoneId.systemDefault()));
        context.method_51433(renderer, timestamp, left, y, 0xAAB7C4, false);

        // Player names start in a fixed column 72 pixels from the left; the timestamp width is not
        // measured.
        int playerX = left + 72;
        context.method_51433(renderer, entry.player(), playerX, y, 0xF2F6FA, false);

        String value = ValraRiaStatsScreenSupport.currency(entry.amount());
        int valueWidth = renderer.method_1727(value);
        context.method_51433(renderer, value, right - valueWidth - 8, y, 0xFFE28A, false);
    }

    private void drawScrollbar(class_332 context, int x, int top, int bottom) {
        this.scrollbarX = x;
        this.scrollbarTop = top;
        this.scrollbarBottom = bottom;

        int viewportHeight = Math.max(1, bottom - top);
        int rowCount = Math.max(1, selectedView == PayLogTracker.PayLogView.PLAYER
            ? getSnapshot().playerEntries().size()
            : getSnapshot().recentEntries().size());
        // contentHeight is never below the viewport height, so the proportional thumb never
        // exceeds the track.
        int contentHeight = Math.max(viewportHeight, 24 + rowCount * SCROLL_STEP + CONTENT_PADDING);

        context.method_25294(x, top, x + 4, bottom, 0x55242E38);

        // With nothing to scroll the thumb fills the whole track.
        if (this.maxScroll <= 0) {
            this.scrollbarThumbTop = top;
            this.scrollbarThumbBottom = bottom;
            context.method_25294(x, top, x + 4, bottom, 0xAA5B6773);
            return;
        }

        // Example: viewport 324, content 434 gives a thumb of 324 * 324 / 434 = 241, travel 83,
        // and offset 50 of 100 moves it 41 pixels down.
        int thumbHeight = Math.max(24, viewportHeight * viewportHeight / contentHeight);
        int thumbTravel = Math.max(1, viewportHeight - thumbHeight);
        int thumbOffset = thumbTravel * this.scrollOffset / this.maxScroll;
        this.scrollbarThumbTop = top + thumbOffset;
        this.scrollbarThumbBottom = this.scrollbarThumbTop + thumbHeight;

        // The thumb is one pixel wider than the track on each side and brighter while dragged.
        context.method_25294(x - 1, this.scrollbarThumbTop, x + 5, this.scrollbarThumbBottom, this.draggingScrollbar ? 0xFFE8F7FF : 0xFF9CB5C7);
    }

    private boolean isMouseOverScrollbar(double mouseX, double mouseY) {
        // The hit area runs from x - 2 to x + 7, wider than the 4 pixel track.
        return mouseX >= this.scrollbarX - 2
            && mouseX <= this.scrollbarX + 7
            && mouseY >= this.scrollbarTop
            && mouseY <= this.scrollbarBottom;
    }

    // Maps the dragged thumb position back onto the scroll range.
    private void updateScrollFromMouse(int mouseY) {
        // Uses the thumb size from the last drawn frame. Example: track 88..412, thumb 241, travel
        // 83; cursor 150 with drag offset 20 puts the thumb top at 130, giving 42 * 100 / 83 = 50.
        int thumbHeight = Math.max(1, this.scrollbarThumbBottom - this.scrollbarThumbTop);
        int thumbTravel = Math.max(1, this.scrollbarBottom - this.scrollbarTop - thumbHeight);
        int thumbTop = clamp(mouseY - this.scrollbarDragOffset, this.scrollbarTop, this.scrollbarBottom - thumbHeight);
        this.scrollOffset = clamp((thumbTop - this.scrollbarTop) * this.maxScroll / thumbTravel, 0, this.maxScroll);
    }

    /**
     * When min exceeds max the result is min.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
