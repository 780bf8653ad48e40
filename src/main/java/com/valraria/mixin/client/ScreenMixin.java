/*
 * Cancels the background blur at its start for the mod's own screens. The stats, chest shop
 * breakdown, balance history, pay log and dex helper screens never blur. The config screen skips
 * blur only while its clean HUD preview is on. Every other screen blurs as usual, because the
 * callback is left alone.
 */
package com.valraria.mixin.client;

import com.valraria.SimpleConfigScreen;
import com.valraria.dexhelper.DexHelperFeature;
import com.valraria.stats.BalanceHistoryScreen;
import com.valraria.stats.ChestShopBreakdownScreen;
import com.valraria.stats.ValraRiaStatsScreen;
import com.valraria.stats.PayLogScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_437.class)
public abstract class ScreenMixin {
    @Inject(method = "method_57734(F)V", at = @At("HEAD"), cancellable = true)
    private void valraria$skipBlurForOwnScreens(float blurStrength, CallbackInfo ci) {
        // The config screen blurs normally unless isCleanHudPreview returns true.
        if ((Object) this instanceof SimpleConfigScreen configScreen && configScreen.isCleanHudPreview()) {
            ci.cancel();
            // Each match returns at once, so cancel is called at most once per invocation.
            return;
        }

        if ((Object) this instanceof ValraRiaStatsScreen) {
            ci.cancel();
            return;
        }

        if ((Object) this instanceof ChestShopBreakdownScreen) {
            ci.cancel();
            return;
        }

        if ((Object) this instanceof BalanceHistoryScreen) {
            ci.cancel();
            return;
        }

        if ((Object) this instanceof PayLogScreen) {
            ci.cancel();
            return;
        }

        if ((Object) this instanceof DexHelperFeature.DexHelperScreen) {
            ci.cancel();
        }
    }
}
