// Stand-in for Minecraft's sound event constants (intermediary class_3417): the two the mod names.
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_17265 = new class_3414(class_2960.method_60654("block.note_block.bell"));
    public static final class_3414 field_14709 = new class_3414(class_2960.method_60654("entity.experience_orb.pickup"));

    private class_3417() {
    }
}
