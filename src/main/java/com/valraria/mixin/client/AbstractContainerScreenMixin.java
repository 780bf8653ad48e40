/*
 * Feeds container screens to the card, storage-cooldown and category trackers on every frame,
 * after vanilla drawing finishes. The category tracker's answer decides whether the shadowed slot
 * is also reported as hovered on that frame. On mouse press, the same slot is reported as clicked,
 * but only while category tracking is active. Both hooks read the slot field at the moment they
 * run and never change vanilla results.
 */
package com.valraria.mixin.client;

import com.valraria.CardCollectionTracker;
import com.valraria.StorageMenuCooldowns;
import com.valraria.StsCategoryTracker;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_332;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public abstract class AbstractContainerScreenMixin<T extends class_1703> {
    /**
     * The screen's own slot field; it is read on each render and each click and never written
     * here.
     */
    @Shadow protected class_1735 field_2787;

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void valraria$onContainerRendered(class_332 guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        CardCollectionTracker.onContainerRendered((class_465<?>) (Object) this);
        StorageMenuCooldowns.INSTANCE.onContainerRendered((class_465<?>) (Object) this);
        // Hovered-slot reports are sent only on frames where the category tracker accepted this
        // screen.
        if (StsCategoryTracker.onContainerRendered((class_465<?>) (Object) this)) {
            StsCategoryTracker.onHoveredSlot(this.field_2787);
        }
    }

    /**
     * HEAD records the slot before the screen handles the press; the returnable is never set, so
     * the click proceeds normally.
     */
    @Inject(method = "method_25402", at = @At("HEAD"))
    private void valraria$trackStsClickedSlot(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        if (StsCategoryTracker.isTrackingStsCategories()) {
            StsCategoryTracker.onClickedSlot(this.field_2787);
        }
    }
}
