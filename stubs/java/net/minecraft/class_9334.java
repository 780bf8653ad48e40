// Stand-in for Minecraft's data component types (intermediary class_9334): custom data.
package net.minecraft;

public final class class_9334 {
    public static final class_9331<class_9279> field_49628 =
            class_7923.field_49658.register(class_2960.method_60654("custom_data"), new class_9331<>("minecraft:custom_data"));

    private class_9334() {
    }
}
