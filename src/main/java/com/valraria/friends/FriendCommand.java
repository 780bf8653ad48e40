/*
 * Builds a client-side "friend" command with add, remove, online and list branches. Each branch
 * hands its work to the FriendManager singleton and returns that method's int as the Brigadier
 * command result. "add" suggests names from the connection's current player list, while "remove"
 * suggests names already saved. Both suggesters do case-insensitive prefix matching against the
 * text typed so far, and they keep each name's original case in the suggestion.
 */
package com.valraria.friends;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_310;
import net.minecraft.class_640;

@Environment(EnvType.CLIENT)
public final class FriendCommand {

    private FriendCommand() {
    }

    /**
     * StringArgumentType.word() reads one unquoted token, so a name containing a space cannot be
     * passed. Only the add and remove branches take a name.
     */
    public static LiteralArgumentBuilder<FabricClientCommandSource> createCommand() {
        return ClientCommandManager.literal("friend")
                .then(ClientCommandManager.literal("add")
                        .then(ClientCommandManager.argument("name", StringArgumentType.word())
                                .suggests(FriendCommand::suggestOnlinePlayerNames)
                                .executes(context -> FriendManager.INSTANCE.addFriend(
                                        StringArgumentType.getString(context, "name")))))
                .then(ClientCommandManager.literal("remove")
                        .then(ClientCommandManager.argument("name", StringArgumentType.word())
                                .suggests(FriendCommand::suggestSavedFriendNames)
                                .executes(context -> FriendManager.INSTANCE.removeFriend(
                                        StringArgumentType.getString(context, "name")))))
                .then(ClientCommandManager.literal("online")
                        .executes(context -> FriendManager.INSTANCE.showOnlineFriends()))
                .then(ClientCommandManager.literal("list")
                        .executes(context -> FriendManager.INSTANCE.showFriendList()));
    }

    /**
     * Returns empty suggestions if the client instance or method_1562() is null. Otherwise it
     * walks method_2880(), skipping null entries, entries whose method_2966() is null, and null or
     * blank names.
     */
    private static CompletableFuture<Suggestions> suggestOnlinePlayerNames(CommandContext<FabricClientCommandSource> context,
                                                                           SuggestionsBuilder builder) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft == null || minecraft.method_1562() == null) {
            return builder.buildFuture();
        }

        // Lowercasing with Locale.ROOT keeps the match independent of the user's locale; Turkish
        // casing of "I", for example, would break matches otherwise. Typing "jo" matches "John".
        String remainingLower = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (class_640 playerInfo : minecraft.method_1562().method_2880()) {
            if (playerInfo == null || playerInfo.method_2966() == null) {
                continue;
            }

            String name = playerInfo.method_2966().getName();
            if (name == null || name.isBlank()) {
                continue;
            }

            if (name.toLowerCase(Locale.ROOT).startsWith(remainingLower)) {
                builder.suggest(name);
            }
        }
        return builder.buildFuture();
    }

    /**
     * Filters the names from getFriendNameSuggestions with the same case-insensitive prefix test
     * used for online players.
     */
    private static CompletableFuture<Suggestions> suggestSavedFriendNames(CommandContext<FabricClientCommandSource> context,
                                                                          SuggestionsBuilder builder) {
        String remainingLower = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String name : FriendManager.INSTANCE.getFriendNameSuggestions()) {
            if (name.toLowerCase(Locale.ROOT).startsWith(remainingLower)) {
                builder.suggest(name);
            }
        }
        return builder.buildFuture();
    }
}
