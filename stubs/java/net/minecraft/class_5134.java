// Stand-in for Minecraft's attribute constants (intermediary class_5134): max health.
package net.minecraft;

public final class class_5134 {
    /**
     * The entry has no key here, unlike Minecraft's registered attribute.
     */
    public static final class_6880<class_1320> field_23716 = new class_6880<>(null);

    private class_5134() {
    }
}
