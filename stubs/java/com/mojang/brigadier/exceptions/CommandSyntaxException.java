// Stand-in replacement of Brigadier written for this project's stand-in host.
package com.mojang.brigadier.exceptions;

/** A parse or execution error; getMessage() reads like "Unknown command at position 0: foo<--[HERE]". */
public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        // Stack traces are never recorded here, while Brigadier records them by default.
        super(input == null || cursor < 0 ? message : message + " at position " + cursor + ": "
                + (cursor > 10 ? "..." + input.substring(cursor - 10, cursor) : input.substring(0, cursor))
                + "<--[HERE]", null, false, false);
    }
}
