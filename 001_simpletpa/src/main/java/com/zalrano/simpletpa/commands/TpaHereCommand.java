/*
 * Registers /tpahere <player>, which runs the same checks as /tpa: it looks the name up among
 * online players and rejects an unknown name or the caller's own name. It then passes caller and
 * target to sendHereRequest instead of sendRequest. Tab completion offers every online player
 * except the caller. Any RuntimeException becomes a 0 result and is not logged.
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

public class TpaHereCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, TeleportManager manager) {
        dispatcher.register(Commands.literal("tpahere")
                .then(Commands.argument("player", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            ServerPlayer self = ctx.getSource().getPlayer();
                            if (self != null) {
                                // Other players are filtered out by UUID, so the caller's own name
                                // is never suggested.
                                ctx.getSource().getServer().getPlayerList().getPlayers().stream()
                                        .filter(p -> !p.getUUID().equals(self.getUUID()))
                                        .map(p -> p.getName().getString())
                                        .forEach(builder::suggest);
                            }
                            return builder.buildFuture();
                        })
                        .executes(context -> execute(context, manager))));
    }

    private static int execute(CommandContext<CommandSourceStack> context, TeleportManager manager) throws CommandSyntaxException {
        try {
            ServerPlayer sender = context.getSource().getPlayerOrException();
            String targetName = StringArgumentType.getString(context, "player");
            ServerPlayer target = context.getSource().getServer().getPlayerList().getPlayerByName(targetName);

            if (target == null) {
                sender.sendSystemMessage(LanguageHelper.getMessage(sender, "player_not_found", targetName));
                return 0;
            }

            // Checked by UUID after the lookup, because the typed name can resolve to the caller.
            if (sender.getUUID().equals(target.getUUID())) {
                sender.sendSystemMessage(LanguageHelper.getMessage(sender, "cannot_teleport_self"));
                return 0;
            }

            // The command reports 1 once sendHereRequest returns without throwing.
            manager.sendHereRequest(sender, target);
            return 1;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
