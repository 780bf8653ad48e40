/*
 * Keeps BoostTimerTracker fed with every boss bar before each overlay render pass. When the hide
 * option is on, it also swaps the map view that the render method iterates for a filtered copy.
 * The inject runs first and reads the full map. The tracker therefore sees boost bars even while
 * they are hidden from the screen.
 */
package com.valraria.mixin.client;

import com.valraria.BoostTimerTracker;
import com.valraria.ValraRiaConfigManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_337;
import net.minecraft.class_345;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_337.class)
public abstract class BossHealthOverlayMixin {
    @Shadow
    @Final
    private Map<UUID, class_345> field_2060;

    @Inject(method = "method_1796", at = @At("HEAD"))
    private void valraria$updateBoostTimerTracker(CallbackInfo ci) {
        // This reads the map directly, not through the redirected call, so hidden boost bars still
        // reach the tracker.
        BoostTimerTracker.updateFromBossBars(this.field_2060.values());
    }

    /**
     * Redirects the values() calls made inside the render method, so only the bars returned here
     * are drawn.
     */
    @Redirect(
            method = "method_1796",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/Map;values()Ljava/util/Collection;"
            )
    )
    private Collection<class_345> valraria$hideUnwantedBossBars(Map<UUID, class_345> events) {
        // Boolean.TRUE.equals treats a null setting as off, returning the live view unchanged.
        if (!Boolean.TRUE.equals(ValraRiaConfigManager.INSTANCE.getConfig().misc.hideBoostTimerBossBars)) {
            return events.values();
        }

        // A new list is built so the shared map itself is never modified; a bar is dropped when
        // its name text matches a boost timer.
        Collection<class_345> visibleEvents = new ArrayList<>();
        for (class_345 event : events.values()) {
            if (!BoostTimerTracker.isBoostTimerBossBar(event.method_5414().getString())) {
                visibleEvents.add(event);
            }
        }

        return visibleEvents;
    }
}
