// Stand-in replacement of Brigadier written for this project's stand-in host.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** A named value read by an ArgumentType, with optional custom suggestions. */
public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;
    private final SuggestionProvider<S> customSuggestions;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command,
            SuggestionProvider<S> customSuggestions) {
        super(command);
        this.name = name;
        this.type = type;
        this.customSuggestions = customSuggestions;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int parse(String input, int start, Map<String, Object> arguments) {
        int end = type.findEnd(input, start);
        if (end <= start || end > input.length()) {
            return -1;
        }
        try {
            arguments.put(name, type.parse(input.substring(start, end)));
            return end;
        } catch (CommandSyntaxException e) {
            return -1;
        }
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException {
        // Only offer completions when this argument would reach the cursor (the end of the input).
        if (customSuggestions == null
                || type.findEnd(builder.getInput(), builder.getStart()) != builder.getInput().length()) {
            // With no custom provider, Brigadier falls back to the argument type's own
            // listSuggestions; this stub offers nothing in that case.
            return Suggestions.emptyFuture();
        }
        return customSuggestions.getSuggestions(context, builder);
    }
}
