// Stand-in for Cobblemon's species: name, dex number and id.
package com.cobblemon.mod.common.pokemon;

import java.util.List;
import java.util.Locale;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public class Species {
    private final String name;
    private final int dexNumber;

    public Species(String name, int dexNumber) {
        this.name = name;
        this.dexNumber = dexNumber;
    }

    public String getName() {
        return name;
    }

    public int getNationalPokedexNumber() {
        return dexNumber;
    }

    /**
     * Fixed at true in this stub; Cobblemon keeps an implemented flag for each species.
     */
    public boolean getImplemented() {
        return true;
    }

    public class_5250 getTranslatedName() {
        return class_2561.method_43470(name);
    }

    public class_2960 getResourceIdentifier() {
        return class_2960.method_60655("cobblemon", name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", ""));
    }

    public FormData getStandardForm() {
        return new FormData(List.of());
    }
}
