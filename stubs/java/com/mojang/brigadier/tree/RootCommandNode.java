// Stand-in replacement of Brigadier written for this project's stand-in host.
package com.mojang.brigadier.tree;

/** The nameless top of the tree; its children are the registered commands. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null);
    }

    @Override
    public String getName() {
        return "";
    }
}
