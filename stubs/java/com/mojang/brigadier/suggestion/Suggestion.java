// Stand-in replacement of Brigadier written for this project's stand-in host.
package com.mojang.brigadier.suggestion;

/** One completion of the word being typed. */
public class Suggestion {
    /**
     * Only the text is kept; Brigadier's Suggestion also carries a string range and a tooltip.
     */
    private final String text;

    public Suggestion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
