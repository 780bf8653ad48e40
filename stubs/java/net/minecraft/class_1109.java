// Stand-in for Minecraft's positioned sound instance (intermediary class_1109): what was asked for.
package net.minecraft;

public record class_1109(class_2960 id, class_3419 category, float volume, float pitch, class_5819 random,
        boolean repeat, int repeatDelay, class_1113.class_1114 attenuation, double x, double y, double z,
        boolean relative) implements class_1113 {
    @Override
    public class_2960 method_4775() {
        return id;
    }

    @Override
    public String toString() {
        return id + " volume=" + volume + " pitch=" + pitch;
    }
}
