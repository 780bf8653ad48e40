/*
 * Cancels additions to Xaero's Minimap radar list for entities that PlushieEntityDetector flags,
 * but only while the misc option hidePlushiesOnXaeroRadar is TRUE. The hook runs at the head of
 * the target's add method and forces it to return false, so flagged entities never reach the list.
 */
package com.valraria.mixin.client.compat.xaero;

import com.valraria.ValraRiaConfig;
import com.valraria.ValraRiaConfigManager;
import com.valraria.PlushieEntityDetector;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Prevents Xaero's Minimap from adding hidden-plushie entities to the radar entity list.
 */
@Environment(EnvType.CLIENT)
@Pseudo
@Mixin(targets = "xaero/hud/minimap/radar/state/RadarList", remap = false)
public abstract class XaeroRadarListMixin {

    @Inject(method = "add", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void valraria$hidePlushieEntities(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        ValraRiaConfig config = ValraRiaConfigManager.INSTANCE.getConfig();
        // A missing config or misc section leaves the radar untouched.
        if (config == null || config.misc == null) {
            return;
        }
        if (!Boolean.TRUE.equals(config.misc.hidePlushiesOnXaeroRadar)) {
            return;
        }

        if (PlushieEntityDetector.isPlushie(entity)) {
            cir.setReturnValue(false);
        }
    }
}
