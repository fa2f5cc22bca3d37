/*
 * Registers /tpa <player>, which lets the caller ask another player for permission to teleport to
 * them. The command resolves sender and target, rejects a request to oneself, and hands the rest
 * to TeleportManager.sendRequest, which stores the request and notifies both players. Each step is
 * logged at info level.
 */
package com.zalrano.simpletpa.commands;

import com.zalrano.simpletpa.manager.TeleportManager;
import com.zalrano.simpletpa.util.LanguageHelper;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TpaCommand {
    private static final Logger LOGGER = LoggerFactory.getLogger(TpaCommand.class);

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                               TeleportManager manager) {
        // The literal has no executes of its own, so a bare /tpa without a player is rejected by
        // Brigadier as incomplete.
        dispatcher.register(
                Commands.literal("tpa")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> execute(context, manager)))
        );
        
        LOGGER.info("TPA command registered!");
    }

    private static int execute(CommandContext<CommandSourceStack> context, TeleportManager manager) throws CommandSyntaxException {
        try {
            LOGGER.info("TPA command executed!");
            ServerPlayer sender = context.getSource().getPlayerOrException();
            LOGGER.info("Sender: {}", sender.getName().getString());
            ServerPlayer target = EntityArgument.getPlayer(context, "player");
            LOGGER.info("Target: {}", target.getName().getString());

            // Compares UUIDs to detect a request aimed at the sender themself.
            if (sender.getUUID().equals(target.getUUID())) {
                sender.sendSystemMessage(LanguageHelper.getMessage(sender, "cannot_teleport_self"));
                return 0;
            }

            // The duplicate-request check happens inside sendRequest; when it returns false, this
            // method still returns 1.
            manager.sendRequest(sender, target);
            LOGGER.info("Request sent from {} to {}", sender.getName().getString(), target.getName().getString());
            return 1;
        } catch (RuntimeException e) {
            LOGGER.error("Error executing TPA command", e);
            return 0;
        }
    }
}
