// Stand-in for Brigadier's SuggestionsBuilder; Maven Central does not serve Brigadier.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public final class SuggestionsBuilder {
    private final String remaining;
    private final List<String> result = new ArrayList<>();

    /** Completes the text that starts at start in input. */
    public SuggestionsBuilder(String input, int start) {
        this.remaining = input.substring(start);
    }

    public String getRemainingLowerCase() {
        return remaining.toLowerCase(Locale.ROOT);
    }

    public SuggestionsBuilder suggest(String text) {
        // Adds even text equal to remaining; Brigadier skips it.
        result.add(text);
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(result));
    }
}
