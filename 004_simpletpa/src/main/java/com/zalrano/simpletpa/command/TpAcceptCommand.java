/*
 * Implements /tpaccept <player>: the accepting player names a requester, the pending request is
 * checked and removed through the shared manager, and a five-second countdown starts, after which
 * the requester is moved to the accepter. Timing runs on a private scheduler thread, while every
 * read or change of players and the world is posted back to the server thread with server.execute.
 * A per-second bar task draws action-bar progress and stops the countdown if the requester moves,
 * and a single delayed task does the teleport. A callback that stops both is registered with the
 * manager under the requester; the movement check and /tpacancel both call the manager's
 * cancelCountdown.
 */
package com.zalrano.simpletpa.command;

import com.zalrano.simpletpa.SimpleTPA;
import com.zalrano.simpletpa.util.LangUtil;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.MinecraftServer;

public class TpAcceptCommand {

    /**
     * One thread shared by every accepted request; it only times work and hands it to the server
     * thread, never touching game state itself.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();
    /**
     * Sets the teleport delay, the number of bar ticks shown and the bar width in buildBar.
     */
    private static final int COUNTDOWN_SECONDS = 5;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("tpaccept")
                .then(Commands.argument("player", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        // Only requesters who are online are suggested; pending UUIDs with no
                        // online player are skipped.
                        ServerPlayer self = ctx.getSource().getPlayerOrException();
                        SimpleTPA.TPA_MANAGER.getPendingRequestsFor(self).forEach(uuid -> {
                            ServerPlayer p = ctx.getSource().getServer()
                                .getPlayerList()
                                .getPlayer(uuid);
                            if (p != null) builder.suggest(p.getName().getString());
                        });
                        return builder.buildFuture();
                    })
                    .executes(ctx -> {
                        CommandSourceStack source = ctx.getSource();
                        ServerPlayer target = source.getPlayerOrException();
                        // Here the "player" argument names the requester, so the command caller is
                        // the target the requester will be moved to.
                        String senderName = StringArgumentType.getString(ctx, "player");

                        ServerPlayer sender = source.getServer()
                            .getPlayerList()
                            .getPlayerByName(senderName);

                        if (sender == null) {
                            target.sendSystemMessage(LangUtil.msg(target,
                                "§cPlayer §e" + senderName + " §cnot found.",
                                "§cNie znaleziono gracza §e" + senderName + "§c."));
                            return 0;
                        }

                        // Argument order is (target, requester), the same order TpaCommand uses
                        // when it checks before sending.
                        if (!SimpleTPA.TPA_MANAGER.hasPendingRequest(target, sender)) {
                            target.sendSystemMessage(LangUtil.msg(target,
                                "§cNo pending request from §e" + sender.getName().getString() + "§c.",
                                "§cBrak prośby od §e" + sender.getName().getString() + "§c."));
                            return 0;
                        }

                        // The request is consumed before the countdown starts, so a second
                        // /tpaccept for the same requester fails the check above even while this
                        // countdown is still running.
                        SimpleTPA.TPA_MANAGER.removeRequest(target, sender);

                        target.sendSystemMessage(LangUtil.msg(target,
                            "§a✔ §fAccepted! §b" + sender.getName().getString() + " §fwill teleport in §e" + COUNTDOWN_SECONDS + "s§f.",
                            "§a✔ §fZaakceptowano! §b" + sender.getName().getString() + " §fteleportuje się za §e" + COUNTDOWN_SECONDS + "s§f."));
                        sender.sendSystemMessage(LangUtil.msg(sender,
                            "§a✔ §b" + target.getName().getString() + " §faccepted! Teleporting in §e" + COUNTDOWN_SECONDS + "s§f...",
                            "§a✔ §b" + target.getName().getString() + " §fzaakceptował! Teleportacja za §e" + COUNTDOWN_SECONDS + "s§f..."));

                        // Start countdown sound
                        playSound(sender, SoundEvents.NOTE_BLOCK_PLING.value());
                        playSound(target, SoundEvents.NOTE_BLOCK_PLING.value());

                        // Countdown with actionbar
                        MinecraftServer server = source.getServer();
                        // Only UUIDs are kept for later steps; each step looks the players up
                        // again, and a player who has left makes the lookup return null, so that
                        // step does nothing.
                        UUID senderUUID = sender.getUUID();
                        UUID targetUUID = target.getUUID();
                        AtomicBoolean cancelled = new AtomicBoolean(false);
                        AtomicInteger secondsLeft = new AtomicInteger(COUNTDOWN_SECONDS);

                        // Requester position at acceptance, which the movement check compares
                        // against on every tick.
                        double startX = sender.getX();
                        double startY = sender.getY();
                        double startZ = sender.getZ();

                        // 1. Actionbar bar countdown task
                        ScheduledFuture<?> barTask = SCHEDULER.scheduleAtFixedRate(() -> {
                            // Fires at 0, 1, 2, 3 and 4 seconds; when each posted step has run
                            // before the next tick, the bar reads 5, 4, 3, 2, 1. The value is read
                            // here and carried into the posted step.
                            int s = secondsLeft.get();
                            // Once the count reaches zero or a cancel was requested, ticks do
                            // nothing; the task itself is stopped by the teleport task or the
                            // cancel callback.
                            if (s <= 0 || cancelled.get()) return;

                            server.execute(() -> {
                                ServerPlayer sp = server.getPlayerList().getPlayer(senderUUID);
                                // Requester went offline, so there is nothing to show or check.
                                if (sp == null) return;

                                // Movement check
                                if (Math.abs(sp.getX() - startX) > 0.1 ||
                                    Math.abs(sp.getY() - startY) > 0.1 ||
                                    Math.abs(sp.getZ() - startZ) > 0.1) {

                                    // A shift of more than 0.1 blocks on any one axis counts as
                                    // moving, e.g. start x 10.0 and now 10.15 cancels.
                                    // Cancellation goes through the manager's cancelCountdown, the
                                    // same call /tpacancel makes.
                                    SimpleTPA.TPA_MANAGER.cancelCountdown(sp);
                                    sp.sendSystemMessage(LangUtil.msg(sp,
                                        "§c§l✘ §r§fTeleportation cancelled! §7(you moved)",
                                        "§c§l✘ §r§fTeleportacja anulowana! §7(ruszyłeś się)"));
                                    return;
                                }

                                sp.connection.send(
                                    new ClientboundSetActionBarTextPacket(Component.literal(buildBar(s)))
                                );
                                // No click on the first tick (s is 5), since the pling already
                                // played at acceptance; ticks 4 down to 1 each click.
                                if (s < COUNTDOWN_SECONDS) {
                                    playSound(sp, SoundEvents.UI_BUTTON_CLICK.value());
                                }
                                // Decremented on the server thread after the bar is sent, so the
                                // next tick draws one fewer green block.
                                secondsLeft.decrementAndGet();
                            });
                        }, 0, 1, TimeUnit.SECONDS);

                        // 2. Teleport task (executes at the end of the countdown via a single delay)
                        ScheduledFuture<?> tpTask = SCHEDULER.schedule(() -> {
                            // Runs once, COUNTDOWN_SECONDS after acceptance, and stops the bar
                            // task before teleporting so no further bar frame follows the cleared
                            // action bar.
                            if (cancelled.get()) return;
                            barTask.cancel(false);

                            server.execute(() -> {
                                // Checked again on the server thread because a cancel can arrive
                                // between the scheduler-side check and this step running.
                                if (cancelled.get()) return;

                                // Clears the manager entry using the requester object captured at
                                // acceptance, before the online lookups, so it is cleared even if
                                // either player has left.
                                SimpleTPA.TPA_MANAGER.removeCountdown(sender);
                                ServerPlayer sp = server.getPlayerList().getPlayer(senderUUID);
                                ServerPlayer tp = server.getPlayerList().getPlayer(targetUUID);
                                if (sp == null || tp == null) return;

                                // Departure particles
                                spawnParticles(sp);

                                // Particles are spawned at the requester before and after this
                                // call, one burst at departure and one at arrival. The requester
                                // takes the target's level, position and facing; an empty flag set
                                // makes all coordinates and angles absolute.
                                sp.teleportTo(
                                    tp.serverLevel(),
                                    tp.getX(),
                                    tp.getY(),
                                    tp.getZ(),
                                    Set.of(),
                                    tp.getYRot(),
                                    tp.getXRot(),
                                    true
                                );

                                // Arrival particles & sound
                                spawnParticles(sp);
                                playSound(sp, SoundEvents.ENDERMAN_TELEPORT);

                                // Clear actionbar
                                sp.connection.send(
                                    new ClientboundSetActionBarTextPacket(Component.literal(""))
                                );

                                sp.sendSystemMessage(LangUtil.msg(sp,
                                    "§a§l✔ §r§fTeleported to §b" + tp.getName().getString() + "§f!",
                                    "§a§l✔ §r§fTeleportowano do §b" + tp.getName().getString() + "§f!"));
                            });
                        }, COUNTDOWN_SECONDS, TimeUnit.SECONDS);

                        // Registered after both tasks exist so it can cancel them. It sets the
                        // flag first, so any step already posted to the server thread skips its
                        // work, then cancels both tasks without interrupting one that is running,
                        // and on the server thread clears the requester's action bar and plays a
                        // hurt sound.
                        SimpleTPA.TPA_MANAGER.registerCountdown(sender, () -> {
                            cancelled.set(true);
                            barTask.cancel(false);
                            tpTask.cancel(false);
                            server.execute(() -> {
                                ServerPlayer sp = server.getPlayerList().getPlayer(senderUUID);
                                if (sp != null) {
                                    sp.connection.send(
                                        new ClientboundSetActionBarTextPacket(Component.literal(""))
                                    );
                                    playSound(sp, SoundEvents.ENDERMAN_HURT);
                                }
                            });
                        });

                        // Returning 1 marks success to Brigadier; the failure paths above return
                        // 0.
                        return 1;
                    })
                )
        );
    }

    /**
     * Builds the action-bar text as secondsLeft green blocks, then COUNTDOWN_SECONDS minus
     * secondsLeft grey blocks, then the number; for 3 that is three green, two grey and "3s". A
     * value above COUNTDOWN_SECONDS yields no grey blocks.
     */
    private static String buildBar(int secondsLeft) {
        StringBuilder bar = new StringBuilder("§8[");
        for (int i = 0; i < secondsLeft; i++) bar.append("§a█");
        for (int i = 0; i < COUNTDOWN_SECONDS - secondsLeft; i++) bar.append("§7█");
        bar.append("§8] §e").append(secondsLeft).append("s");
        return "§fTeleport " + bar;
    }

    /**
     * A null source player makes the level send the sound to every nearby player, including this
     * one, at full volume and normal pitch.
     */
    private static void playSound(ServerPlayer player, SoundEvent sound) {
        player.serverLevel().playSound(
            null,
            player.getX(), player.getY(), player.getZ(),
            sound,
            SoundSource.PLAYERS,
            1.0f, 1.0f
        );
    }

    /**
     * Sends 30 portal particles centred one block above the player's feet, spread 0.3 horizontally
     * and 0.5 vertically, with speed 0.1.
     */
    private static void spawnParticles(ServerPlayer player) {
        ServerLevel world = player.serverLevel();
        world.sendParticles(
            ParticleTypes.PORTAL,
            player.getX(), player.getY() + 1.0, player.getZ(),
            30, 0.3, 0.5, 0.3, 0.1
        );
    }
}
