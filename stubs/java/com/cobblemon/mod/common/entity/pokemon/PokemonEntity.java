// Stand-in for Cobblemon's Pokemon entity: its Pokemon, aspects and busy locks.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.class_1299;
import net.minecraft.class_1321;

public class PokemonEntity extends class_1321 {
    private final Pokemon pokemon;
    public final Set<String> aspects = new HashSet<>();
    public final List<Object> busyLocks = new ArrayList<>();

    /**
     * Takes no world, unlike Cobblemon's entity, which is built with one.
     */
    public PokemonEntity(class_1299<?> type, Pokemon pokemon) {
        super(type);
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public Set<String> getAspects() {
        return aspects;
    }

    public List<Object> getBusyLocks() {
        return busyLocks;
    }
}
