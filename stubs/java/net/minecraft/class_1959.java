// Stand-in for Minecraft's biome (intermediary class_1959); only its registry key is read.
package net.minecraft;

/**
 * Empty here, while Minecraft's biome holds its weather and colour settings.
 */
public class class_1959 {
}
