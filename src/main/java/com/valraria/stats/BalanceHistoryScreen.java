/*
 * Draws a centered panel with a graph of saved daily balances and lets the user switch the date
 * range or leave. method_25426 computes every panel and graph coordinate from field_22789 and
 * field_22790 and adds three buttons, so it must run before method_25394 reads those fields. Each
 * method_25394 call builds a fresh snapshot from BalanceHistoryTracker.INSTANCE for the current
 * filterMode and passes it to drawSummary and drawGraph, so a new balance or a range change shows
 * on the next frame with nothing cached. Back hands parent to field_22787.method_1507, while Done
 * passes null.
 */
package com.valraria.stats;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class BalanceHistoryScreen extends class_437 {
    /**
     * Panel and graph geometry in pixels; method_25426 derives every edge field from these plus
     * the screen extents.
     */
    private static final int PANEL_WIDTH = 430;
    private static final int PANEL_TOP = 24;
    private static final int PANEL_BOTTOM_MARGIN = 24;
    private static final int HEADER_HEIGHT = 54;
    private static final int FOOTER_HEIGHT = 34;
    private static final int CONTENT_PADDING = 12;
    private static final int GRAPH_BOTTOM_LABEL_SPACE = 18;
    /**
     * Formats the axis dates, with Locale.ROOT keeping month abbreviations independent of the
     * default locale.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd MMM yy", Locale.ROOT);

    private final class_437 parent;

    /**
     * Starts at TOTAL for each new screen object and is not reset when method_25426 runs again, so
     * a rebuilt button shows the current range.
     */
    private BalanceFilterMode filterMode = BalanceFilterMode.TOTAL;
    private class_4185 filterButton;

    /**
     * Edge coordinates filled in by method_25426; they stay zero until it runs.
     */
    private int panelLeft;
    private int panelRight;
    private int panelBottom;
    private int graphLeft;
    private int graphRight;
    private int graphTop;
    private int graphBottom;

    public BalanceHistoryScreen(class_437 parent) {
        super(class_2561.method_43470("Balance History"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Centers the panel horizontally: with field_22789 = 854, panelLeft = 212 and panelRight =
        // 642.
        panelLeft = (this.field_22789 - PANEL_WIDTH) / 2;
        panelRight = panelLeft + PANEL_WIDTH;
        panelBottom = this.field_22790 - PANEL_BOTTOM_MARGIN;

        graphLeft = panelLeft + CONTENT_PADDING;
        graphRight = panelRight - CONTENT_PADDING;
        // The graph starts 10 pixels under the header and ends above the footer and padding; with
        // field_22790 = 400, panelBottom = 376 and the graph spans 88 to 330.
        graphTop = PANEL_TOP + HEADER_HEIGHT + 10;
        graphBottom = panelBottom - FOOTER_HEIGHT - CONTENT_PADDING;

        // The filter button is kept in a field so its own callback can relabel it after advancing
        // filterMode; the lambda reads filterButton only when invoked, by which time the
        // assignment has finished.
        filterButton = this.method_37063(class_4185.method_46430(
                        class_2561.method_43470("Range: " + filterMode.label()),
                        button -> {
                            filterMode = filterMode.next();
                            filterButton.method_25355(class_2561.method_43470("Range: " + filterMode.label()));
                        })
                .method_46434(panelLeft + CONTENT_PADDING, PANEL_TOP + 18, 140, 20)
                .method_46431());

        // Back and Done share the footer row; Back goes through method_25419 so it returns to
        // parent, while Done passes null to method_1507 and does nothing when field_22787 is null.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Back"), button -> this.method_25419())
                .method_46434(panelLeft + CONTENT_PADDING, panelBottom - FOOTER_HEIGHT + 9, 80, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Done"), button -> {
            if (this.field_22787 != null) {
                this.field_22787.method_1507(null);
            }
        }).method_46434(panelRight - 80 - CONTENT_PADDING, panelBottom - FOOTER_HEIGHT + 9, 80, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);

        // Rebuilt on every frame, so the tracker re-parses its whole stored map on each render and
        // the cost grows with the number of saved days.
        BalanceHistorySnapshot snapshot = BalanceHistoryTracker.INSTANCE.createSnapshot(filterMode);

        drawPanel(context);
        drawSummary(context, snapshot);
        drawGraph(context, snapshot);

        // Called last, so anything it draws lands above the panel and graph.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    /**
     * Layers the body, then the header band, then the footer band so the later bands cover the
     * body color, and finishes with the outline and the centered field_22785 title.
     */
    private void drawPanel(class_332 context) {
        int headerBottom = PANEL_TOP + HEADER_HEIGHT;
        int footerTop = panelBottom - FOOTER_HEIGHT;

        context.method_25294(panelLeft, PANEL_TOP, panelRight, panelBottom, 0xC0101018);
        context.method_25294(panelLeft, PANEL_TOP, panelRight, headerBottom, 0xD0182230);
        context.method_25294(panelLeft, footerTop, panelRight, panelBottom, 0xC014141A);
        context.method_49601(panelLeft, PANEL_TOP, PANEL_WIDTH, panelBottom - PANEL_TOP, 0xFF6C7A89);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, PANEL_TOP + 7, 0xE8F3FF);
    }

    private void drawSummary(class_332 context, BalanceHistorySnapshot snapshot) {
        // Shows -- when the tracker has no valid last-seen balance.
        String latestBalanceText = snapshot.latestBalance() == null ? "--" : ValraRiaStatsScreenSupport.currency(snapshot.latestBalance());

        int summaryTop = PANEL_TOP + HEADER_HEIGHT - 30;
        context.method_51433(this.field_22793, "Latest balance:", panelLeft + 170, summaryTop, 0xAAB7C4, false);
        context.method_51433(this.field_22793, latestBalanceText, panelLeft + 255, summaryTop, 0xFFE28A, false);
        // Counts snapshot points, which the tracker has already limited to the chosen range and
        // sampled down to at most 90, so this can be lower than the number of stored days.
        context.method_51433(this.field_22793, "Saved days: " + snapshot.points().size(), panelLeft + 330, summaryTop, 0xAAB7C4, false);
        context.method_51433(this.field_22793, "Do /balance once a day for best tracking", panelLeft + 170, summaryTop + 14, 0x8FA1B3, false);
    }

    private void drawGraph(class_332 context, BalanceHistorySnapshot snapshot) {
        context.method_25294(graphLeft, graphTop, graphRight, graphBottom, 0x66141A20);
        context.method_49601(graphLeft, graphTop, graphRight - graphLeft, graphBottom - graphTop, 0xFF566370);

        // With no points the graph area holds both hint lines; with exactly one point only the
        // second hint appears, because a line needs two points.
        if (snapshot.points().isEmpty()) {
            context.method_25300(this.field_22793, "No balance history saved yet.", (graphLeft + graphRight) / 2, graphTop + 68, 0xAAB7C4);
            context.method_25300(this.field_22793, "Do /balance on at least two different days for a graph.", (graphLeft + graphRight) / 2, graphTop + 84, 0x8FA1B3);
            return;
        }

        if (snapshot.points().size() < 2) {
            context.method_25300(this.field_22793, "Do /balance on at least two different days for a graph.", (graphLeft + graphRight) / 2, graphTop + 76, 0x8FA1B3);
            return;
        }

        // Minimum and maximum set the vertical scale; both streams see at least two points by this
        // step.
        BigDecimal minimum = snapshot.points().stream()
                .map(BalanceHistorySnapshot.Point::balance)
                .min(BigDecimal::compareTo)
                .orElse(BigDecimal.ZERO);
        BigDecimal maximum = snapshot.points().stream()
                .map(BalanceHistorySnapshot.Point::balance)
                .max(BigDecimal::compareTo)
                .orElse(BigDecimal.ZERO);
        BigDecimal range = maximum.subtract(minimum);
        // Equal balances would give a zero range and make scaleValue divide by zero; using one
        // instead puts every point at normalized zero on the bottom edge.
        if (range.signum() <= 0) {
            range = BigDecimal.ONE;
        }

        int count = snapshot.points().size();
        int graphContentLeft = graphLeft + 10;
        int graphContentRight = graphRight - 10;
        int graphContentTop = graphTop + 10;
        int graphContentBottom = graphBottom - GRAPH_BOTTOM_LABEL_SPACE;
        // The content box leaves 10 pixels at the sides and top and GRAPH_BOTTOM_LABEL_SPACE below
        // for dates; Math.max keeps both sizes at least one on very small screens.
        int usableWidth = Math.max(1, graphContentRight - graphContentLeft);
        int usableHeight = Math.max(1, graphContentBottom - graphContentTop);

        int previousX = -1;
        int previousY = -1;
        for (int i = 0; i < count; i++) {
            BalanceHistorySnapshot.Point point = snapshot.points().get(i);
            int x;
            if (count == 1) {
                x = graphContentLeft + usableWidth / 2;
            } else {
                // Spreads points evenly so the first sits at graphContentLeft and the last at
                // graphContentRight: with usableWidth 386 and count 3, i = 1 lands 193 pixels in.
                x = graphContentLeft + (usableWidth * i) / (count - 1);
            }
            // Screen y grows downward, so the scaled height is subtracted from the bottom and
            // higher balances appear higher.
            int y = graphContentBottom - scaleValue(point.balance(), minimum, range, usableHeight);
            // A 3 by 3 marker centered on the point.
            context.method_25294(x - 1, y - 1, x + 2, y + 2, 0xFFFFD36E);
            // previousX starts at -1, so the first point draws no segment and each later point is
            // joined to the one before it.
            if (previousX >= 0) {
                drawSegment(context, previousX, previousY, x, y, 0xFF9CD3FF);
            }
            previousX = x;
            previousY = y;
        }

        BalanceHistorySnapshot.Point firstPoint = snapshot.points().get(0);
        BalanceHistorySnapshot.Point lastPoint = snapshot.points().get(count - 1);
        if (count == 1) {
            String onlyDateText = DATE_FORMATTER.format(firstPoint.date());
            context.method_25300(this.field_22793, onlyDateText, (graphContentLeft + graphContentRight) / 2, graphBottom - 12, 0xAAB7C4);
        } else {
            // The start date is left-aligned, and the end date is right-aligned by subtracting its
            // method_1727 width from the right edge.
            context.method_51433(this.field_22793, DATE_FORMATTER.format(firstPoint.date()), graphContentLeft, graphBottom - 12, 0xAAB7C4, false);
            String endDateText = DATE_FORMATTER.format(lastPoint.date());
            context.method_51433(this.field_22793, endDateText, graphContentRight - this.field_22793.method_1727(endDateText), graphBottom - 12, 0xAAB7C4, false);
        }
        // The maximum labels the top edge and the minimum sits just above the content bottom,
        // matching where scaleValue places the extremes.
        context.method_51433(this.field_22793, ValraRiaStatsScreenSupport.currency(maximum), graphContentLeft, graphTop + 2, 0xAAB7C4, false);
        String minimumText = ValraRiaStatsScreenSupport.currency(minimum);
        context.method_51433(this.field_22793, minimumText, graphContentLeft, graphContentBottom - 8, 0xAAB7C4, false);
    }

    // Maps a balance onto 0..usableHeight pixels relative to the minimum.
    private int scaleValue(BigDecimal value, BigDecimal minimum, BigDecimal range, int usableHeight) {
        // Dividing to eight decimal places with HALF_UP keeps repeating fractions from throwing,
        // and intValue then truncates: value 150, minimum 100, range 200 and usableHeight 214 give
        // 0.25 × 214 = 53.5, so 53.
        BigDecimal normalized = value.subtract(minimum).divide(range, 8, RoundingMode.HALF_UP);
        return normalized.multiply(java.math.BigDecimal.valueOf(usableHeight)).intValue();
    }

    // Draws a line by filling one pixel per step between the two points.
    private void drawSegment(class_332 context, int x1, int y1, int x2, int y2, int color) {
        // Stepping along the longer axis leaves no gaps: from (0,0) to (4,2) steps is 4 and y runs
        // 0, 0, 1, 1, 2 because integer division truncates; identical endpoints draw one pixel.
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        if (steps <= 0) {
            context.method_25294(x1, y1, x1 + 1, y1 + 1, color);
            return;
        }
        for (int i = 0; i <= steps; i++) {
            int x = x1 + ((x2 - x1) * i) / steps;
            int y = y1 + ((y2 - y1) * i) / steps;
            context.method_25294(x, y, x + 1, y + 1, color);
        }
    }
}
