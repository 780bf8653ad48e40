// Stand-in replacement of Brigadier written for this project's stand-in host.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** How an argument reads its text: where it ends in the input, and what value that text becomes. */
public interface ArgumentType<T> {
    /** Index just past this argument's text when it starts at {@code start}. */
    int findEnd(String input, int start);

    /**
     * Brigadier's ArgumentType parses from a StringReader instead.
     */
    T parse(String text) throws CommandSyntaxException;
}
