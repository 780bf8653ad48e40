// Stand-in for Minecraft's client world (intermediary class_638): entities, time, weather, biome.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 {
    public final List<class_1297> entities = new ArrayList<>();
    public long timeOfDay;
    public boolean raining;
    public boolean thundering;
    public class_2960 biome = class_2960.method_60654("plains");

    public Iterable<class_1297> method_18112() {
        return entities;
    }

    public long method_8532() {
        return timeOfDay;
    }

    public boolean method_8419() {
        return raining;
    }

    public boolean method_8546() {
        return thundering;
    }

    /**
     * Ignores pos and gives the one biome field; Minecraft's biome depends on position.
     */
    public class_6880<class_1959> method_23753(class_2338 pos) {
        return new class_6880<>(new class_5321<>(biome));
    }
}
