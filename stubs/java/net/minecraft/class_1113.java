// Stand-in for Minecraft's sound instance (intermediary class_1113).
package net.minecraft;

public interface class_1113 {
    static class_5819 method_43221() {
        return new class_5819();
    }

    class_2960 method_4775();

    enum class_1114 {
        field_5478, field_5476
    }
}
