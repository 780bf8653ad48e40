// Stand-in for Minecraft's entity type (intermediary class_1299); its id lives in the registry.
package net.minecraft;

public class class_1299<T> {
}
