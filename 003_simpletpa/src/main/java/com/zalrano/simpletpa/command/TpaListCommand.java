/*
 * Registers /tpalist, which shows the caller the /tpa and /tpahere requests waiting on them. Both
 * lists of sender UUIDs come from the shared manager, and names are taken from the manager's name
 * cache rather than from the online player list.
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
        dispatcher.register(Commands.literal("tpalist")
            .executes(ctx -> {
                CommandSourceStack source = ctx.getSource();
                ServerPlayer player = source.getPlayerOrException();

                List<UUID> tpa = SimpleTPA.TPA_MANAGER.getPendingRequestsFor(player);
                List<UUID> here = SimpleTPA.TPA_MANAGER.getPendingHereRequestsFor(player);

                // With nothing pending the command still returns 1; only the header and the entry
                // lines are skipped.
                if (tpa.isEmpty() && here.isEmpty()) {
                    player.sendSystemMessage(LangUtil.msg(player, "§eNo pending teleportation requests.", "§eBrak oczekujących próśb o teleportację."));
                    return 1;
                }

                player.sendSystemMessage(LangUtil.msg(player, "§6§l--- §ePending TPA Requests §6§l---", "§6§l--- §eOczekujące prośby TPA §6§l---"));

                // Incoming TPA requests (/tpa) → use /tpaccept <name>
                for (UUID senderUUID : tpa) {
                    // Entry lines are built with Component.literal in English for every player,
                    // unlike the header, which goes through LangUtil.msg.
                    String name = SimpleTPA.TPA_MANAGER.getCachedName(senderUUID);
                    player.sendSystemMessage(Component.literal(
                        "§a● §b" + name + " §7(/tpa) §f» §f/tpaccept " + name));
                }

                // Incoming tpahere requests → use /tpaccept <name>
                for (UUID senderUUID : here) {
                    String name = SimpleTPA.TPA_MANAGER.getCachedName(senderUUID);
                    // Both kinds of request are answered with the same /tpaccept <name> command,
                    // so the lines differ only in the (/tpahere) tag.
                    player.sendSystemMessage(Component.literal(
                        "§a● §b" + name + " §7(/tpahere) §f» §f/tpaccept " + name));
                }

                return 1;
            })
        );
    }
}
