// Stand-in for Minecraft's input utilities (intermediary class_3675): key codes, names and the
// keys the host says are held.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public final class class_3675 {
    public static final Set<Integer> heldKeys = new HashSet<>();
    public static final class_306 field_16237 = new class_306(-1);

    private class_3675() {
    }

    public static boolean method_15987(long window, int keyCode) {
        // The window handle is ignored and held keys come from the host's set, while Minecraft
        // asks GLFW.
        return heldKeys.contains(keyCode);
    }

    public record class_306(int method_1444) {
        /** Printable keys show their character; others their code. */
        public class_2561 method_27445() {
            boolean printable = (method_1444 >= 48 && method_1444 <= 57) || (method_1444 >= 65 && method_1444 <= 90);
            return class_2561.method_43470(printable ? String.valueOf((char) method_1444) : method_1444 < 0 ? "Unbound" : "Key " + method_1444);
        }
    }

    public enum class_307 {
        field_1668;

        public class_306 method_1447(int keyCode) {
            return new class_306(keyCode);
        }
    }
}
