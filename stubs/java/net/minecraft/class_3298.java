// Stand-in for Minecraft's resource (intermediary class_3298): opens a class-path file.
package net.minecraft;

import java.io.InputStream;

public class class_3298 {
    private final String path;

    public class_3298(String path) {
        this.path = path;
    }

    public InputStream method_14482() {
        return class_3298.class.getResourceAsStream(path);
    }
}
