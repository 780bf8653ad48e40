// Stand-in for Cobblemon's GUI model drawing; the stand-in host has no model renderer, so it draws
// nothing.
package com.cobblemon.mod.common.client.gui;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import net.minecraft.class_4587;
import org.joml.Quaternionf;

public final class PokemonGuiUtilsKt {
    private PokemonGuiUtilsKt() {
    }

    public static void drawProfilePokemon(RenderablePokemon pokemon, class_4587 matrices, Quaternionf rotation, PoseType pose,
            FloatingState state, float partialTicks, float scale, ProfileTransformType transform, boolean applyProfileTransform,
            float r, float g, float b, float a, float headYaw, float headPitch, int light) {
    }
}
