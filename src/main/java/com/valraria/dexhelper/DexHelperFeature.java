/*
 * Registers a client command, dexhelper, that opens a screen listing every implemented species in
 * national-dex order as a five-column grid; each cell shows the number, a pokedex progress letter,
 * a rendered model and the name. method_25426 computes the grid and filter panel rectangles,
 * rebuilds allEntries from the species registry and client pokedex data, then runs applyFilters.
 * Every filter change also goes through applyFilters, which refills visibleEntries and re-clamps
 * the scroll offset. Drawing, wheel, click and drag handlers all read those layout fields and
 * visibleEntries. The filter, generation toggles and scroll offset are mirrored into static fields
 * so they survive reopening the screen.
 */
package com.valraria.dexhelper;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.gui.ProfileTransformType;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_407;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.joml.Quaternionf;

@Environment(EnvType.CLIENT)
public final class DexHelperFeature {
    /**
     * Static so that a newly built screen starts with the last chosen filter; only the completion
     * button handler writes it.
     */
    private static CompletionFilter rememberedCompletionFilter = CompletionFilter.ALL;
    /**
     * Indexed directly by generation 1 to 9, so slot 0 is never used and the length is 10. The
     * static block sets 1 to 9 true, so the first screen shows every generation.
     */
    private static final boolean[] rememberedEnabledGenerations = new boolean[10];
    /**
     * Written after every scroll change and by recalculateScroll; a new screen starts from it and
     * recalculateScroll clamps it to the new maxScroll.
     */
    private static int rememberedScrollOffset;

    static {
        for (int generation = 1; generation <= 9; generation++) {
            rememberedEnabledGenerations[generation] = true;
        }
    }

    private DexHelperFeature() {}

    public static void init() {
        // Each time the registration event fires, a fresh dexhelper literal is added to the
        // dispatcher it supplies.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(createCommand()));
    }

    private static LiteralArgumentBuilder<FabricClientCommandSource> createCommand() {
        return ClientCommandManager.literal("dexhelper")
                .executes(context -> {
                    class_310 minecraft = class_310.method_1551();
                    // The screen is built inside the task handed to method_18858 rather than
                    // directly in the command callback; the current field_1755 becomes the parent
                    // that method_25419 hands back to method_1507.
                    minecraft.method_18858(() -> minecraft.method_1507(new DexHelperScreen(minecraft.field_1755)));
                    // Brigadier treats the returned 1 as a success count.
                    return 1;
                });
    }

    @Environment(EnvType.CLIENT)
    public static final class DexHelperScreen extends class_437 {
        private static final int OUTER_MARGIN = 8;
        private static final int PANEL_GAP = 12;
        /**
         * Share of the inner width given to the filter panel, subject to a 72-pixel floor and to
         * the grid keeping at least 140 pixels.
         */
        private static final int FILTER_PANEL_PERCENT = 40;
        private static final int HEADER_HEIGHT = 34;
        private static final int GRID_PADDING = 8;
        /**
         * Used by layout, row counting, scrollbar sizing and getEntryAt alike, so changing it
         * keeps drawing and hit tests consistent.
         */
        private static final int GRID_COLUMNS = 5;
        private static final int CELL_HEIGHT = 42;
        private static final int CELL_GAP = 6;
        private static final int FILTER_BUTTON_HEIGHT = 20;
        /**
         * Pixels scrolled per unit of wheel amount, so one notch of 1.0 moves 32 pixels.
         */
        private static final int SCROLL_STEP = 32;

        private final class_437 parent;
        private final List<DexEntry> allEntries = new ArrayList<>();
        /**
         * Subset of allEntries in the same order; it drives drawing, hit tests, scrollbar size and
         * export.
         */
        private final List<DexEntry> visibleEntries = new ArrayList<>();
        private CompletionFilter completionFilter = CompletionFilter.ALL;
        private class_4185 completionFilterButton;
        /**
         * Per-screen copy of rememberedEnabledGenerations; every toggle writes both arrays.
         */
        private final boolean[] enabledGenerations = new boolean[10];
        private class_342 searchBox;
        /**
         * Held outside the search box because method_25426 discards and recreates the box, and the
         * query must carry over.
         */
        private String searchQuery = "";
        private int gridLeft;
        private int gridTop;
        private int gridRight;
        private int gridBottom;
        private int filterLeft;
        private int filterTop;
        private int filterRight;
        private int filterBottom;
        private int cellWidth;
        /**
         * Pixel offset into the grid content, kept within 0 to maxScroll by every writer.
         */
        private int scrollOffset;
        private int maxScroll;
        /**
         * The scrollbar fields are recorded by drawScrollbar on each frame and read by the mouse
         * handlers, so hits use the geometry of the last drawn frame; they stay zero until the
         * first draw.
         */
        private int scrollbarX;
        private int scrollbarTop;
        private int scrollbarBottom;
        private int scrollbarThumbTop;
        private int scrollbarThumbBottom;
        private boolean draggingScrollbar;
        /**
         * Distance from the thumb top to the grab point, so dragging moves the thumb without
         * jumping it under the pointer.
         */
        private int scrollbarDragOffset;
        /**
         * When set, method_25426 adds only the overlay buttons and the wheel, click and drag
         * handlers skip the grid and pass straight to super.
         */
        private boolean exportOverlayOpen;

