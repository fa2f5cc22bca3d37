/*
 * Registers /tpaccept, which turns a pending /tpa or /tpahere request aimed at the caller into a
 * teleport countdown in the shared manager. Without an argument it counts both kinds of request:
 * none gives a notice, several give a list of senders, and exactly one is looked up together with
 * its kind. With a player name it resolves the online player, then checks for a /tpahere request
 * before a /tpa one. In every success path the request is removed before startCountdown runs, and
 * the order of the two players passed to startCountdown depends on the request kind.
 */
package com.zalrano.simpletpa.command;

import com.zalrano.simpletpa.SimpleTPA;
import com.zalrano.simpletpa.util.LangUtil;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /tpaccept [player]
 *
 * - No args: accepts the pending request if there is exactly one.
 *            If multiple are pending, shows a list to help the player disambiguate.
 * - With <player> argument: accepts the request specifically from that player.
 *   Suggestions are restricted to pending requests only via .suggests().
 *
 * /tpadeny is a separate command (see TpaDenyCommand).
 */
public class TpAcceptCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("tpaccept")

                        // ── /tpaccept ─────────────────────────────────────────────────────
                        .executes(ctx -> {
                            // getPlayerOrException throws a command error when the source is not a
                            // player, so the console cannot run this.
                            ServerPlayer accepter = ctx.getSource().getPlayerOrException();
                            // Counts both /tpa and /tpahere requests aimed at this player, which
                            // is why the list below draws from both sets.
                            int total = SimpleTPA.TPA_MANAGER.totalPendingFor(accepter);

                            if (total == 0) {
                                accepter.sendSystemMessage(LangUtil.msg(accepter,
                                    "§eNo pending teleportation requests.",
                                    "§eBrak oczekujących próśb o teleportację."));
                                return 0;
                            }

                            if (total > 1) {
                                accepter.sendSystemMessage(LangUtil.msg(accepter,
                                    "§eMultiple requests pending. Use §b/tpaccept <player>§e:",
                                    "§eKilka oczekujących próśb. Użyj §b/tpaccept <gracz>§e:"));
                                // List each pending request
                                SimpleTPA.TPA_MANAGER.getPendingRequestsFor(accepter).forEach(uuid -> {
                                    // Names come from the manager's UUID-to-name cache rather than
                                    // from the online player list.
                                    String name = SimpleTPA.TPA_MANAGER.getCachedName(uuid);
                                    accepter.sendSystemMessage(
                                            Component.literal("§a● §b" + name + " §7(/tpa) §f» §f/tpaccept " + name));
                                });
                                SimpleTPA.TPA_MANAGER.getPendingHereRequestsFor(accepter).forEach(uuid -> {
                                    String name = SimpleTPA.TPA_MANAGER.getCachedName(uuid);
                                    accepter.sendSystemMessage(
                                            Component.literal("§a● §b" + name + " §7(/tpahere) §f» §f/tpaccept " + name));
                                });
                                // Returns 0 after listing because nothing was accepted; the player
                                // must run the command again with a name.
                                return 0;
                            }

                            // Exactly one pending — accept it
                            boolean[] isHere = {false};
                            // The branch below reads isHere[0] after this call to learn whether
                            // the single pending request is a /tpahere or a /tpa one; the
                            // one-element array lets the call report that alongside the returned
                            // UUID.
                            UUID senderUUID = SimpleTPA.TPA_MANAGER.findSinglePendingFor(accepter, isHere);
                            // A null result ends the command with 0 and no message.
                            if (senderUUID == null) return 0;

                            ServerPlayer sender = ctx.getSource().getServer().getPlayerList().getPlayer(senderUUID);
                            // The request stays stored in this case, because neither remove call
                            // has run yet.
                            if (sender == null) {
                                accepter.sendSystemMessage(LangUtil.msg(accepter,
                                    "§cThe player is no longer online.",
                                    "§cGracz już nie jest online."));
                                return 0;
                            }

                            // The roles swap by kind: a /tpahere request is keyed
                            // sender-then-accepter and the accepter is passed to startCountdown
                            // first, while a /tpa request is keyed accepter-then-sender and the
                            // requester goes first. Example: player A sent /tpa to B and B
                            // accepts, so removeRequest(B, A) then startCountdown(server, A, B).
                            if (isHere[0]) {
                                SimpleTPA.TPA_MANAGER.removeHereRequest(sender, accepter);
                                SimpleTPA.TPA_MANAGER.startCountdown(ctx.getSource().getServer(), accepter, sender);
                            } else {
                                SimpleTPA.TPA_MANAGER.removeRequest(accepter, sender);
                                SimpleTPA.TPA_MANAGER.startCountdown(ctx.getSource().getServer(), sender, accepter);
                            }
                            return 1;
                        })

                        // ── /tpaccept <player> ────────────────────────────────────────────
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Only names of players with a pending request of either kind
                                    // toward the caller are offered; any other word still parses
                                    // and reaches the "no pending request" branch.
                                    ServerPlayer self = ctx.getSource().getPlayerOrException();
                                    SimpleTPA.TPA_MANAGER.getPendingRequestsFor(self)
                                            .forEach(uuid -> builder.suggest(
                                                    SimpleTPA.TPA_MANAGER.getCachedName(uuid)));
                                    SimpleTPA.TPA_MANAGER.getPendingHereRequestsFor(self)
                                            .forEach(uuid -> builder.suggest(
                                                    SimpleTPA.TPA_MANAGER.getCachedName(uuid)));
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> {
                                    ServerPlayer accepter = ctx.getSource().getPlayerOrException();
                                    String senderName = StringArgumentType.getString(ctx, "player");
                                    // Lookup is by online name, so a request whose sender has left
                                    // cannot be accepted this way and gets the "not found" reply.
                                    ServerPlayer sender = ctx.getSource().getServer()
                                            .getPlayerList().getPlayerByName(senderName);

                                    if (sender == null) {
                                        accepter.sendSystemMessage(LangUtil.msg(accepter,
                                            "§cPlayer §e" + senderName + "§c not found.",
                                            "§cNie znaleziono gracza §e" + senderName + "§c."));
                                        return 0;
                                    }

                                    // The /tpahere check runs first, so if the same player has
                                    // both kinds pending, one call accepts only the /tpahere
                                    // request and the /tpa one stays pending.
                                    if (SimpleTPA.TPA_MANAGER.hasPendingHereRequest(sender, accepter)) {
                                        SimpleTPA.TPA_MANAGER.removeHereRequest(sender, accepter);
                                        SimpleTPA.TPA_MANAGER.startCountdown(ctx.getSource().getServer(),
                                                accepter, sender);
                                    } else if (SimpleTPA.TPA_MANAGER.hasPendingRequest(accepter, sender)) {
                                        SimpleTPA.TPA_MANAGER.removeRequest(accepter, sender);
                                        SimpleTPA.TPA_MANAGER.startCountdown(ctx.getSource().getServer(),
                                                sender, accepter);
                                    } else {
                                        accepter.sendSystemMessage(LangUtil.msg(accepter,
                                            "§cNo pending request from §e" + senderName + "§c.",
                                            "§cBrak prośby od §e" + senderName + "§c."));
                                        return 0;
                                    }
                                    return 1;
                                })
                        )
        );
    }
}
