// Stand-in for Minecraft's boss bar (intermediary class_1259): id, name and progress.
package net.minecraft;

import java.util.UUID;

public class class_1259 {
    private final UUID id;
    private final class_2561 name;

    public class_1259(UUID id, class_2561 name) {
        this.id = id;
        this.name = name;
    }

    public UUID method_5407() {
        return id;
    }

    public class_2561 method_5414() {
        return name;
    }
}
