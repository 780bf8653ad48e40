// Stand-in for Minecraft's game options (intermediary class_315): HUD hidden and menu blur.
package net.minecraft;

public class class_315 {
    public boolean field_1842;
    private final class_7172<Integer> menuBlur = new class_7172<>(5);

    public class_7172<Integer> method_57702() {
        return menuBlur;
    }

    public int method_57703() {
        return menuBlur.method_41753();
    }
}
