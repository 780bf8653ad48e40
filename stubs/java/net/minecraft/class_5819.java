// Stand-in for Minecraft's random source (intermediary class_5819).
package net.minecraft;

/**
 * Minecraft's random source is an interface, not a java.util.Random subclass.
 */
public class class_5819 extends java.util.Random {
}
