/*
 * Implements /tpacancel: a player with an active countdown has it cancelled through the shared
 * manager and gets a confirmation; otherwise an error message is sent and 0 is returned.
 */
package com.zalrano.simpletpa.command;

import com.zalrano.simpletpa.SimpleTPA;
import com.zalrano.simpletpa.util.LangUtil;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

public class TpaCancelCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("tpacancel")
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    ServerPlayer player = source.getPlayerOrException();

                    // Countdowns are registered under the requester in TpAcceptCommand, so this
                    // finds the caller's countdown only when the caller is the one being
                    // teleported.
                    if (!SimpleTPA.TPA_MANAGER.hasActiveCountdown(player)) {
                        player.sendSystemMessage(LangUtil.msg(player,
                            "§cYou have no active teleportation countdown.",
                            "§cNie masz aktywnego odliczania teleportacji."));
                        return 0;
                    }

                    SimpleTPA.TPA_MANAGER.cancelCountdown(player);
                    player.sendSystemMessage(LangUtil.msg(player,
                        "§c§l✘ §r§fTeleportation cancelled.",
                        "§c§l✘ §r§fTeleportacja anulowana."));
                    return 1;
                })
        );
    }
}
