// Stand-in for Minecraft's in-game HUD (intermediary class_329): holds the chat and the boss bars.
package net.minecraft;

public class class_329 {
    private final class_338 chat = new class_338();
    private final class_337 bossBars = new class_337();

    public class_338 method_1743() {
        return chat;
    }

    public class_337 method_1740() {
        return bossBars;
    }
}
