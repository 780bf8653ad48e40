// Stand-in for Minecraft's inventory slot (intermediary class_1735).
package net.minecraft;

public class class_1735 {
    public final int field_7873;
    public final int field_7872;
    /**
     * Kept here; Minecraft's slot reads from its inventory.
     */
    public class_1799 stack = class_1799.field_8037;

    public class_1735(int x, int y) {
        this.field_7873 = x;
        this.field_7872 = y;
    }

    public class_1799 method_7677() {
        return stack;
    }

    public boolean method_7681() {
        return !stack.method_7960();
    }
}
