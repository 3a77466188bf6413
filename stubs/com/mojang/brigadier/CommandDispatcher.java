// Stand-in for Brigadier's CommandDispatcher; Maven Central does not serve Brigadier.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /**
     * Returns nothing here; Brigadier's register returns the registered node.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Parses the whole line against the tree and runs the command of the node where it ends. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        int pos = 0;
        do {
            if (node != root) {
                pos++; // the space that parse stopped at
            }
            ArgumentBuilder<S, ?> next = child(node, input, pos, source);
            if (next == null) {
                throw new CommandSyntaxException("Unknown or incomplete command, error at position " + pos + ": "
                        + input.substring(0, pos) + "<--[HERE]");
            }
            pos = next.parse(input, pos, arguments);
            node = next;
        } while (pos < input.length());
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input + "<--[HERE]");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Completions for the last, partly typed word of input, after the words before it are parsed. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        int pos = 0;
        for (int space = input.indexOf(' '); space >= 0; space = input.indexOf(' ', pos)) {
            node = child(node, input, pos, source);
            if (node == null || node.parse(input, pos, arguments) != space) {
                return CompletableFuture.completedFuture(new Suggestions(List.of()));
            }
            pos = space + 1;
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(input, pos);
        CommandContext<S> context = new CommandContext<>(source, arguments);
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (child.canUse(source)) {
                child.listSuggestions(context, builder);
            }
        }
        return builder.buildFuture();
    }

    /** The first child that the source may use and that reads a token at pos; literals are tried before arguments. */
    private ArgumentBuilder<S, ?> child(ArgumentBuilder<S, ?> node, String input, int pos, S source) {
        ArgumentBuilder<S, ?> found = null;
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (child.canUse(source) && child.parse(input, pos, new HashMap<>()) >= 0
                    && (found == null || child instanceof LiteralArgumentBuilder)) {
                found = child;
            }
        }
        return found;
    }
}
