/*
 * Registers /tpaccept with an optional player argument and passes the accept to TeleportManager.
 * Without an argument it accepts only when exactly one request is pending, resolving that
 * requester by name through the server player list; otherwise it lists what is pending. With an
 * argument it accepts from the named player directly.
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
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

public class TpaAcceptCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                               TeleportManager manager) {
        dispatcher.register(
                Commands.literal("tpaccept")
                        .executes(context -> executeNoArg(context, manager))
                        .then(Commands.argument("sender", EntityArgument.player())
                                .executes(context -> execute(context, manager)))
        );
    }

    /**
     * With zero or several pending requests nothing is accepted. For example, two requesters print
     * the "multiple_requests" line followed by both names, and the command returns 0 so the player
     * can retry with an explicit name.
     */
    private static int executeNoArg(CommandContext<CommandSourceStack> context, TeleportManager manager) throws CommandSyntaxException {
        try {
            ServerPlayer accepter = context.getSource().getPlayerOrException();
            List<String> requests = manager.getPendingRequests(accepter);

            if (requests.size() != 1) {
                accepter.sendSystemMessage(LanguageHelper.getMessage(accepter,
                    requests.isEmpty() ? "no_pending_requests" : "multiple_requests"));
                for (String requesterName : requests) {
                    accepter.sendSystemMessage(LanguageHelper.getMessage(accepter, "pending_request_item", requesterName));
                }
                return 0;
            }

            // The pending list holds display names, so the requester is looked up by name here.
            manager.acceptRequest(accepter, context.getSource().getServer().getPlayerList().getPlayerByName(requests.get(0)));
            return 1;
        } catch (RuntimeException e) {
            // Only unchecked exceptions end up here. A CommandSyntaxException from
            // getPlayerOrException, as when run from the console, is a checked exception and
            // propagates to Brigadier, which reports it to the source.
            return 0;
        }
    }

    private static int execute(CommandContext<CommandSourceStack> context, TeleportManager manager) throws CommandSyntaxException {
        try {
            ServerPlayer accepter = context.getSource().getPlayerOrException();
            ServerPlayer requester = EntityArgument.getPlayer(context, "sender");

            manager.acceptRequest(accepter, requester);
            return 1;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
