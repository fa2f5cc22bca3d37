/*
 * Registers /tpahere <player>, through which a player asks another online player to teleport to
 * them. Name suggestions list every online player except the caller. On execution the name is
 * resolved, then checks run in a fixed order: unknown player, self, target has requests off,
 * target ignores the sender, sender on cooldown, duplicate pending request. Each failed check
 * messages the sender in their language and returns 0. Only when all checks pass is the request
 * stored in the shared SimpleTPA.TPA_MANAGER, the cooldown started, both players told, and a chime
 * played at the target.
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

public class TpaHereCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tpahere")
            .then(Commands.argument("player", StringArgumentType.word())
                .suggests((ctx, builder) -> {
                    // getPlayerOrException throws when the source is not a player, such as the
                    // console, so suggestions are built only for players; the UUID comparison
                    // below keeps the caller out of the list.
                    ServerPlayer self = ctx.getSource().getPlayerOrException();
                    ctx.getSource().getServer().getPlayerList().getPlayers().forEach(p -> {
                        if (!p.getUUID().equals(self.getUUID())) {
                            builder.suggest(p.getName().getString());
                        }
                    });
                    return builder.buildFuture();
                })
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    ServerPlayer sender = source.getPlayerOrException();
                    String targetName = StringArgumentType.getString(ctx, "player");

                    // Only players currently online are searched, so an offline or misspelled name
                    // gives null.
                    ServerPlayer target = source.getServer().getPlayerList().getPlayerByName(targetName);

                    if (target == null) {
                        // LangUtil.msg picks between the English and Polish text for the receiving
                        // player; returning 0 tells Brigadier the command had no effect.
                        sender.sendSystemMessage(LangUtil.msg(sender, "§cPlayer §e" + targetName + "§c not found.", "§cNie znaleziono gracza §e" + targetName + "§c."));
                        return 0;
                    }

                    if (target.getUUID().equals(sender.getUUID())) {
                        sender.sendSystemMessage(LangUtil.msg(sender, "§cYou cannot teleport to yourself!", "§cNie możesz teleportować się do siebie!"));
                        return 0;
                    }

                    // Check if target has TPA disabled
                    if (SimpleTPA.TPA_MANAGER.isTpaDisabled(target.getUUID())) {
                        sender.sendSystemMessage(LangUtil.msg(sender, "§c" + target.getName().getString() + " is not accepting TPA requests.", "§c" + target.getName().getString() + " nie przyjmuje próśb TPA."));
                        return 0;
                    }

                    // Check if target is ignoring sender
                    if (SimpleTPA.TPA_MANAGER.isIgnored(target.getUUID(), sender.getUUID())) {
                        // The text is the same as in the disabled case, so the sender gets an
                        // identical reply whether the target turned requests off entirely or
                        // ignores this sender in particular.
                        sender.sendSystemMessage(LangUtil.msg(sender, "§c" + target.getName().getString() + " is not accepting TPA requests.", "§c" + target.getName().getString() + " nie przyjmuje próśb TPA."));
                        return 0;
                    }

                    // Cooldown check
                    if (SimpleTPA.TPA_MANAGER.isOnCooldown(sender)) {
                        // The cooldown is checked only after the target-side refusals. None of the
                        // refusals start a cooldown, because applyCooldown is reached only after a
                        // request has actually been sent.
                        sender.sendSystemMessage(LangUtil.msg(sender, "§cWait §e" + SimpleTPA.TPA_MANAGER.getCooldownLeft(sender) + "s§c before sending another request.", "§cPoczekaj §e" + SimpleTPA.TPA_MANAGER.getCooldownLeft(sender) + "s§c przed wysłaniem kolejnej prośby."));
                        return 0;
                    }

                    // Already has pending request
                    if (SimpleTPA.TPA_MANAGER.hasPendingHereRequest(sender, target)) {
                        // A second tpahere to the same target is refused while the first is still
                        // pending. This check comes after the cooldown test, so a sender who is
                        // still on cooldown hears about the wait first.
                        sender.sendSystemMessage(LangUtil.msg(sender, "§eYou already sent a tpahere request to §6" + target.getName().getString() + "§e.", "§eJuż wysłałeś prośbę tpahere do §6" + target.getName().getString() + "§e."));
                        return 0;
                    }

                    // Send the request
                    SimpleTPA.TPA_MANAGER.sendHereRequest(sender, target);
                    // The cooldown starts only after sendHereRequest, so a refused attempt leaves
                    // the sender free to try again at once. Later sends from this sender are
                    // blocked until isOnCooldown clears.
                    SimpleTPA.TPA_MANAGER.applyCooldown(sender.getUUID());

                    // Notify sender
                    sender.sendSystemMessage(LangUtil.msg(sender, "§a✔ §fTeleport-here request sent to §b" + target.getName().getString() + "§f.", "§a✔ §fWysłano prośbę tpahere do §b" + target.getName().getString() + "§f."));

                    // Notify target
                    target.sendSystemMessage(LangUtil.msg(target, "§e" + sender.getName().getString() + " §fwants you to teleport to them!\n§7Type §b/tpaccept " + sender.getName().getString() + " §7to accept.", "§e" + sender.getName().getString() + " §fchce, żebyś się do niego teleportował!\n§7Wpisz §b/tpaccept " + sender.getName().getString() + " §7aby zaakceptować."));

                    // Passing null as the excluded player plays the pling for everyone near the
                    // target's position, the target included; a pitch of 1.5 raises it above the
                    // plain note block sound.
                    target.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                        SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.PLAYERS, 1.0f, 1.5f);

                    // Returning 1 marks success to Brigadier.
                    return 1;
                })
            )
        );
    }
}
