/*
 * Registers /tpatoggle with no arguments. Each run calls the manager's toggleTpa for the caller
 * and reports the state it returns: true shows toggle_disabled, false shows toggle_enabled.
 */
package com.zalrano.simpletpa.commands;

import com.zalrano.simpletpa.manager.TeleportManager;
import com.zalrano.simpletpa.util.LanguageHelper;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

public class TpaToggleCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, TeleportManager manager) {
        dispatcher.register(
            Commands.literal("tpatoggle")
                .executes(context -> execute(context, manager))
        );
    }

    private static int execute(CommandContext<CommandSourceStack> context, TeleportManager manager) throws CommandSyntaxException {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            // The toggled state lives in the manager; this command only reads the returned value
            // to pick the message.
            boolean nowDisabled = manager.toggleTpa(player);

            if (nowDisabled) {
                player.sendSystemMessage(LanguageHelper.getMessage(player, "toggle_disabled"));
            } else {
                player.sendSystemMessage(LanguageHelper.getMessage(player, "toggle_enabled"));
            }
            // Both outcomes return 1, since enabling and disabling are equally successful runs.
            return 1;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
