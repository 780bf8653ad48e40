/*
 * Draws small overlays on item stacks after the game renders their decorations. A plushie square
 * appears on CobbleGTS screens. A card-binder "can store" badge appears on binder screens. A card
 * collection-status square appears everywhere a card is drawn, with a category icon added on
 * binder screens. Each marker checks its own config flag and the current screen, and asks the
 * trackers for the stack's data. Translated pose layers lift the card markers above the item, and
 * every push is matched by a pop. The plushie texture's pixel size is read once from resources and
 * cached in a static field.
 */
package com.valraria.mixin.client;

import com.valraria.CardCollectionTracker;
import com.valraria.ValraRiaConfigManager;
import com.valraria.PlushieItemDetector;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3298;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_332.class)
public abstract class GuiGraphicsMixin {
    /**
     * Screen titles that start with this text count as GTS screens for the plushie marker.
     */
    private static final String GTS_TITLE_PREFIX = "CobbleGTS";
    private static final class_2960 PLUSHIE_MARKER_TEXTURE = class_2960.method_60655("valraria", "textures/gui/plushie.png");
    private static final class_2960 CARD_COLLECTED_TEXTURE = class_2960.method_60655("valraria", "textures/gui/card_status/collected.png");
    private static final class_2960 CARD_MISSING_TEXTURE = class_2960.method_60655("valraria", "textures/gui/card_status/missing.png");
    private static final class_2960 CARD_UNKNOWN_TEXTURE = class_2960.method_60655("valraria", "textures/gui/card_status/unknown.png");
    /**
     * Keys must match the tracker's categoryIconKey exactly; unknown keys draw no category icon.
     */
    private static final Map<String, class_2960> CARD_CATEGORY_TEXTURES = Map.of(
            "balance", class_2960.method_60655("valraria", "textures/gui/card_categories/balance.png"),
            "death", class_2960.method_60655("valraria", "textures/gui/card_categories/death.png"),
            "fire", class_2960.method_60655("valraria", "textures/gui/card_categories/fire.png"),
            "ice", class_2960.method_60655("valraria", "textures/gui/card_categories/ice.png"),
            "life", class_2960.method_60655("valraria", "textures/gui/card_categories/life.png"),
            "myth", class_2960.method_60655("valraria", "textures/gui/card_categories/myth.png"),
            "secret_rares", class_2960.method_60655("valraria", "textures/gui/card_categories/secret_rares.png"),
            "storm", class_2960.method_60655("valraria", "textures/gui/card_categories/storm.png")
    );
    private static final int PLUSHIE_MARKER_SIZE = 6;
    private static final int PLUSHIE_ICON_SIZE = 6;
    private static final int CARD_CATEGORY_MARKER_SIZE = 6;
    /**
     * The *_TEXTURE_SIZE values give the source image size, so the whole image is scaled down into
     * the smaller *_MARKER_SIZE square.
     */
    private static final int CARD_CATEGORY_TEXTURE_SIZE = 12;
    private static final int CARD_STATUS_MARKER_SIZE = 5;
    private static final int CARD_STATUS_TEXTURE_SIZE = 16;
    private static final int FALLBACK_PLUSHIE_TEXTURE_SIZE = 16;
    /**
     * -1 means not yet resolved; any positive value is the cached result.
     */
    private static int cachedPlushieTextureSize = -1;

    /**
     * TAIL runs after vanilla draws the count text, so the markers are painted over it.
     */
    @Inject(method = "method_51432(Lnet/minecraft/class_327;Lnet/minecraft/class_1799;IILjava/lang/String;)V", at = @At("TAIL"))
    private void valraria$renderItemMarkers(class_327 font, class_1799 stack, int x, int y, String text, CallbackInfo ci) {
        renderPlushieMarker(stack, x, y);
        renderBinderInventoryCardMarker(stack, x, y);
        renderCardMarker(font, stack, x, y);
    }

