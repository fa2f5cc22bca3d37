/*
 * Implements /tpa <player>, which files a teleport request from the caller to a named online
 * player. A name lookup, a self-target check and a duplicate check run in that order, and each
 * failure ends with a message and result 0. On success the request is stored in the shared
 * manager, both players are told, and the target hears a pling and sees the exact /tpaccept line
 * they need to type.
 */
package com.zalrano.simpletpa.command;

import com.zalrano.simpletpa.SimpleTPA;
import com.zalrano.simpletpa.util.LangUtil;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public class TpaCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("tpa")
                .then(Commands.argument("player", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        // Every online player except the caller is offered, compared by UUID.
                        ServerPlayer self = ctx.getSource().getPlayerOrException();
                        ctx.getSource().getServer()
                            .getPlayerList()
                            .getPlayers()
                            .forEach(p -> {
                                if (!p.getUUID().equals(self.getUUID())) {
                                    builder.suggest(p.getName().getString());
                                }
                            });
                        return builder.buildFuture();
                    })
                    .executes(ctx -> {
                        CommandSourceStack source = ctx.getSource();
                        ServerPlayer sender = source.getPlayerOrException();
                        // word() takes a single unquoted token, which covers player names.
                        String targetName = StringArgumentType.getString(ctx, "player");

                        // The lookup only finds players who are online now, so offline names end
                        // in the not-found message.
                        ServerPlayer target = source.getServer()
                            .getPlayerList()
                            .getPlayerByName(targetName);

                        if (target == null) {
                            sender.sendSystemMessage(LangUtil.msg(sender,
                                "§cPlayer §e" + targetName + " §cnot found.",
                                "§cNie znaleziono gracza §e" + targetName + "§c."));
                            return 0;
                        }

                        // Sending to oneself is refused before anything is stored.
                        if (target.getUUID().equals(sender.getUUID())) {
                            sender.sendSystemMessage(LangUtil.msg(sender,
                                "§cYou cannot teleport to yourself!",
                                "§cNie możesz teleportować się do siebie!"));
                            return 0;
                        }

                        // Arguments are (target, sender), matching the check in TpAcceptCommand,
                        // so a repeat request to the same target is refused while the first is
                        // still pending.
                        if (SimpleTPA.TPA_MANAGER.hasPendingRequest(target, sender)) {
                            sender.sendSystemMessage(LangUtil.msg(sender,
                                "§eYou already sent a request to §6" + target.getName().getString() + "§e.",
                                "§eJuż wysłałeś prośbę do §6" + target.getName().getString() + "§e."));
                            return 0;
                        }

                        // Here the order is (sender, target), the reverse of the check above.
                        SimpleTPA.TPA_MANAGER.sendRequest(sender, target);

                        sender.sendSystemMessage(LangUtil.msg(sender,
                            "§a✔ §fRequest sent to §b" + target.getName().getString() + "§f.",
                            "§a✔ §fWysłano prośbę do §b" + target.getName().getString() + "§f."));

                        // The message embeds the sender's name as the /tpaccept argument, which is
                        // what TpAcceptCommand looks up.
                        target.sendSystemMessage(LangUtil.msg(target,
                            "§e" + sender.getName().getString() + " §fwants to teleport to you!\n" +
                            "§7Type §b/tpaccept " + sender.getName().getString() + " §7to accept.",
                            "§e" + sender.getName().getString() + " §fchce się do ciebie teleportować!\n" +
                            "§7Wpisz §b/tpaccept " + sender.getName().getString() + " §7aby zaakceptować."));

                        // A null source player sends the sound to everyone near the target; pitch
                        // 1.5 makes it higher than the countdown plings.
                        target.serverLevel().playSound(
                            null,
                            target.getX(), target.getY(), target.getZ(),
                            SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.PLAYERS, 1.0f, 1.5f
                        );

                        // Returning 1 marks success to Brigadier.
                        return 1;
                    })
                )
        );
    }
}
