// Stand-in replacement of Brigadier written for this project's stand-in host.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    /** One word: everything up to the next space. */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    /** The rest of the line, spaces included. */
    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public int findEnd(String input, int start) {
        if (greedy) {
            return input.length();
        }
        // Brigadier's word() stops at any character other than letters, digits and _-.+; this stub
        // reads everything up to the next space.
        int space = input.indexOf(' ', start);
        return space < 0 ? input.length() : space;
    }

    @Override
    public String parse(String text) {
        return text;
    }
}
