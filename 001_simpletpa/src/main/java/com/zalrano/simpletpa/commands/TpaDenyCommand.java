/*
 * Registers /tpadeny <sender>, which refuses a request from a named online player by passing both
 * players to the manager's denyRequest. Tab completion comes from the manager's pending-request
 * names for the caller. Unlike /tpaccept there is no bare form, so a sender name is always
 * required.
 */
package com.zalrano.simpletpa.commands;

import com.zalrano.simpletpa.manager.TeleportManager;
import com.zalrano.simpletpa.util.LanguageHelper;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

public class TpaDenyCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, TeleportManager manager) {
        dispatcher.register(
            Commands.literal("tpadeny")
                .then(
                    Commands.argument("sender", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            // A console source has no player, so it gets an empty suggestion list
                            // instead of an error.
                            ServerPlayer self = ctx.getSource().getPlayer();
                            if (self != null) {
                                manager.getPendingRequestNames(self).forEach(builder::suggest);
                            }
                            return builder.buildFuture();
                        })
                        .executes(context -> execute(context, manager))
                )
        );
    }

    private static int execute(CommandContext<CommandSourceStack> context, TeleportManager manager) throws CommandSyntaxException {
        try {
            ServerPlayer denier = context.getSource().getPlayerOrException();
            String senderName = StringArgumentType.getString(context, "sender");
            // The requester must still be online; once they log off the name resolves to null and
            // denyRequest is never called.
            ServerPlayer requester = context.getSource().getServer().getPlayerList().getPlayerByName(senderName);

            if (requester == null) {
                denier.sendSystemMessage(LanguageHelper.getMessage(denier, "player_not_found", senderName));
                return 0;
            }

            // The result is 1 whenever denyRequest is reached; any message about the outcome comes
            // from the manager.
            manager.denyRequest(denier, requester);
            return 1;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
