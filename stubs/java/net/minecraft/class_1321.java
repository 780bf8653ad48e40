// Stand-in for Minecraft's tameable entity (intermediary class_1321): the owner's id.
package net.minecraft;

import java.util.UUID;

public class class_1321 extends class_1308 {
    public UUID owner;

    public class_1321(class_1299<?> type) {
        super(type);
    }

    public UUID method_6139() {
        return owner;
    }
}
