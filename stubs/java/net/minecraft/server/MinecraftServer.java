// Stand-in for Minecraft's integrated server (net.minecraft.server.MinecraftServer): the method the
// mod's common mixin targets.
package net.minecraft.server;

public class MinecraftServer {
    public void method_3735() {
    }
}