        private DexHelperScreen(class_437 parent) {
            super(class_2561.method_43470("Dex Helper"));
            this.parent = parent;
            this.completionFilter = rememberedCompletionFilter;
            // Copies rather than shares the array; each toggle handler writes both arrays
            // explicitly.
            System.arraycopy(rememberedEnabledGenerations, 0, this.enabledGenerations, 0, this.enabledGenerations.length);
            this.scrollOffset = rememberedScrollOffset;
        }

        @Override
        protected void method_25426() {
            // Cleared first because the overlay branch returns before a new box is made.
            this.searchBox = null;
            this.gridLeft = OUTER_MARGIN;
            this.gridTop = OUTER_MARGIN;
            this.gridBottom = this.field_22790 - OUTER_MARGIN;
            int totalInnerWidth = this.field_22789 - OUTER_MARGIN * 2;
            this.filterRight = this.field_22789 - OUTER_MARGIN;
            // Example with field_22789 = 400: totalInnerWidth 384, filterPanelWidth max(72, 153) =
            // 153, filterRight 392.
            int filterPanelWidth = Math.max(72, totalInnerWidth * FILTER_PANEL_PERCENT / 100);
            // The lower bound gridLeft + 152 keeps the grid at least 140 wide; continuing the
            // example, filterLeft = max(160, 239) = 239 and gridRight = 227. With field_22789 =
            // 200 the bound wins: filterLeft 160 against filterRight 192.
            this.filterLeft = Math.max(this.gridLeft + 140 + PANEL_GAP, this.filterRight - filterPanelWidth);
            this.filterTop = this.gridTop;
            this.filterBottom = this.gridBottom;
            this.gridRight = this.filterLeft - PANEL_GAP;

            // The extra 4 pixels are the scrollbar strip drawGrid reserves. For gridRight 227: 227
            // - 8 - 16 - 4 = 199, and cellWidth = (199 - 24) / 5 = 35.
            int gridContentWidth = Math.max(140, this.gridRight - this.gridLeft - GRID_PADDING * 2 - 4);
            this.cellWidth = Math.max(28, (gridContentWidth - CELL_GAP * (GRID_COLUMNS - 1)) / GRID_COLUMNS);

            // Rebuilding here re-reads the pokedex progress each time the layout runs, and
            // applyFilters needs gridTop and gridBottom already set because recalculateScroll uses
            // them.
            rebuildEntries();
            applyFilters();

            if (this.exportOverlayOpen) {
                addExportOverlayWidgets();
                return;
            }

            // The box sits to the right of field_22785, which drawPanels draws at gridLeft + 10,
            // with 18 pixels of margin.
            int searchLabelWidth = this.field_22793.method_27525(this.field_22785);
            int maxSearchBoxWidth = this.gridRight - this.gridLeft - 18 - searchLabelWidth;
            // Width stays between 80 and 150 pixels whatever room the grid has.
            int searchBoxWidth = Math.min(150, Math.max(80, maxSearchBoxWidth - 10));
            int searchBoxX = this.gridLeft + 18 + searchLabelWidth;
            int searchBoxY = this.gridTop + 7;
            this.searchBox = new class_342(
                    this.field_22793,
                    searchBoxX,
                    searchBoxY,
                    searchBoxWidth,
                    FILTER_BUTTON_HEIGHT,
                    class_2561.method_43470("Search")
            );
            this.searchBox.method_47404(class_2561.method_43470("Search"));
            // The saved query is written back before the callback is attached; the callback maps
            // null to an empty string and refilters on every change.
            this.searchBox.method_1852(this.searchQuery);
            this.searchBox.method_1863(value -> {
                this.searchQuery = value == null ? "" : value;
                applyFilters();
            });
            this.method_37063(this.searchBox);

            int innerPadding = 8;
            int buttonX = this.filterLeft + innerPadding;
            int buttonY = this.filterTop + HEADER_HEIGHT + 18;
            int buttonWidth = Math.max(54, this.filterRight - this.filterLeft - innerPadding * 2);
            // Each press moves to the next filter in the cycle, stores it statically, relabels
            // this button and refilters.
            this.completionFilterButton = class_4185.method_46430(this.completionFilter.label(), button -> {
                this.completionFilter = this.completionFilter.next();
                rememberedCompletionFilter = this.completionFilter;
                button.method_25355(this.completionFilter.label());
                applyFilters();
            }).method_46434(buttonX, buttonY, buttonWidth, FILTER_BUTTON_HEIGHT).method_46431();
            this.method_37063(this.completionFilterButton);

            int generationGroupY = buttonY + 38;
            // With a filter panel 153 wide, buttonWidth = 137, so generation buttons get min(48,
            // 41) = 41 and the All and None buttons get (137 - 6) / 2 = 65 each.
            int generationButtonWidth = Math.max(28, Math.min(48, (buttonWidth - 14) / 3));
            int generationActionWidth = Math.max(28, (buttonWidth - 6) / 2);
            this.method_37063(class_4185.method_46430(class_2561.method_43470("All"), button -> setAllGenerationsEnabled(true))
                    .method_46434(buttonX, generationGroupY + 5, generationActionWidth, 18)
                    .method_46431());
            this.method_37063(class_4185.method_46430(class_2561.method_43470("None"), button -> setAllGenerationsEnabled(false))
                    .method_46434(buttonX + generationActionWidth + 6, generationGroupY + 5, generationActionWidth, 18)
                    .method_46431());

            for (int generation = 1; generation <= 9; generation++) {
                // Generations fill a 3-by-3 grid row by row; generation 5 lands at column 1, row
                // 1, that is x = buttonX + 48 and y = generationGroupY + 47 for width 41.
                int column = (generation - 1) % 3;
                int row = (generation - 1) / 3;
                int x = buttonX + column * (generationButtonWidth + 7);
                int y = generationGroupY + 27 + row * 20;
                // Copied because the loop variable changes and the lambda needs an effectively
                // final value.
                final int capturedGeneration = generation;
                class_4185 generationButton = class_4185.method_46430(generationLabel(generation), button -> {
                    // A single toggle flips its own slot in both arrays and relabels only this
                    // button.
                    this.enabledGenerations[capturedGeneration] = !this.enabledGenerations[capturedGeneration];
                    rememberedEnabledGenerations[capturedGeneration] = this.enabledGenerations[capturedGeneration];
                    button.method_25355(generationLabel(capturedGeneration));
                    applyFilters();
                }).method_46434(x, y, generationButtonWidth, 18).method_46431();
                this.method_37063(generationButton);
            }

            // Export sits 52 above the panel bottom and Done 30 above, leaving a 2-pixel gap
            // between the two 20-high buttons.
            int exportButtonY = this.filterBottom - 52;
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Export"), button -> {
                // Setting the flag makes the next layout pass build only the overlay buttons.
                this.exportOverlayOpen = true;
                this.method_41843();
            }).method_46434(buttonX, exportButtonY, buttonWidth, FILTER_BUTTON_HEIGHT).method_46431());

            int doneButtonY = this.filterBottom - 30;
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Done"), button -> method_25419())
                    .method_46434(buttonX, doneButtonY, buttonWidth, FILTER_BUTTON_HEIGHT).method_46431());
        }

        @Override
        public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            // Order matters: background, panels, grid, then widgets, so buttons and the search box
            // draw over the panels.
            method_25420(guiGraphics, mouseX, mouseY, partialTick);
            drawPanels(guiGraphics);
            drawGrid(guiGraphics, mouseX, mouseY, partialTick);
            if (this.exportOverlayOpen) {
                drawExportOverlay(guiGraphics);
                // Widgets are lifted to depth 600 so they land above the overlay, which
                // drawExportOverlay places at 500.
                guiGraphics.method_51448().method_22903();
                guiGraphics.method_51448().method_22904(0.0D, 0.0D, 600.0D);
                super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
                guiGraphics.method_51448().method_22909();
                return;
            }
            super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        }

        @Override
        public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
            if (this.exportOverlayOpen) {
                return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
            }
            boolean inGrid = mouseX >= this.gridLeft
                    && mouseX <= this.gridRight
                    && mouseY >= this.gridTop
                    && mouseY <= this.gridBottom;

            if (!inGrid || this.maxScroll <= 0) {
                return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
            }

            // Positive verticalAmount scrolls up. Example: offset 100 and amount -1.5 give 100 +
            // 48 = 148, then clamped to maxScroll.
            this.scrollOffset = clamp(this.scrollOffset - (int) Math.round(verticalAmount * SCROLL_STEP), 0, this.maxScroll);
            rememberedScrollOffset = this.scrollOffset;
            return true;
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            if (this.exportOverlayOpen) {
                return super.method_25402(mouseX, mouseY, button);
            }
            // Checked before super so the scrollbar wins over widgets; the hit uses the geometry
            // recorded in the last draw.
            if (button == 0 && isMouseOverScrollbar(mouseX, mouseY) && this.maxScroll > 0) {
                // Grabbing the thumb keeps the pointer's offset within it so the thumb does not
                // jump.
                if (mouseY >= this.scrollbarThumbTop && mouseY <= this.scrollbarThumbBottom) {
                    this.draggingScrollbar = true;
                    this.scrollbarDragOffset = (int) mouseY - this.scrollbarThumbTop;
                    return true;
                }

                // A click on the track outside the thumb centres the thumb on the pointer and
                // starts a drag at once.
                this.draggingScrollbar = true;
                this.scrollbarDragOffset = Math.max(1, (this.scrollbarThumbBottom - this.scrollbarThumbTop) / 2);
                updateScrollFromMouse((int) mouseY);
                return true;
            }
            if (super.method_25402(mouseX, mouseY, button)) {
                return true;
            }
            // Only the primary button opens a cell, and only after widgets have declined the
            // click.
            if (button != 0) {
                return false;
            }

            DexEntry clickedEntry = getEntryAt(mouseX, mouseY);
            if (clickedEntry == null) {
                return false;
            }

            // Opens an external wiki page for the species name through method_49623, with this
            // screen passed along.
            openBulbapedia(clickedEntry);
            return true;
        }

        @Override
        public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
            if (this.exportOverlayOpen) {
                return super.method_25403(mouseX, mouseY, button, dragX, dragY);
            }
            if (button == 0 && this.draggingScrollbar) {
                updateScrollFromMouse((int) mouseY);
                return true;
            }
            return super.method_25403(mouseX, mouseY, button, dragX, dragY);
        }

        @Override
        public boolean method_25406(double mouseX, double mouseY, int button) {
            // Release is not gated by the overlay flag, so a drag always ends even if the overlay
            // opened mid-drag.
            if (button == 0 && this.draggingScrollbar) {
                this.draggingScrollbar = false;
                return true;
            }
            return super.method_25406(mouseX, mouseY, button);
        }

        @Override
        public void method_25419() {
            // The parent is passed to method_1507 only when field_22787 is set; otherwise nothing
            // happens.
            if (this.field_22787 != null) {
                this.field_22787.method_1507(this.parent);
            }
        }

        private void rebuildEntries() {
            allEntries.clear();
            Collection<Species> species = PokemonSpecies.getSpecies();
            for (Species entry : species) {
                int dexNumber = entry.getNationalPokedexNumber();
                // Skips unimplemented species and numbers outside 1 to 5000. Numbers above 1025
                // stay in allEntries but generationForDexNumber gives -1 for them, so
                // matchesGeneration never lets them show.
                if (!entry.getImplemented() || dexNumber < 1 || dexNumber > 5000) {
                    continue;
                }

                allEntries.add(new DexEntry(
                        entry,
                        dexNumber,
                        entry.getTranslatedName(),
                        CobblemonClient.INSTANCE.getClientPokedexData().getHighestKnowledgeForSpecies(entry.getResourceIdentifier())
                ));
            }

            // Number first, then lower-cased name, then resource identifier, so species sharing a
            // number keep a fixed order.
            allEntries.sort(Comparator
                    .comparingInt(DexEntry::number)
                    .thenComparing(entry -> entry.name().getString().toLowerCase(Locale.ROOT))
                    .thenComparing(entry -> entry.species().getResourceIdentifier().toString()));
        }

        /**
         * An entry is shown only if it passes the completion filter, the generation toggles and
         * the search, all three.
         */
        private void applyFilters() {
            visibleEntries.clear();
            for (DexEntry entry : allEntries) {
                if (completionFilter.includes(entry.status())
                        && matchesGeneration(entry)
                        && matchesSearch(entry)) {
                    visibleEntries.add(entry);
                }
            }
            // Row count may have changed, so maxScroll and the offset are recomputed here.
            recalculateScroll();
        }

        private boolean matchesGeneration(DexEntry entry) {
            int generation = generationForDexNumber(entry.number());
            return generation >= 1 && generation <= 9 && this.enabledGenerations[generation];
        }

        /**
         * Ranges are inclusive and contiguous: 151 gives 1, 152 gives 2, 1025 gives 9, and 0 or
         * 1026 give -1.
         */
        private int generationForDexNumber(int number) {
            if (number >= 1 && number <= 151) {
                return 1;
            }
            if (number >= 152 && number <= 251) {
                return 2;
            }
            if (number >= 252 && number <= 386) {
                return 3;
            }
            if (number >= 387 && number <= 493) {
                return 4;
            }
            if (number >= 494 && number <= 649) {
                return 5;
            }
            if (number >= 650 && number <= 721) {
                return 6;
            }
            if (number >= 722 && number <= 809) {
                return 7;
            }
            if (number >= 810 && number <= 905) {
                return 8;
            }
            if (number >= 906 && number <= 1025) {
                return 9;
            }
            return -1;
        }

        private boolean matchesSearch(DexEntry entry) {
            // Recomputed for each entry; surrounding spaces and case are ignored.
            String query = this.searchQuery.trim().toLowerCase(Locale.ROOT);
            if (query.isEmpty()) {
                return true;
            }

            // An all-digit query must equal the number exactly after leading zeros go: "025"
            // matches 25 but not 250 or 125. Any other query is a substring match on the
            // lower-cased name.
            if (query.chars().allMatch(Character::isDigit)) {
                return Integer.toString(entry.number()).equals(stripLeadingZeroes(query));
            }

            return entry.name().getString().toLowerCase(Locale.ROOT).contains(query);
        }

        private String stripLeadingZeroes(String value) {
            int index = 0;
            // Stops one short of the end so at least one character remains: "000" becomes "0",
            // which matches no entry since numbers start at 1.
            while (index < value.length() - 1 && value.charAt(index) == '0') {
                index++;
            }
            return value.substring(index);
        }

        private void recalculateScroll() {
            // Ceiling division: 11 entries give 3 rows.
            int rows = Math.max(0, (this.visibleEntries.size() + GRID_COLUMNS - 1) / GRID_COLUMNS);
            // Each row takes 48 pixels plus one padding, so 3 rows give 152.
            int contentHeight = rows * (CELL_HEIGHT + CELL_GAP) + GRID_PADDING;
            // Example: gridBottom - gridTop = 232 gives a viewport of 190, so 3 rows (152) leave
            // maxScroll at 0.
            int viewportHeight = Math.max(0, this.gridBottom - this.gridTop - HEADER_HEIGHT - GRID_PADDING);
            this.maxScroll = Math.max(0, contentHeight - viewportHeight);
            // Clamping here keeps the offset valid when a filter shrinks the list, and the result
            // is stored statically.
            this.scrollOffset = clamp(this.scrollOffset, 0, this.maxScroll);
            rememberedScrollOffset = this.scrollOffset;
        }

        private void drawPanels(class_332 guiGraphics) {
            // The header band overlays the top 34 pixels of the grid panel, where the title and
            // search box sit.
            guiGraphics.method_25294(this.gridLeft, this.gridTop, this.gridRight, this.gridBottom, 0xD047C9D2);
            guiGraphics.method_25294(this.gridLeft, this.gridTop, this.gridRight, this.gridTop + HEADER_HEIGHT, 0xD0358FAE);
            guiGraphics.method_49601(this.gridLeft, this.gridTop, this.gridRight - this.gridLeft, this.gridBottom - this.gridTop, 0xFF9CF4F6);
            guiGraphics.method_51439(this.field_22793, this.field_22785, this.gridLeft + 10, this.gridTop + 12, 0xFFFFFFFF, true);

            guiGraphics.method_25294(this.filterLeft, this.filterTop, this.filterRight, this.filterBottom, 0xF0000000);
            guiGraphics.method_49601(this.filterLeft, this.filterTop, this.filterRight - this.filterLeft, this.filterBottom - this.filterTop, 0xFFEAFDFF);
            guiGraphics.method_51439(this.field_22793, class_2561.method_43470("Filters"), this.filterLeft + 8, this.filterTop + 12, 0xFFFFFFFF, true);
            // "Show:" sits 12 pixels above the completion button at HEADER_HEIGHT + 18, and
            // "Generations:" sits above the All and None row at HEADER_HEIGHT + 61.
            guiGraphics.method_51439(this.field_22793, class_2561.method_43470("Show:"), this.filterLeft + 8, this.filterTop + HEADER_HEIGHT + 6, 0xFFEAFDFF, false);

            int generationsLabelY = this.filterTop + HEADER_HEIGHT + 42;
            guiGraphics.method_51439(this.field_22793, class_2561.method_43470("Generations:"), this.filterLeft + 8, generationsLabelY, 0xFFEAFDFF, false);
        }

        private void addExportOverlayWidgets() {
            // Width is clamped to 190 to 280; the height is 26 shorter for UNCAPTURED because the
            // two warning lines are not drawn. drawExportOverlay repeats these exact formulas, so
            // both must change together.
            int overlayWidth = Math.min(280, Math.max(190, this.field_22789 - 48));
            int overlayHeight = this.completionFilter == CompletionFilter.UNCAPTURED ? 148 : 174;
            int left = (this.field_22789 - overlayWidth) / 2;
            int top = (this.field_22790 - overlayHeight) / 2;
            int buttonWidth = overlayWidth - 32;
            // Four buttons 24 apart end at buttonY + 92, that is top + 144 or top + 170, 4 pixels
            // inside the box.
            int buttonY = top + (this.completionFilter == CompletionFilter.UNCAPTURED ? 52 : 78);

            this.method_37063(class_4185.method_46430(class_2561.method_43470("Copy names"), button -> copyExportText(ExportFormat.NAMES))
                    .method_46434(left + 16, buttonY, buttonWidth, 20)
                    .method_46431());
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Copy numbers"), button -> copyExportText(ExportFormat.NUMBERS))
                    .method_46434(left + 16, buttonY + 24, buttonWidth, 20)
                    .method_46431());
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Copy numbers and names"), button -> copyExportText(ExportFormat.BOTH))
                    .method_46434(left + 16, buttonY + 48, buttonWidth, 20)
                    .method_46431());
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Back"), button -> {
                this.exportOverlayOpen = false;
                this.method_41843();
            }).method_46434(left + 16, buttonY + 72, buttonWidth, 20).method_46431());
        }

        /**
         * Recomputes the same box as addExportOverlayWidgets so the frame surrounds its buttons.
         */
        private void drawExportOverlay(class_332 guiGraphics) {
            int overlayWidth = Math.min(280, Math.max(190, this.field_22789 - 48));
            int overlayHeight = this.completionFilter == CompletionFilter.UNCAPTURED ? 148 : 174;
            int left = (this.field_22789 - overlayWidth) / 2;
            int top = (this.field_22790 - overlayHeight) / 2;
            int right = left + overlayWidth;
            int bottom = top + overlayHeight;

            guiGraphics.method_51448().method_22903();
            // Depth 500 lifts the overlay above cell icons, which drawPokemonIcon draws at depth
            // 40.
            guiGraphics.method_51448().method_22904(0.0D, 0.0D, 500.0D);

            // Dims the whole screen before drawing the box.
            guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0x90000000);
            guiGraphics.method_25294(left, top, right, bottom, 0xF0101218);
            guiGraphics.method_49601(left, top, overlayWidth, overlayHeight, 0xFFEAFDFF);
            guiGraphics.method_25300(this.field_22793, "Export", this.field_22789 / 2, top + 10, 0xFFFFFFFF);

            guiGraphics.method_25300(this.field_22793, "Copies current selection to clipboard", this.field_22789 / 2, top + 28, 0xFFEAFDFF);
            guiGraphics.method_25300(this.field_22793, "for sharing missing pokemon", this.field_22789 / 2, top + 40, 0xFFEAFDFF);

            // The warning appears only when the export is not the uncaptured list.
            if (this.completionFilter != CompletionFilter.UNCAPTURED) {
                String selected = this.completionFilter.label().getString();
                guiGraphics.method_25300(this.field_22793, "This is mainly intended to share uncaught pokemon", this.field_22789 / 2, top + 56, 0xFFFFD75A);
                guiGraphics.method_25300(this.field_22793, "currently you are copying " + selected + " instead", this.field_22789 / 2, top + 68, 0xFFFFD75A);
            }

            guiGraphics.method_51448().method_22909();
        }

        /**
         * Joins visibleEntries in display order with ", "; an empty list yields an empty string.
         * With BOTH, entries 1 and 4 give "0001 name, 0004 name".
         */
        private void copyExportText(ExportFormat format) {
            StringBuilder builder = new StringBuilder();
            for (DexEntry entry : this.visibleEntries) {
                // The separator goes before every entry but the first.
                if (!builder.isEmpty()) {
                    builder.append(", ");
                }

                switch (format) {
                    case NAMES -> builder.append(entry.name().getString());
                    case NUMBERS -> builder.append(entry.formattedNumber());
                    case BOTH -> builder.append(entry.formattedNumber()).append(' ').append(entry.name().getString());
                }
            }

            setClipboard(builder.toString());
        }

        private void setClipboard(String text) {
            class_310.method_1551().field_1774.method_1455(text);
        }

        private void drawGrid(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            // The interior rectangle matches the one getEntryAt tests, with 4 pixels on the right
            // reserved for the scrollbar.
            int startX = this.gridLeft + GRID_PADDING;
            int startY = this.gridTop + HEADER_HEIGHT + GRID_PADDING;
            int scrollbarWidth = 4;
            int gridInteriorRight = this.gridRight - GRID_PADDING - scrollbarWidth;
            int gridInteriorBottom = this.gridBottom - GRID_PADDING;
            guiGraphics.method_44379(startX, startY, gridInteriorRight, gridInteriorBottom);

            for (int i = 0; i < this.visibleEntries.size(); i++) {
                int row = i / GRID_COLUMNS;
                int column = i % GRID_COLUMNS;
                int x = startX + column * (this.cellWidth + CELL_GAP);
                int y = startY + row * (CELL_HEIGHT + CELL_GAP) - this.scrollOffset;
                // Skips only rows wholly above or below the interior; with offset 30, row 0 starts
                // 30 above startY but still overlaps and is drawn.
                if (y + CELL_HEIGHT < startY || y > gridInteriorBottom) {
                    continue;
                }
                drawCell(guiGraphics, this.visibleEntries.get(i), x, y, mouseX, mouseY, partialTick);
            }
            guiGraphics.method_44380();

            // The scrollbar goes in the 4-pixel strip left at the right edge of the interior.
            drawScrollbar(guiGraphics, this.gridRight - GRID_PADDING, startY, gridInteriorBottom);
        }

        /**
         * Inverts drawGrid's placement: subtract the interior origin, add scrollOffset, divide by
         * the strides.
         */
        private DexEntry getEntryAt(double mouseX, double mouseY) {
            int startX = this.gridLeft + GRID_PADDING;
            int startY = this.gridTop + HEADER_HEIGHT + GRID_PADDING;
            int endX = this.gridRight - GRID_PADDING - 4;
            int endY = this.gridBottom - GRID_PADDING;

            if (mouseX < startX || mouseX > endX || mouseY < startY || mouseY > endY) {
                return null;
            }

            int relativeX = (int) mouseX - startX;
            int relativeY = (int) mouseY - startY + this.scrollOffset;

            int columnStride = this.cellWidth + CELL_GAP;
            int rowStride = CELL_HEIGHT + CELL_GAP;

            int column = relativeX / columnStride;
            int row = relativeY / rowStride;

            if (column < 0 || column >= GRID_COLUMNS) {
                return null;
            }

            // Points in the gap between cells hit nothing. With cellWidth 35 the stride is 41, so
            // relativeX 37 falls in column 0 with remainder 37, past the cell.
            if (relativeX % columnStride >= this.cellWidth) {
                return null;
            }

            if (relativeY % rowStride >= CELL_HEIGHT) {
                return null;
            }

            // The row can run past the last entry, so the index is checked against the list.
            int index = row * GRID_COLUMNS + column;
            if (index < 0 || index >= this.visibleEntries.size()) {
                return null;
            }

            return this.visibleEntries.get(index);
        }

        private void openBulbapedia(DexEntry entry) {
            // Spaces become underscores; the translated name is used, so the page depends on the
            // client language.
            String pageName = entry.name().getString().replace(' ', '_');
            class_407.method_49623(this, "https://bulbapedia.bulbagarden.net/wiki/" + pageName);
        }

        private void drawCell(class_332 guiGraphics, DexEntry entry, int x, int y, int mouseX, int mouseY, float partialTick) {
            // Edges are inclusive, matching the cell rectangle drawn below.
            boolean hovered = mouseX >= x && mouseX <= x + this.cellWidth && mouseY >= y && mouseY <= y + CELL_HEIGHT;
            int background = hovered ? 0xD87BEAF0 : 0xB85ED9DF;

            guiGraphics.method_25294(x, y, x + this.cellWidth, y + CELL_HEIGHT, background);
            // The outline and the status letter share the status color; the letter sits 12 pixels
            // from the right edge.
            guiGraphics.method_49601(x, y, this.cellWidth, CELL_HEIGHT, entry.statusColor());
            guiGraphics.method_51433(this.field_22793, entry.formattedNumber(), x + 4, y + 4, 0xFFFFFFFF, true);

            String shortStatus = entry.statusLabel();
            guiGraphics.method_51433(this.field_22793, shortStatus, x + this.cellWidth - 12, y + 4, entry.statusColor(), true);

            drawPokemonIcon(guiGraphics, entry, x + this.cellWidth / 2, y + 10, partialTick);

            drawScaledCenteredName(guiGraphics, entry.name(), x + this.cellWidth / 2, y + CELL_HEIGHT - 12, this.cellWidth - 8);
        }

        /**
         * The pushed flag records whether the matrix push happened, so the catch pops only when
         * needed and the stack stays balanced; any RuntimeException while rendering draws "?"
         * instead.
         */
        private void drawPokemonIcon(class_332 guiGraphics, DexEntry entry, int centerX, int topY, float partialTick) {
            boolean pushed = false;
            try {
                FloatingState state = new FloatingState();
                // One aspect set from the standard form feeds both the floating state and the
                // renderable, so both see the same form.
                Set<String> aspects = new HashSet<>(entry.species().getStandardForm().getAspects());
                state.setCurrentAspects(aspects);

                guiGraphics.method_51448().method_22903();
                pushed = true;
                guiGraphics.method_51448().method_22904(centerX, topY, 40.0D);
                // Scale is cellWidth / 31 clamped to 1.85 to 2.9: cellWidth 35 gives 1.13, raised
                // to 1.85, and 62 gives 2.0.
                float uiScale = Math.max(1.85F, Math.min(2.9F, this.cellWidth / 31.0F));
                guiGraphics.method_51448().method_22905(uiScale, uiScale, 1.0F);

                // The model is turned 13 degrees about X and 35 about Y.
                PokemonGuiUtilsKt.drawProfilePokemon(
                        new RenderablePokemon(entry.species(), aspects, class_1799.field_8037),
                        guiGraphics.method_51448(),
                        new Quaternionf().rotationXYZ((float) Math.toRadians(13.0D), (float) Math.toRadians(35.0D), 0.0F),
                        PoseType.PROFILE,
                        state,
                        0.0F,
                        4.5F,
                        ProfileTransformType.PROFILE,
                        false,
                        1.0F,
                        1.0F,
                        1.0F,
                        1.0F,
                        0.0F,
                        0.0F,
                        13
                );
                guiGraphics.method_51448().method_22909();
                pushed = false;
            } catch (RuntimeException ignored) {
                if (pushed) {
                    guiGraphics.method_51448().method_22909();
                }
                guiGraphics.method_25300(this.field_22793, "?", centerX, topY + 22, 0xFFFFFFFF);
            }
        }

        private void drawScaledCenteredName(class_332 guiGraphics, class_2561 name, int centerX, int y, int maxWidth) {
            int fullWidth = this.field_22793.method_27525(name);
            // A zero-width name draws nothing.
            if (fullWidth <= 0) {
                return;
            }

            // Shrinks to fit but never below 0.62. Example: maxWidth 27 and fullWidth 60 give
            // 0.45, raised to 0.62.
            float scale = Math.min(1.0F, Math.max(0.62F, (float) maxWidth / (float) fullWidth));

            class_2561 text = name;
            // At the floor the text can still overflow: 60 × 0.62 = 37.2 > 27, so it is trimmed to
            // round(27 / 0.62) = 44 unscaled pixels and remeasured.
            if (scale <= 0.62F && fullWidth * scale > maxWidth) {
                text = trimToWidth(name, Math.round(maxWidth / scale));
                fullWidth = this.field_22793.method_27525(text);
            }

            guiGraphics.method_51448().method_22903();
            guiGraphics.method_51448().method_22904(centerX, y, 0.0D);
            guiGraphics.method_51448().method_22905(scale, scale, 1.0F);
            // Drawn at minus half the width after translating to the centre, so it stays centred
            // in scaled space.
            guiGraphics.method_51439(this.field_22793, text, -fullWidth / 2, 0, 0xFF062B35, false);
            guiGraphics.method_51448().method_22909();
        }

        private void drawScrollbar(class_332 guiGraphics, int x, int top, int bottom) {
            // Recorded every frame for isMouseOverScrollbar and updateScrollFromMouse.
            this.scrollbarX = x;
            this.scrollbarTop = top;
            this.scrollbarBottom = bottom;

            int trackX = x;
            int trackWidth = 4;
            guiGraphics.method_25294(trackX, top, trackX + trackWidth, bottom, 0x8040A7B8);

            // With nothing to scroll the thumb fills the track, and those bounds are still
            // recorded.
            if (this.maxScroll <= 0) {
                this.scrollbarThumbTop = top;
                this.scrollbarThumbBottom = bottom;
                guiGraphics.method_25294(trackX, top, trackX + trackWidth, bottom, 0xB8E7FFFF);
                return;
            }

            int viewportHeight = Math.max(1, bottom - top);
            int rows = Math.max(1, (this.visibleEntries.size() + GRID_COLUMNS - 1) / GRID_COLUMNS);
            int contentHeight = rows * (CELL_HEIGHT + CELL_GAP) + GRID_PADDING;

            // Thumb size is proportional with a 24-pixel floor. Example: viewport 182, content 392
            // give 84, travel 98; at half of maxScroll the thumb top is top + 49.
            int thumbHeight = Math.max(24, viewportHeight * viewportHeight / Math.max(viewportHeight, contentHeight));
            int thumbTravel = Math.max(1, viewportHeight - thumbHeight);
            // maxScroll is positive here, so the division is defined.
            int thumbY = top + (thumbTravel * this.scrollOffset / this.maxScroll);
            this.scrollbarThumbTop = thumbY;
            this.scrollbarThumbBottom = thumbY + thumbHeight;

            int thumbColor = this.draggingScrollbar ? 0xFFFFFFFF : 0xFFE7FFFF;
            guiGraphics.method_25294(trackX - 1, thumbY, trackX + trackWidth + 1, thumbY + thumbHeight, thumbColor);
        }

        private boolean isMouseOverScrollbar(double mouseX, double mouseY) {
            // The hit band runs from 2 left of the 4-pixel track to 7 right of its start.
            return mouseX >= this.scrollbarX - 2
                    && mouseX <= this.scrollbarX + 7
                    && mouseY >= this.scrollbarTop
                    && mouseY <= this.scrollbarBottom;
        }

        /**
         * Inverts drawScrollbar's mapping using the thumb recorded in the last frame; the thumb
         * top is clamped to the track first.
         */
        private void updateScrollFromMouse(int mouseY) {
            int thumbHeight = Math.max(1, this.scrollbarThumbBottom - this.scrollbarThumbTop);
            int thumbTravel = Math.max(1, this.scrollbarBottom - this.scrollbarTop - thumbHeight);
            int thumbTop = clamp(mouseY - this.scrollbarDragOffset, this.scrollbarTop, this.scrollbarBottom - thumbHeight);
            // Example: travel 98, maxScroll 218 and a thumb 49 below the track top give 49 × 218 /
            // 98 = 109.
            this.scrollOffset = clamp(((thumbTop - this.scrollbarTop) * this.maxScroll) / thumbTravel, 0, this.maxScroll);
            rememberedScrollOffset = this.scrollOffset;
        }

        /**
         * Drops one character at a time until text plus "..." fits or one character remains, so a
         * very narrow width can still yield text wider than asked.
         */
        private class_2561 trimToWidth(class_2561 component, int maxWidth) {
            if (this.field_22793.method_27525(component) <= maxWidth) {
                return component;
            }

            String text = component.getString();
            while (text.length() > 1 && this.field_22793.method_1727(text + "...") > maxWidth) {
                text = text.substring(0, text.length() - 1);
            }
            return class_2561.method_43470(text + "...");
        }

        private static int clamp(int value, int min, int max) {
            return Math.max(min, Math.min(max, value));
        }

        private class_2561 generationLabel(int generation) {
            // Produces labels such as "[x] 3" or "[ ] 3".
            return class_2561.method_43470((this.enabledGenerations[generation] ? "[x] " : "[ ] ") + generation);
        }

        /**
         * Writes all nine slots in both arrays and refilters; unlike a single toggle it relabels
         * no button itself and calls method_41843 afterwards.
         */
        private void setAllGenerationsEnabled(boolean selected) {
            for (int generation = 1; generation <= 9; generation++) {
                this.enabledGenerations[generation] = selected;
                rememberedEnabledGenerations[generation] = selected;
            }
            applyFilters();
            this.method_41843();
        }
    }

    @Environment(EnvType.CLIENT)
    private enum ExportFormat {
        NAMES,
        NUMBERS,
        BOTH
    }

    @Environment(EnvType.CLIENT)
    private record DexEntry(Species species, int number, class_2561 name, PokedexEntryProgress status) {
        String formattedNumber() {
            // Zero-padded to four digits: 25 becomes "0025" and 1025 stays "1025".
            return String.format(Locale.ROOT, "%04d", this.number);
        }

        String statusLabel() {
            // A switch expression with no default, so it must cover every progress value to
            // compile.
            return switch (this.status) {
                case UNREGISTERED -> "U";
                case SEEN -> "S";
                case OWNED -> "C";
            };
        }

        int statusColor() {
            return switch (this.status) {
                case UNREGISTERED -> 0xFF8F98A3;
                case SEEN -> 0xFFFFD75A;
                case OWNED -> 0xFF65E486;
            };
        }
    }

    @Environment(EnvType.CLIENT)
    private enum CompletionFilter {
        ALL("All"),
        UNCAPTURED("Uncaptured"),
        UNENCOUNTERED("Unencountered"),
        ENCOUNTERED("Encountered"),
        CAPTURED("Captured");

        private final String label;

        CompletionFilter(String label) {
            this.label = label;
        }

        class_2561 label() {
            return class_2561.method_43470(this.label);
        }

        /**
         * Cycles in declaration order and wraps from CAPTURED back to ALL.
         */
        CompletionFilter next() {
            return switch (this) {
                case ALL -> UNCAPTURED;
                case UNCAPTURED -> UNENCOUNTERED;
                case UNENCOUNTERED -> ENCOUNTERED;
                case ENCOUNTERED -> CAPTURED;
                case CAPTURED -> ALL;
            };
        }

        /**
         * UNCAPTURED keeps seen and unregistered species; ENCOUNTERED keeps seen and owned ones;
         * UNENCOUNTERED and CAPTURED each keep a single progress value.
         */
        boolean includes(PokedexEntryProgress status) {
            return switch (this) {
                case ALL -> true;
                case UNCAPTURED -> status != PokedexEntryProgress.OWNED;
                case UNENCOUNTERED -> status == PokedexEntryProgress.UNREGISTERED;
                case ENCOUNTERED -> status != PokedexEntryProgress.UNREGISTERED;
                case CAPTURED -> status == PokedexEntryProgress.OWNED;
            };
        }
    }
}
