// Stand-in for Minecraft's window (intermediary class_1041): a fixed scaled size and a handle.
package net.minecraft;

public class class_1041 {
    public int method_4486() {
        return 480;
    }

    public int method_4502() {
        return 270;
    }

    public long method_4490() {
        return 1L;
    }
}
