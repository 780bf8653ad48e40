// Stand-in for Minecraft's chat HUD (intermediary class_338): keeps and prints each line.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_338 {
    /**
     * Keeps every message, while Minecraft's chat drops the oldest ones.
     */
    public final List<class_2561> messages = new ArrayList<>();

    public void method_1812(class_2561 message) {
        messages.add(message);
        System.out.println("[chat] " + message.getString());
    }
}
