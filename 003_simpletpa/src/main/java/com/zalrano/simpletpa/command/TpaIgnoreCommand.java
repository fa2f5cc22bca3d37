/*
 * Registers /tpaignore <player>, which switches whether the caller blocks TPA requests from one
 * online player. Suggestions leave out the caller. On execution, unknown names and the caller's
 * own name are rejected, then the pair is handed to the shared TPA manager, whose return value
 * picks which message is shown.
 */
package com.zalrano.simpletpa.command;

import com.zalrano.simpletpa.SimpleTPA;
import com.zalrano.simpletpa.util.LangUtil;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

public class TpaIgnoreCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tpaignore")
            .then(Commands.argument("player", StringArgumentType.word())
                .suggests((ctx, builder) -> {
                    ServerPlayer self = ctx.getSource().getPlayerOrException();
                    ctx.getSource().getServer().getPlayerList().getPlayers().forEach(p -> {
                        if (!p.getUUID().equals(self.getUUID())) {
                            builder.suggest(p.getName().getString());
                        }
                    });
                    return builder.buildFuture();
                })
                .executes(ctx -> {
                    ServerPlayer ignorer = ctx.getSource().getPlayerOrException();
                    String targetName = StringArgumentType.getString(ctx, "player");
                    // Only online players resolve, so a player who has logged off cannot be
                    // ignored or un-ignored by name here.
                    ServerPlayer target = ctx.getSource().getServer().getPlayerList().getPlayerByName(targetName);

                    if (target == null) {
                        ignorer.sendSystemMessage(LangUtil.msg(ignorer, "§cPlayer §e" + targetName + "§c not found.", "§cNie znaleziono gracza §e" + targetName + "§c."));
                        return 0;
                    }

                    if (target.getUUID().equals(ignorer.getUUID())) {
                        ignorer.sendSystemMessage(LangUtil.msg(ignorer, "§cYou cannot ignore yourself.", "§cNie możesz ignorować siebie."));
                        return 0;
                    }

                    // ignorePlayer works as a toggle: judging by the branches below, true means
                    // the target is now ignored and false means an existing ignore was removed.
                    // /tpahere reads the same state through isIgnored before it sends a request.
                    boolean nowIgnored = SimpleTPA.TPA_MANAGER.ignorePlayer(ignorer, target);
                    if (nowIgnored) {
                        ignorer.sendSystemMessage(LangUtil.msg(ignorer, "§cNow ignoring TPA requests from §e" + target.getName().getString() + "§c.", "§cIgnorujesz teraz prośby TPA od §e" + target.getName().getString() + "§c."));
                    } else {
                        ignorer.sendSystemMessage(LangUtil.msg(ignorer, "§aNo longer ignoring §e" + target.getName().getString() + "§a.", "§aNie ignorujesz już §e" + target.getName().getString() + "§a."));
                    }

                    // Both outcomes count as success.
                    return 1;
                })
            )
        );
    }
}
