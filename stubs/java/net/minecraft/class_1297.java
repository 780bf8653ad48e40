// Stand-in for Minecraft's entity (intermediary class_1297): id, name, type, position and saved tag.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    public UUID uuid = UUID.randomUUID();
    public class_2561 name = class_2561.method_43470("Entity");
    public class_1299<?> type;
    public class_2338 pos = new class_2338(0, 64, 0);
    public boolean removed;
    public final class_2487 nbt = new class_2487();

    public class_1297(class_1299<?> type) {
        this.type = type;
    }

    public boolean method_5851() {
        return false;
    }

    public int method_22861() {
        return 0xFFFFFF;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5476() {
        return name;
    }

    public class_2338 method_24515() {
        return pos;
    }

    public boolean method_31481() {
        return removed;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    /** Writes the entity's saved data into the tag and returns it. */
    public class_2487 method_5647(class_2487 tag) {
        // Only the entries put into nbt are copied, so no position, id or other entity field is
        // written, unlike Minecraft's entity saving.
        tag.values.putAll(nbt.values);
        return tag;
    }
}
