// Stand-in for Minecraft's entity attribute (intermediary class_1320).
package net.minecraft;

public class class_1320 {
}
