// Stand-in replacement of Brigadier written for this project's stand-in host.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** Holds the command tree; parses, runs and completes lines typed without the leading slash. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds a command; one already registered under the same name is merged with it. */
    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    /** Whether the first word of the line (a leading '/' is ignored) is a registered command. */
    public boolean hasCommand(String line) {
        String trimmed = line.startsWith("/") ? line.substring(1) : line;
        int space = trimmed.indexOf(' ');
        String name = space < 0 ? trimmed : trimmed.substring(0, space);
        return root.getChild(name) instanceof LiteralCommandNode;
    }

    public ParseResults<S> parse(String input, S source) {
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        int pos = 0;
        while (pos < input.length()) {
            if (node != root) {
                if (input.charAt(pos) != ' ') {
                    return failed(input, source, arguments, node, "Expected whitespace between arguments", pos);
                }
                pos++;
            }
            // Unlike Brigadier, which tries every candidate child and keeps the best parse, this
            // stub commits to the first child that reads and never backtracks.
            Match<S> match = matchChild(node, input, pos, arguments);
            if (match == null) {
                String message = node == root ? "Unknown command" : "Incorrect argument for command";
                int wordEnd = input.indexOf(' ', pos);
                return failed(input, source, arguments, node, message, wordEnd < 0 ? input.length() : wordEnd);
            }
            node = match.node();
            pos = match.end();
        }
        return new ParseResults<>(new CommandContext<>(source, input, arguments), node, null);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getError() != null) {
            throw parse.getError();
        }
        if (parse.getLastNode() == root) {
            throw new CommandSyntaxException("Unknown command", parse.getInput(), 0);
        }
        Command<S> command = parse.getLastNode().getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", parse.getInput(),
                    parse.getInput().length());
        }
        return command.run(parse.getContext());
    }

    /** Completions for the word at the end of {@code input}. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Walk over every whole word that is followed by a space; the rest is the word being typed.
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        int start = 0;
        // Brigadier's getCompletionSuggestions takes ParseResults, not the raw line and source as
        // here.
        while (true) {
            Map<String, Object> trial = new LinkedHashMap<>(arguments);
            Match<S> match = matchChild(node, input, start, trial);
            if (match == null || match.end() >= input.length() || input.charAt(match.end()) != ' ') {
                break;
            }
            arguments = trial;
            node = match.node();
            start = match.end() + 1;
        }

        CommandContext<S> context = new CommandContext<>(source, input, arguments);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            CompletableFuture<Suggestions> future;
            try {
                future = child.listSuggestions(context, new SuggestionsBuilder(input, start));
            } catch (CommandSyntaxException | RuntimeException e) {
                future = null;
            }
            futures.add(future == null ? Suggestions.emptyFuture() : future.exceptionally(e -> Suggestions.empty()));
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0]))
                .thenApply(done -> Suggestions.merge(futures.stream().map(CompletableFuture::join).toList()));
    }

    /** The child that reads the text at {@code start}: a matching literal wins over any argument. */
    private Match<S> matchChild(CommandNode<S> node, String input, int start, Map<String, Object> arguments) {
        for (boolean literals : new boolean[] {true, false}) {
            for (CommandNode<S> child : node.getChildren()) {
                int end = (child instanceof LiteralCommandNode) == literals ? child.parse(input, start, arguments) : -1;
                if (end >= 0) {
                    return new Match<>(child, end);
                }
            }
        }
        return null;
    }

    private ParseResults<S> failed(String input, S source, Map<String, Object> arguments, CommandNode<S> node,
            String message, int cursor) {
        return new ParseResults<>(new CommandContext<>(source, input, arguments), node,
                new CommandSyntaxException(message, input, cursor));
    }

    private record Match<S>(CommandNode<S> node, int end) {
    }
}
