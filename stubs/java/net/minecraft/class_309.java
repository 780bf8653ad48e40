// Stand-in for Minecraft's keyboard handler (intermediary class_309): keeps the clipboard.
package net.minecraft;

public class class_309 {
    /**
     * A plain field here, while Minecraft reads and writes the system clipboard.
     */
    private String clipboard = "";

    public void method_1455(String text) {
        clipboard = text;
    }

    public String method_1460() {
        return clipboard;
    }
}
