// Stand-in replacement of Brigadier written for this project's stand-in host.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());

    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }

    public List<Suggestion> getList() {
        return list;
    }

    public static Suggestions empty() {
        return EMPTY;
    }

    public static CompletableFuture<Suggestions> emptyFuture() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /** Joins several results, dropping repeated texts and sorting them case-insensitively. */
    public static Suggestions merge(Collection<Suggestions> all) {
        // Brigadier's merge also takes the command and treats suggestions with different ranges as
        // distinct; here the text alone is the key and null results are skipped.
        Map<String, Suggestion> byText = new LinkedHashMap<>();
        for (Suggestions suggestions : all) {
            if (suggestions != null) {
                suggestions.list.forEach(s -> byText.putIfAbsent(s.getText(), s));
            }
        }
        List<Suggestion> sorted = new ArrayList<>(byText.values());
        sorted.sort(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER));
        return new Suggestions(sorted);
    }
}
