// Stand-in for Minecraft's string-visitable text (intermediary class_5348).
package net.minecraft;

/**
 * Only getString; Minecraft's interface is built on visit methods.
 */
public interface class_5348 {
    String getString();
}
