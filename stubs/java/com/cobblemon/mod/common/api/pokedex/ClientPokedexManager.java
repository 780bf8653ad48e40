// Stand-in for Cobblemon's client Pokedex data: what the player knows of each species.
package com.cobblemon.mod.common.api.pokedex;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;

public class ClientPokedexManager {
    public final Map<class_2960, PokedexEntryProgress> knowledge = new HashMap<>();

    public PokedexEntryProgress getHighestKnowledgeForSpecies(class_2960 species) {
        return knowledge.getOrDefault(species, PokedexEntryProgress.UNREGISTERED);
    }
}
