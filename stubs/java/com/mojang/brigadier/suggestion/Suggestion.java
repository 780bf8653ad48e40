// Stand-in replacement of Brigadier written for this project's stand-in host.
package com.mojang.brigadier.suggestion;

/** One completion: {@code text} replaces the input from {@code start} to the end of the input. */
public class Suggestion {
    private final int start;
    private final String text;

    public Suggestion(int start, String text) {
        this.start = start;
        this.text = text;
    }

    public int getStart() {
        return start;
    }

    public String getText() {
        return text;
    }

    /** The input with the word under the cursor replaced by this suggestion. */
    public String apply(String input) {
        return input.substring(0, Math.min(start, input.length())) + text;
    }
}
