// Stand-in for Minecraft's client boss bar (intermediary class_345).
package net.minecraft;

import java.util.UUID;

public class class_345 extends class_1259 {
    public class_345(UUID id, class_2561 name) {
        super(id, name);
    }
}
