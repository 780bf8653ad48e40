// Stand-in for Cobblemon's species registry: the species the host registers.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PokemonSpecies {
    private static final List<Species> SPECIES = new ArrayList<>();

    private PokemonSpecies() {
    }

    public static Collection<Species> getSpecies() {
        return SPECIES;
    }

    public static Species getByName(String name) {
        // Cobblemon's getByName looks up a cobblemon identifier rather than comparing names
        // ignoring case.
        return SPECIES.stream().filter(s -> s.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public static Species register(String name, int dexNumber) {
        Species species = new Species(name, dexNumber);
        SPECIES.add(species);
        return species;
    }
}
