// Stand-in for Minecraft's ordered text (intermediary class_5481): one wrapped line.
package net.minecraft;

/**
 * Minecraft's ordered text is an interface visited character by character, not a record.
 */
public record class_5481(String text, int color) {
}
