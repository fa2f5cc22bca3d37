/*
 * Implements /tpalist: fetches from the shared manager the UUIDs of players with requests pending
 * for the caller, then prints one line per requester with the matching /tpaccept command, or a
 * notice when there are none.
 */
package com.zalrano.simpletpa.command;

import com.zalrano.simpletpa.SimpleTPA;
import com.zalrano.simpletpa.util.LangUtil;
import com.mojang.brigadier.CommandDispatcher;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class TpaListCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("tpalist")
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    ServerPlayer player = source.getPlayerOrException();

                    List<UUID> pending = SimpleTPA.TPA_MANAGER.getPendingRequestsFor(player);

                    if (pending.isEmpty()) {
                        player.sendSystemMessage(LangUtil.msg(player,
                            "§eNo pending teleportation requests.",
                            "§eBrak oczekujących próśb o teleportację."));
                        // An empty list still counts as success and returns 1.
                        return 1;
                    }

                    player.sendSystemMessage(LangUtil.msg(player,
                        "§6§l--- §ePending TPA Requests §6§l---",
                        "§6§l--- §eOczekujące prośby TPA §6§l---"));

                    // Requesters are printed in the order the manager returns them.
                    for (UUID senderUuid : pending) {
                        ServerPlayer sender = source.getServer()
                            .getPlayerList()
                            .getPlayer(senderUuid);

                        // An offline requester is shown by UUID string instead of name, and that
                        // same string appears in the /tpaccept hint.
                        String name = sender != null ? sender.getName().getString() : senderUuid.toString();
                        player.sendSystemMessage(Component.literal("§a● §b" + name + " §7» §f/tpaccept " + name));
                    }

                    return 1;
                })
        );
    }
}
