// Stand-in for Brigadier's Suggestions; Maven Central does not serve Brigadier.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.TreeSet;

public final class Suggestions {
    private final List<String> list;

    public Suggestions(Iterable<String> texts) {
        // Case-only duplicates collapse here, unlike Brigadier.
        TreeSet<String> sorted = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        texts.forEach(sorted::add);
        this.list = List.copyOf(sorted);
    }

    public List<String> getList() {
        return list;
    }
}
