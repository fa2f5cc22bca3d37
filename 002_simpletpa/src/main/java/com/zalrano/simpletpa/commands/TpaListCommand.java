/*
 * Registers /tpalist, which prints a title line and then either one line per pending requester or
 * a "no pending requests" line. The names come from TeleportManager.getPendingRequests, which also
 * drops expired entries as a side effect.
 */
package com.zalrano.simpletpa.commands;

import com.zalrano.simpletpa.manager.TeleportManager;
import com.zalrano.simpletpa.util.LanguageHelper;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

public class TpaListCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                               TeleportManager manager) {
        dispatcher.register(
                Commands.literal("tpalist")
                        .executes(context -> execute(context, manager))
        );
    }

    private static int execute(CommandContext<CommandSourceStack> context, TeleportManager manager) throws CommandSyntaxException {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            // Offline requesters are left out of this list, and expired requests are removed, so
            // running the command also prunes the manager's state.
            List<String> requests = manager.getPendingRequests(player);

            player.sendSystemMessage(LanguageHelper.getMessage(player, "pending_requests_title"));

            if (requests.isEmpty()) {
                player.sendSystemMessage(LanguageHelper.getMessage(player, "no_pending_requests"));
            } else {
                for (String requesterName : requests) {
                    player.sendSystemMessage(LanguageHelper.getMessage(player, "pending_request_item", requesterName));
                }
            }

            // Always 1 once the caller is a player, including when the list is empty.
            return 1;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
