// Stand-in for Minecraft's local player (intermediary class_746): inventory, held item, messages.
package net.minecraft;

public class class_746 extends class_1309 {
    private final class_1661 inventory = new class_1661();
    public class_1703 field_7512 = new class_1703();

    public class_746(class_1299<?> type) {
        super(type);
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1799 method_6047() {
        return inventory.field_7547.get(inventory.field_7545);
    }

    public void method_43496(class_2561 message) {
        method_7353(message, false);
    }

    /** An overlay message goes to the action bar, which the stand-in only prints. */
    public void method_7353(class_2561 message, boolean overlay) {
        if (overlay) {
            System.out.println("[actionbar] " + message.getString());
        } else {
            class_310.method_1551().field_1705.method_1743().method_1812(message);
        }
    }

    /** No blocks exist in the stand-in world, so every entity is in sight. */
    public boolean method_6057(class_1297 entity) {
        return true;
    }
}
