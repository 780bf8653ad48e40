/*
 * Static tests on Pokémon entities; SpawnAlertSystem drops any entity for which isLikelyWild
 * returns false.
 */
package com.valraria.spawnalert;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1324;
import net.minecraft.class_5134;

@Environment(EnvType.CLIENT)
public final class SpawnAlertEntityFilters {
    private SpawnAlertEntityFilters() {
    }

    /**
     * The first check that decides wins. A non-null method_6139() rejects, the poke_snack_crumbed
     * aspect accepts ahead of the rest, method_5987() true rejects, a scale modifier of at least
     * 2.0 rejects, and a level above 1 accepts. A level-1 entity passes only if its max-health
     * attribute's method_6194() and method_6201() values differ.
     */
    public static boolean isLikelyWild(PokemonEntity entity) {
        if (entity == null) {
            return false;
        }

        if (entity.method_6139() != null) {
            return false;
        }

        if (entity.getAspects().contains("poke_snack_crumbed")) {
            return true;
        }

        if (entity.method_5987()) {
            return false;
        }

        if (entity.getPokemon().getScaleModifier() >= 2.0F) {
            return false;
        }

        if (entity.getPokemon().getLevel() > 1) {
            return true;
        }

        class_1324 maxHealth = entity.method_5996(class_5134.field_23716);
        return maxHealth != null && maxHealth.method_6194() != maxHealth.method_6201();
    }

    public static boolean isBusy(PokemonEntity entity) {
        // Null counts as not busy.
        return entity != null && !entity.getBusyLocks().isEmpty();
    }
}
