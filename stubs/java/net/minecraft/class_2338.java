// Stand-in for Minecraft's block position (intermediary class_2338).
package net.minecraft;

public record class_2338(int method_10263, int method_10264, int method_10260) {
    @Override
    public String toString() {
        // Prints "x, y, z", while Minecraft's block position prints as BlockPos{x=…, y=…, z=…}.
        return method_10263 + ", " + method_10264 + ", " + method_10260;
    }
}
