/*
 * Registers /tpacancel, which clears the caller's own teleport state against the shared manager in
 * two steps: a running countdown first, then every request the caller has sent. Both steps run on
 * each call. The cancelled flag ensures at most one confirmation is sent, and the command returns
 * 0 only when neither step found anything.
 */
package com.zalrano.simpletpa.command;

import com.zalrano.simpletpa.SimpleTPA;
import com.zalrano.simpletpa.util.LangUtil;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

/**
 * /tpacancel
 *
 * Stops the player's active countdown, if any, and cancels all their
 * outgoing (sent) TPA requests.
 */
public class TpaCancelCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("tpacancel")
                        .executes(ctx -> {
                            CommandSourceStack source = ctx.getSource();
                            ServerPlayer player = source.getPlayerOrException();

                            boolean cancelled = false;

                            // 1. Try to cancel active countdown first
                            if (SimpleTPA.TPA_MANAGER.hasActiveCountdown(player)) {
                                SimpleTPA.TPA_MANAGER.cancelCountdown(player);
                                player.sendSystemMessage(LangUtil.msg(player,
                                    "§c§l✘ §r§fTeleportation cancelled.",
                                    "§c§l✘ §r§fTeleportacja anulowana."));
                                cancelled = true;
                            }

                            // 2. Cancel all outgoing sent requests
                            boolean sentCancelled = SimpleTPA.TPA_MANAGER.cancelSentRequests(player, source.getServer());
                            // Skipped when the countdown message already went out, so the player
                            // never gets two confirmations.
                            if (sentCancelled && !cancelled) {
                                player.sendSystemMessage(LangUtil.msg(player,
                                    "§c§l✘ §r§fYour pending request(s) have been cancelled.",
                                    "§c§l✘ §r§fTwoje oczekujące prośby zostały anulowane."));
                                cancelled = true;
                            }

                            if (!cancelled) {
                                player.sendSystemMessage(LangUtil.msg(player,
                                    "§cYou have no active teleport or pending requests to cancel.",
                                    "§cNie masz aktywnej teleportacji ani oczekujących próśb do anulowania."));
                                return 0;
                            }

                            return 1;
                        })
        );
    }
}
