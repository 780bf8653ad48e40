/*
 * Decides whether an entity is a plushie. The entity's type must be registered as
 * cobblemon:pokemon, and its saved data must have the HideLabel, Silent and Unbattleable flags all
 * set. Each result is cached per entity instance in a WeakHashMap. Entries go away once the entity
 * is garbage collected, but an entity's flags are never re-checked after the first call.
 */
package com.valraria;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public final class PlushieEntityDetector {
    private static final class_2960 COBBLEMON_POKEMON_ID = class_2960.method_60655("cobblemon", "pokemon");
    private static final Map<class_1297, Boolean> PLUSHIE_CACHE = new WeakHashMap<>();

    private PlushieEntityDetector() {
    }

    public static boolean isPlushie(class_1297 entity) {
        if (entity == null) {
            return false;
        }

        Boolean cached = PLUSHIE_CACHE.get(entity);
        if (cached != null) {
            return cached;
        }

        boolean plushie = detectPlushie(entity);
        PLUSHIE_CACHE.put(entity, plushie);
        return plushie;
    }

    private static boolean detectPlushie(class_1297 entity) {
        if (!isCobblemonPokemon(entity)) {
            return false;
        }

        class_2487 tag = new class_2487();
        // The entity writes its data into a fresh tag. If that result is empty, no flags can be
        // read, so the answer is false.
        if (entity.method_5647(tag).method_33133()) {
            return false;
        }

        // All three flags are required. A missing key reads as false.
        return tag.method_10577("HideLabel")
                && tag.method_10577("Silent")
                && tag.method_10577("Unbattleable");
    }

    private static boolean isCobblemonPokemon(class_1297 entity) {
        return COBBLEMON_POKEMON_ID.equals(class_7923.field_41177.method_10221(entity.method_5864()));
    }
}
