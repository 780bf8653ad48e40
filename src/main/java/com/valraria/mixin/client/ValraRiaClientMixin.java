/*
 * Hooks the client's screen-change method at its head, so the card, storage-cooldown and category
 * trackers all receive the incoming screen before the client switches to it. A second head hook on
 * another client method has a body that does nothing.
 */
package com.valraria.mixin.client;

import com.valraria.CardCollectionTracker;
import com.valraria.StorageMenuCooldowns;
import com.valraria.StsCategoryTracker;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class ValraRiaClientMixin {
    @Inject(at = @At("HEAD"), method = "method_1514")
    private void init(CallbackInfo info) {
    }

    @Inject(method = "method_1507", at = @At("HEAD"))
    private void valraria$onScreenChanged(class_437 screen, CallbackInfo ci) {
        // The order is fixed: card tracker first, then cooldowns, then categories, all before the
        // client's own handling runs.
        CardCollectionTracker.onScreenChanged(screen);
        StorageMenuCooldowns.INSTANCE.onScreenChanged(screen);
        StsCategoryTracker.onScreenChanged(screen);
    }
}
