// Stand-in for Cobblemon's Pokemon: species, nickname, level and scale.
package com.cobblemon.mod.common.pokemon;

import net.minecraft.class_5250;

public class Pokemon {
    public Species species;
    public class_5250 nickname;
    public int level = 5;
    public float scaleModifier = 1.0F;

    /**
     * Unlike Cobblemon's argument-free constructor, this stub needs a species.
     */
    public Pokemon(Species species) {
        this.species = species;
    }

    public Species getSpecies() {
        return species;
    }

    public class_5250 getNickname() {
        return nickname;
    }

    public int getLevel() {
        return level;
    }

    public float getScaleModifier() {
        return scaleModifier;
    }
}
