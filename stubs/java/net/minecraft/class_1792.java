// Stand-in for Minecraft's item (intermediary class_1792); its id lives in the registry.
package net.minecraft;

public class class_1792 {
    /** The registered item with this id, registered on first use. */
    public static class_1792 byId(String id) {
        class_2960 key = class_2960.method_60654(id);
        class_1792 item = class_7923.field_41178.method_10223(key);
        return item != null ? item : class_7923.field_41178.register(key, new class_1792());
    }
}
