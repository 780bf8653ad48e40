// Stand-in for Minecraft's command registry access (intermediary class_7157); nothing reads it.
package net.minecraft;

public class class_7157 {
}
