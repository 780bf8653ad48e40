/*
 * Registers a client command that echoes the given text into chat behind a debug prefix and then
 * passes it to MyReminderClient.debugInjectChatMessage, so trigger text can be fed in by hand.
 */
package com.valraria;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class DebugTriggerCommand {

    private DebugTriggerCommand() {
    }

    /**
     * Usage is karpdebug trigger followed by text; greedyString takes the rest of the line as
     * text, spaces included.
     */
    public static LiteralArgumentBuilder<FabricClientCommandSource> createCommand() {
        return ClientCommandManager.literal("karpdebug")
                .then(ClientCommandManager.literal("trigger")
                        .then(ClientCommandManager.argument("text", StringArgumentType.greedyString())
                                .executes(ctx -> execute(StringArgumentType.getString(ctx, "text")))
                        )
                );
    }

    /**
     * Returns 0 and does nothing for blank text, and 1 otherwise. The echo is skipped when
     * client.field_1724 is null, but the text is still forwarded.
     */
    private static int execute(String text) {
        if (text == null || text.isBlank()) {
            return 0;
        }

        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            client.field_1705.method_1743().method_1812(
                    class_2561.method_43470("[ValraRia Debug] ")
                            .method_27692(class_124.field_1076)
                            .method_10852(class_2561.method_43470(text).method_27692(class_124.field_1080))
            );
        }

        MyReminderClient.debugInjectChatMessage(text);
        return 1;
    }
}
