/*
 * Builds the client-side stats command, which opens ValraRiaStatsScreen with a null parent.
 */
package com.valraria.stats;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ValraRiaStatsCommand {
    private ValraRiaStatsCommand() {
    }

    public static LiteralArgumentBuilder<FabricClientCommandSource> createStatsCommand() {
        return ClientCommandManager.literal("stats")
                .executes(context -> execute());
    }

    private static int execute() {
        class_310 minecraft = class_310.method_1551();
        // The screen is handed to method_18858 as a task instead of being set inside the command
        // callback, and 1 is returned as the command's result.
        minecraft.method_18858(() -> minecraft.method_1507(new ValraRiaStatsScreen(null)));
        return 1;
    }
}
