// Stand-in for Minecraft's chat text (intermediary class_2561): literal content, style, siblings.
package net.minecraft;

import java.util.List;

public interface class_2561 extends class_5348 {
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    static class_5250 method_43473() {
        return new class_5250("");
    }

    class_2583 method_10866();

    List<class_2561> method_10855();

    String getString();
}
