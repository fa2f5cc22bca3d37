// Stand-in for Brigadier (Minecraft's command library): holds the registered command tree, parses a
// typed line against it and runs the command it reaches, or lists what tab completion offers.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps through the line using the builders themselves rather than built nodes. At each step it
 * keeps the first relevant child that parses and never goes back to try that child's siblings when
 * a later word fails. Brigadier, by contrast, parses every relevant child and keeps the best
 * result.
 */
public class CommandDispatcher<S> {
    private static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";

    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /**
     * Returns nothing, where Brigadier's register returns the built literal node.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        List<CommandSyntaxException> errors = new ArrayList<>();
        ArgumentBuilder<S, ?> node = parse(reader, context, errors);
        if (reader.canRead()) {
            if (errors.size() == 1) throw errors.get(0);
            throw new CommandSyntaxException(node == root ? UNKNOWN_COMMAND : "Incorrect argument for command", reader);
        }
        if (node.getCommand() == null) throw new CommandSyntaxException(UNKNOWN_COMMAND, reader);
        return node.getCommand().run(context);
    }

    /** What tab completion offers for the last word of input. */
    @SuppressWarnings("unchecked")
    public List<String> getCompletionSuggestions(String input, S source) {
        // Takes the raw line and the source and returns a sorted, distinct list of strings for the
        // word after the last space only. Brigadier's method instead takes parse results and
        // returns a future of Suggestions.
        int start = input.lastIndexOf(' ') + 1;
        StringReader reader = new StringReader(input.substring(0, Math.max(0, start - 1)));
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = parse(reader, context, new ArrayList<>());
        List<String> result = new ArrayList<>();
        if (reader.canRead()) return result;
        String partial = input.substring(start).toLowerCase();
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (!child.getRequirement().test(source)) continue;
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                if (literal.getLiteral().startsWith(partial)) result.add(literal.getLiteral());
            } else if (child instanceof RequiredArgumentBuilder<?, ?> argument && argument.getSuggestionsProvider() != null) {
                try {
                    result.addAll(((SuggestionProvider<S>) argument.getSuggestionsProvider())
                            .getSuggestions(context, new SuggestionsBuilder(input, start)).join().list());
                } catch (CommandSyntaxException e) {
                    // no suggestions for this source
                }
            }
        }
        return result.stream().distinct().sorted().toList();
    }

    // Walks the line down the tree; returns the last node reached, the reader standing after it.
    private ArgumentBuilder<S, ?> parse(StringReader reader, CommandContext<S> context, List<CommandSyntaxException> errors) {
        ArgumentBuilder<S, ?> node = root;
        while (true) {
            int cursor = reader.getCursor();
            if (node != root) {
                if (!reader.canRead(2)) return node;
                reader.skip();
            }
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : relevant(node, reader)) {
                if (!child.getRequirement().test(context.getSource())) continue;
                int start = reader.getCursor();
                try {
                    if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                        context.withArgument(argument.getName(), argument.getType().parse(reader));
                    } else {
                        reader.setCursor(start + ((LiteralArgumentBuilder<?>) child).getLiteral().length());
                    }
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
                    }
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    errors.add(e);
                    reader.setCursor(start);
                }
            }
            if (next == null) {
                reader.setCursor(cursor);
                return node;
            }
            errors.clear();
            node = next;
        }
    }

    // The literal that the next word names, or else the argument children.
    private List<ArgumentBuilder<S, ?>> relevant(ArgumentBuilder<S, ?> node, StringReader reader) {
        String word = reader.getRemaining().split(" ", -1)[0];
        List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) return List.of(child);
            if (child instanceof RequiredArgumentBuilder) arguments.add(child);
        }
        return arguments;
    }
}
