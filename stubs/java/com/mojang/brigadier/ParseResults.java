// Stand-in replacement of Brigadier written for this project's stand-in host.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

/** Outcome of CommandDispatcher.parse: the node reached, the arguments read, and the error if any. */
public class ParseResults<S> {
    private final CommandContext<S> context;
    private final CommandNode<S> lastNode;
    /**
     * Brigadier's ParseResults keeps a map of exceptions by node instead of a single error.
     */
    private final CommandSyntaxException error;

    public ParseResults(CommandContext<S> context, CommandNode<S> lastNode, CommandSyntaxException error) {
        this.context = context;
        this.lastNode = lastNode;
        this.error = error;
    }

    public String getInput() {
        return context.getInput();
    }

    public CommandContext<S> getContext() {
        return context;
    }

    public CommandNode<S> getLastNode() {
        return lastNode;
    }

    /** The parse error, or null when the whole input was read. */
    public CommandSyntaxException getError() {
        return error;
    }
}
