/*
 * Registers /tpadeny <player>, which removes one pending request that the named online player
 * addressed to the caller and tells both players. It follows the named path of /tpaccept:
 * suggestions come from both request sets and the /tpahere set is checked before the /tpa set.
 * Keys are ordered sender-then-denier for /tpahere and denier-then-sender for /tpa.
 */
package com.zalrano.simpletpa.command;

import com.zalrano.simpletpa.SimpleTPA;
import com.zalrano.simpletpa.util.LangUtil;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

/**
 * /tpadeny <player>
 *
 * Denies (removes) a pending request from the given player.
 * Works for both /tpa and /tpahere requests.
 * Suggestions are restricted to actual pending requests via .suggests().
 */
public class TpaDenyCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("tpadeny")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Only senders with a pending request of either kind are
                                    // suggested; any other word still parses and reaches the
                                    // fallback reply at the end.
                                    ServerPlayer self = ctx.getSource().getPlayerOrException();
                                    SimpleTPA.TPA_MANAGER.getPendingRequestsFor(self)
                                            .forEach(uuid -> builder.suggest(SimpleTPA.TPA_MANAGER.getCachedName(uuid)));
                                    SimpleTPA.TPA_MANAGER.getPendingHereRequestsFor(self)
                                            .forEach(uuid -> builder.suggest(SimpleTPA.TPA_MANAGER.getCachedName(uuid)));
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> {
                                    ServerPlayer denier = ctx.getSource().getPlayerOrException();
                                    String senderName = StringArgumentType.getString(ctx, "player");
                                    // Resolved among online players only, so a request from
                                    // someone who has left cannot be denied by name.
                                    ServerPlayer sender = ctx.getSource().getServer()
                                            .getPlayerList().getPlayerByName(senderName);

                                    if (sender == null) {
                                        denier.sendSystemMessage(LangUtil.msg(denier,
                                            "§cPlayer §e" + senderName + "§c not found.",
                                            "§cNie znaleziono gracza §e" + senderName + "§c."));
                                        return 0;
                                    }

                                    // Check tpahere first
                                    if (SimpleTPA.TPA_MANAGER.hasPendingHereRequest(sender, denier)) {
                                        SimpleTPA.TPA_MANAGER.removeHereRequest(sender, denier);
                                        denier.sendSystemMessage(LangUtil.msg(denier,
                                            "§cDenied teleport request from §e" + senderName + "§c.",
                                            "§cOdrzucono prośbę od §e" + senderName + "§c."));
                                        // The sender can be messaged because the online lookup
                                        // above succeeded.
                                        sender.sendSystemMessage(LangUtil.msg(sender,
                                            "§c" + denier.getName().getString() + " denied your request.",
                                            "§c" + denier.getName().getString() + " odrzucił Twoją prośbę."));
                                        return 1;
                                    }

                                    // Check tpa (denier is target; sender sent the /tpa)
                                    if (SimpleTPA.TPA_MANAGER.hasPendingRequest(denier, sender)) {
                                        SimpleTPA.TPA_MANAGER.removeRequest(denier, sender);
                                        denier.sendSystemMessage(LangUtil.msg(denier,
                                            "§cDenied teleport request from §e" + senderName + "§c.",
                                            "§cOdrzucono prośbę od §e" + senderName + "§c."));
                                        sender.sendSystemMessage(LangUtil.msg(sender,
                                            "§c" + denier.getName().getString() + " denied your request.",
                                            "§c" + denier.getName().getString() + " odrzucił Twoją prośbę."));
                                        return 1;
                                    }

                                    // Reached when the named player is online but has no request
                                    // of either kind toward the caller.
                                    denier.sendSystemMessage(LangUtil.msg(denier,
                                        "§cNo pending request from §e" + senderName + "§c.",
                                        "§cBrak prośby od §e" + senderName + "§c."));
                                    return 0;
                                })
                        )
        );
    }
}