    private void renderPlushieMarker(class_1799 stack, int x, int y) {
        if (!Boolean.TRUE.equals(ValraRiaConfigManager.INSTANCE.getConfig().misc.plushieItemMarkerEnabled)) {
            return;
        }

        // The GTS check comes first, so plushie detection is skipped on other screens.
        if (!isCobbleGtsScreenOpen() || !PlushieItemDetector.isPlushie(stack)) {
            return;
        }

        class_332 graphics = (class_332) (Object) this;
        // For example, with x=100 and size 6 the marker spans 110 to 116, the top-right corner of
        // the 16-pixel slot.
        int markerX = x + 16 - PLUSHIE_MARKER_SIZE;
        int markerY = y;

        graphics.method_25294(markerX, markerY, markerX + PLUSHIE_MARKER_SIZE, markerY + PLUSHIE_MARKER_SIZE, 0xFFE8D75A);
        // The region and the full texture both use the detected size, so the entire image is
        // squeezed into the 6x6 square at the same spot as the yellow fill.
        graphics.method_25293(
                PLUSHIE_MARKER_TEXTURE,
                markerX,
                markerY,
                PLUSHIE_ICON_SIZE,
                PLUSHIE_ICON_SIZE,
                0.0F,
                0.0F,
                getPlushieTextureSize(),
                getPlushieTextureSize(),
                getPlushieTextureSize(),
                getPlushieTextureSize()
        );
    }

    private void renderBinderInventoryCardMarker(class_1799 stack, int x, int y) {
        if (!Boolean.TRUE.equals(ValraRiaConfigManager.INSTANCE.getConfig().misc.cardItemMarkerEnabled)) {
            return;
        }

        if (!isCardBinderScreenOpen()) {
            return;
        }

        // The badge is drawn only when the tracker says this inventory stack can be stored in the
        // binder.
        CardCollectionTracker.BinderSlotInfo info = CardCollectionTracker.getBinderSlotInfo(stack);
        if (!info.canStoreFromInventory()) {
            return;
        }

        class_332 graphics = (class_332) (Object) this;
        // For example, with x=100: 100+16-5-1 = 110, so the 6-pixel badge ends at 116, the slot's
        // right edge.
        int markerX = x + 16 - CARD_STATUS_MARKER_SIZE - 1;
        int markerY = y;
        graphics.method_51448().method_22903();
        // z=310 lifts the badge above the status marker's layer at 300; the pop below restores the
        // pose for later drawing.
        graphics.method_51448().method_46416(0.0F, 0.0F, 310.0F);
        // Dark border, green fill and a white plus sign
        graphics.method_25294(markerX, markerY, markerX + 6, markerY + 6, 0xE0000000);
        // The fill starts one pixel in, so the dark square shows only as a one-pixel edge on the
        // top and left.
        graphics.method_25294(markerX + 1, markerY + 1, markerX + 6, markerY + 6, 0xFF31D7F2);
        // A 1x3 vertical bar and a 3x1 horizontal bar cross at offset (3,3) to form the plus sign.
        graphics.method_25294(markerX + 3, markerY + 2, markerX + 4, markerY + 5, 0xFFFFFFFF);
        graphics.method_25294(markerX + 2, markerY + 3, markerX + 5, markerY + 4, 0xFFFFFFFF);
        graphics.method_51448().method_22909();
    }

    private void renderCardMarker(class_327 font, class_1799 stack, int x, int y) {
        if (!Boolean.TRUE.equals(ValraRiaConfigManager.INSTANCE.getConfig().misc.cardItemMarkerEnabled)) {
            return;
        }

        // The collection state alone decides the colour and texture; stacks that are not cards
        // draw nothing.
        CardCollectionTracker.CardCollectionInfo info = CardCollectionTracker.getCollectionInfo(stack);
        CardCollectionTracker.CardCollectionState state = info.state();
        if (state == CardCollectionTracker.CardCollectionState.NOT_CARD) {
            return;
        }

        int color = switch (state) {
            case COLLECTED -> 0xFF36D66B;
            case UNCOLLECTED -> 0xFFFF5555;
            case UNKNOWN -> 0xFFFFD43B;
            // The NOT_CARD cases exist only to make both switches cover every constant; the early
            // return keeps them from running.
            case NOT_CARD -> 0x00000000;
        };
        class_2960 statusTexture = switch (state) {
            case COLLECTED -> CARD_COLLECTED_TEXTURE;
            case UNCOLLECTED -> CARD_MISSING_TEXTURE;
            case UNKNOWN -> CARD_UNKNOWN_TEXTURE;
            case NOT_CARD -> null;
        };

        class_332 graphics = (class_332) (Object) this;
        int markerX = x + 16 - CARD_STATUS_MARKER_SIZE;
        // For example, x=100 and y=50 give (111, 61), a 5-pixel square flush with the slot's
        // bottom-right corner.
        int markerY = y + 16 - CARD_STATUS_MARKER_SIZE;

        graphics.method_51448().method_22903();
        // The category icon and the status marker share this single z=300 push and pop.
        graphics.method_51448().method_46416(0.0F, 0.0F, 300.0F);
        if (isCardBinderScreenOpen()) {
            // The category icon is drawn before the status marker, so the status marker is painted
            // on top wherever the two overlap.
            renderCardCategoryMarker(graphics, info.categoryIconKey(), x, y);
        }
        renderCardStatusMarker(graphics, statusTexture, markerX, markerY, color);
        graphics.method_51448().method_22909();
    }

