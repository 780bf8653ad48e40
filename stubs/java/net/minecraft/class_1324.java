// Stand-in for Minecraft's attribute instance (intermediary class_1324).
package net.minecraft;

public class class_1324 {
    private final double value;

    public class_1324(double value) {
        this.value = value;
    }

    /**
     * Both methods return the same stored number, whereas Minecraft's attribute instance applies
     * its modifiers to the base value.
     */
    public double method_6194() {
        return value;
    }

    public double method_6201() {
        return value;
    }
}
