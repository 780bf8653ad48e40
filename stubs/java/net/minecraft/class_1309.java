// Stand-in for Minecraft's living entity (intermediary class_1309): attributes.
package net.minecraft;

public class class_1309 extends class_1297 {
    public double maxHealth = 20.0;

    public class_1309(class_1299<?> type) {
        super(type);
    }

    public class_1324 method_5996(class_6880<class_1320> attribute) {
        return attribute == class_5134.field_23716 ? new class_1324(maxHealth) : null;
    }
}
