// Stand-in for Cobblemon's Pokedex knowledge levels.
package com.cobblemon.mod.common.api.pokedex;

public enum PokedexEntryProgress {
    UNREGISTERED, SEEN, OWNED
}
