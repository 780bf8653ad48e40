/*
 * One record of the spawn database, filled by Gson. The lists default to empty. maxY and weight
 * stay null when absent and print as "--".
 */
package com.valraria;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class LegendarySpawnEntry {
    public String name;
    public List<String> times = new ArrayList<>();
    public List<String> biomes = new ArrayList<>();
    public List<String> weather = new ArrayList<>();
    public boolean underground;
    public boolean underwater;
    public Integer maxY;
    public Double weight;
}
