/*
 * Adds client-only glow state to every entity through the duck interface: a flag that forces the
 * glowing check to return true and an optional colour that replaces the glow colour. Both live on
 * the entity instance and are set from outside. With the flag false and the colour null, vanilla
 * results pass through untouched.
 */
package com.valraria.mixin.client;

import com.valraria.duck.DuckGlowableEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1297.class)
public abstract class EntityGlowMixin implements DuckGlowableEntity {
    /**
     * Null means no colour override; any non-null value, including 0, replaces the vanilla colour.
     */
    @Unique private Integer valraria$clientGlowColor = null;
    @Unique private boolean valraria$clientGlowing = false;

    @Override
    public void valraria$setClientGlowColor(Integer rgb) {
        this.valraria$clientGlowColor = rgb;
    }

    @Override
    public void valraria$setClientGlowing(boolean glowing) {
        this.valraria$clientGlowing = glowing;
    }

    @Override
    public Integer valraria$getClientGlowColor() {
        return this.valraria$clientGlowColor;
    }

    /**
     * This only forces true; when the flag is false the vanilla check still decides, so glow from
     * the game itself is never hidden here.
     */
    @Inject(method = "method_5851", at = @At("HEAD"), cancellable = true)
    private void valraria$applyClientGlow(CallbackInfoReturnable<Boolean> cir) {
        if (this.valraria$clientGlowing) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_22861", at = @At("HEAD"), cancellable = true)
    private void valraria$overrideGlowColor(CallbackInfoReturnable<Integer> cir) {
        if (this.valraria$clientGlowColor != null) {
            cir.setReturnValue(this.valraria$clientGlowColor);
        }
    }
}
