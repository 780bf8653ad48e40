// Stand-in for Minecraft's custom data component (intermediary class_9279).
package net.minecraft;

public record class_9279(class_2487 tag) {
    public boolean method_57450(String key) {
        return tag.method_10545(key);
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
