/*
 * Sets or clears the client-side glow flag on Pokémon entities through DuckGlowableEntity;
 * entities that do not implement it are left unchanged.
 */
package com.valraria.spawnalert;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.valraria.duck.DuckGlowableEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
final class SpawnAlertGlowHelper {
    private SpawnAlertGlowHelper() {
    }

    static void applyGlow(PokemonEntity entity) {
        // Both paths reset the glow colour to null, so glow set here carries no custom colour.
        if (entity instanceof DuckGlowableEntity glowable) {
            glowable.valraria$setClientGlowColor(null);
            glowable.valraria$setClientGlowing(true);
        }
    }

    static void clearGlow(PokemonEntity entity) {
        if (entity instanceof DuckGlowableEntity glowable) {
            glowable.valraria$setClientGlowing(false);
            glowable.valraria$setClientGlowColor(null);
        }
    }
}
