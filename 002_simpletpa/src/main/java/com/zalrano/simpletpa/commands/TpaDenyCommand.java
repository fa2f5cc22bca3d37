/*
 * Registers /tpadeny <sender>, which rejects the pending request that the named player sent to the
 * caller. TeleportManager.denyRequest checks that the request exists, removes it and messages both
 * players.
 */
package com.zalrano.simpletpa.commands;

import com.zalrano.simpletpa.manager.TeleportManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

public class TpaDenyCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                               TeleportManager manager) {
        // Unlike /tpaccept there is no argument-less form, so the requester must always be named.
        dispatcher.register(
                Commands.literal("tpadeny")
                        .then(Commands.argument("sender", EntityArgument.player())
                                .executes(context -> execute(context, manager)))
        );
    }

    private static int execute(CommandContext<CommandSourceStack> context, TeleportManager manager) throws CommandSyntaxException {
        try {
            ServerPlayer denier = context.getSource().getPlayerOrException();
            ServerPlayer requester = EntityArgument.getPlayer(context, "sender");

            manager.denyRequest(denier, requester);
            // Returns 1 even if no matching request existed, because the manager has already told
            // the denier.
            return 1;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