    private void renderCardStatusMarker(class_332 graphics, class_2960 texture, int markerX, int markerY, int color) {
        // The coloured fill is always drawn as the background; a null texture leaves just the
        // plain square.
        graphics.method_25294(markerX, markerY, markerX + CARD_STATUS_MARKER_SIZE, markerY + CARD_STATUS_MARKER_SIZE, color);
        if (texture == null) {
            return;
        }

        graphics.method_25293(
                texture,
                markerX,
                markerY,
                CARD_STATUS_MARKER_SIZE,
                CARD_STATUS_MARKER_SIZE,
                0.0F,
                0.0F,
                CARD_STATUS_TEXTURE_SIZE,
                CARD_STATUS_TEXTURE_SIZE,
                CARD_STATUS_TEXTURE_SIZE,
                CARD_STATUS_TEXTURE_SIZE
        );
    }

    private void renderCardCategoryMarker(class_332 graphics, String categoryIconKey, int itemX, int itemY) {
        // A null key, a blank key or one missing from the map all draw nothing.
        if (categoryIconKey == null || categoryIconKey.isBlank()) {
            return;
        }

        class_2960 texture = CARD_CATEGORY_TEXTURES.get(categoryIconKey);
        if (texture == null) {
            return;
        }

        int markerX = itemX;
        // The offset of 10 plus the size of 6 puts the icon in rows 10 to 16, the slot's
        // bottom-left corner.
        int markerY = itemY + 10;
        graphics.method_25293(
                texture,
                markerX,
                markerY,
                CARD_CATEGORY_MARKER_SIZE,
                CARD_CATEGORY_MARKER_SIZE,
                0.0F,
                0.0F,
                CARD_CATEGORY_TEXTURE_SIZE,
                CARD_CATEGORY_TEXTURE_SIZE,
                CARD_CATEGORY_TEXTURE_SIZE,
                CARD_CATEGORY_TEXTURE_SIZE
        );
    }

    private static boolean isCobbleGtsScreenOpen() {
        class_437 screen = class_310.method_1551().field_1755;
        // A null screen counts as closed; the match is by title text only.
        return screen != null && screen.method_25440().getString().startsWith(GTS_TITLE_PREFIX);
    }

    private static boolean isCardBinderScreenOpen() {
        return CardCollectionTracker.isCardBinderScreen(class_310.method_1551().field_1755);
    }

    private static boolean isContainerScreenOpen() {
        return class_310.method_1551().field_1755 instanceof class_465;
    }

    /**
     * The size comes from the real PNG, so the UV math matches whatever image the resource pack
     * supplies.
     */
    private static int getPlushieTextureSize() {
        if (cachedPlushieTextureSize > 0) {
            return cachedPlushieTextureSize;
        }

        // The fallback is stored before any I/O, so a missing resource, an unreadable image or any
        // exception all leave 16. Because the cache is then positive, the resource is read only
        // once per run.
        cachedPlushieTextureSize = FALLBACK_PLUSHIE_TEXTURE_SIZE;
        try {
            Optional<class_3298> resource = class_310.method_1551().method_1478().method_14486(PLUSHIE_MARKER_TEXTURE);
            if (resource.isEmpty()) {
                return cachedPlushieTextureSize;
            }

            try (InputStream input = resource.get().method_14482()) {
                BufferedImage image = ImageIO.read(input);
                // Only a square image with a positive width replaces the fallback; a non-square
                // image keeps 16.
                if (image != null && image.getWidth() > 0 && image.getWidth() == image.getHeight()) {
                    cachedPlushieTextureSize = image.getWidth();
                }
            }
        } catch (Exception ignored) {
            cachedPlushieTextureSize = FALLBACK_PLUSHIE_TEXTURE_SIZE;
        }

        return cachedPlushieTextureSize;
    }
}
