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

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5894;
import net.minecraft.server.MinecraftServer;

public class TpAcceptCommand {

    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();
    private static final int COUNTDOWN_SECONDS = 5;

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("tpaccept")
                .then(class_2170.method_9244("player", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        class_3222 self = ctx.getSource().method_9207();
                        SimpleTPA.TPA_MANAGER.getPendingRequestsFor(self).forEach(uuid -> {
                            class_3222 p = ctx.getSource().method_9211()
                                .method_3760()
                                .method_14602(uuid);
                            if (p != null) builder.suggest(p.method_5477().getString());
                        });
                        return builder.buildFuture();
                    })
                    .executes(ctx -> {
                        class_2168 source = ctx.getSource();
                        class_3222 target = source.method_9207();
                        String senderName = StringArgumentType.getString(ctx, "player");

                        class_3222 sender = source.method_9211()
                            .method_3760()
                            .method_14566(senderName);

                        if (sender == null) {
                            target.method_64398(LangUtil.msg(target,
                                "§cPlayer §e" + senderName + " §cnot found.",
                                "§cNie znaleziono gracza §e" + senderName + "§c."));
                            return 0;
                        }

                        if (!SimpleTPA.TPA_MANAGER.hasPendingRequest(target, sender)) {
                            target.method_64398(LangUtil.msg(target,
                                "§cNo pending request from §e" + sender.method_5477().getString() + "§c.",
                                "§cBrak prośby od §e" + sender.method_5477().getString() + "§c."));
                            return 0;
                        }

                        SimpleTPA.TPA_MANAGER.removeRequest(target, sender);

                        target.method_64398(LangUtil.msg(target,
                            "§a✔ §fAccepted! §b" + sender.method_5477().getString() + " §fwill teleport in §e5s§f.",
                            "§a✔ §fZaakceptowano! §b" + sender.method_5477().getString() + " §fteleportuje się za §e5s§f."));
                        sender.method_64398(LangUtil.msg(sender,
                            "§a✔ §b" + target.method_5477().getString() + " §faccepted! Teleporting in §e5s§f...",
                            "§a✔ §b" + target.method_5477().getString() + " §fzaakceptował! Teleportacja za §e5s§f..."));

                        // Start countdown sound
                        playSound(sender, class_3417.field_14622.comp_349());
                        playSound(target, class_3417.field_14622.comp_349());

                        // Countdown with actionbar
                        MinecraftServer server = source.method_9211();
                        UUID senderUUID = sender.method_5667();
                        UUID targetUUID = target.method_5667();
                        AtomicBoolean cancelled = new AtomicBoolean(false);
                        AtomicInteger secondsLeft = new AtomicInteger(COUNTDOWN_SECONDS);

                        double startX = sender.method_23317();
                        double startY = sender.method_23318();
                        double startZ = sender.method_23321();

                        // 1. Actionbar bar countdown task
                        ScheduledFuture<?> barTask = SCHEDULER.scheduleAtFixedRate(() -> {
                            int s = secondsLeft.get();
                            if (s <= 0 || cancelled.get()) return;

                            server.execute(() -> {
                                class_3222 sp = server.method_3760().method_14602(senderUUID);
                                if (sp == null) return;

                                // Movement check
                                if (Math.abs(sp.method_23317() - startX) > 0.1 ||
                                    Math.abs(sp.method_23318() - startY) > 0.1 ||
                                    Math.abs(sp.method_23321() - startZ) > 0.1) {

                                    SimpleTPA.TPA_MANAGER.cancelCountdown(sp);
                                    sp.method_64398(LangUtil.msg(sp,
                                        "§c§l✘ §r§fTeleportation cancelled! §7(you moved)",
                                        "§c§l✘ §r§fTeleportacja anulowana! §7(ruszyłeś się)"));
                                    return;
                                }

                                sp.field_13987.method_14364(
                                    new class_5894(class_2561.method_43470(buildBar(s)))
                                );
                                if (s < COUNTDOWN_SECONDS) {
                                    playSound(sp, class_3417.field_15015.comp_349());
                                }
                                secondsLeft.decrementAndGet();
                            });
                        }, 0, 1, TimeUnit.SECONDS);

                        // 2. Teleport task (executes at the end of the countdown via a single delay)
                        ScheduledFuture<?> tpTask = SCHEDULER.schedule(() -> {
                            if (cancelled.get()) return;
                            barTask.cancel(false);

                            server.execute(() -> {
                                if (cancelled.get()) return;

                                class_3222 sp = server.method_3760().method_14602(senderUUID);
                                class_3222 tp = server.method_3760().method_14602(targetUUID);
                                if (sp == null || tp == null) return;

                                SimpleTPA.TPA_MANAGER.removeCountdown(sp);

                                // Departure particles
                                spawnParticles(sp);

                                sp.method_48105(
                                    tp.method_51469(),
                                    tp.method_23317(),
                                    tp.method_23318(),
                                    tp.method_23321(),
                                    Set.of(),
                                    tp.method_36454(),
                                    tp.method_36455(),
                                    true
                                );

                                // Arrival particles & sound
                                spawnParticles(sp);
                                playSound(sp, class_3417.field_14879);

                                // Clear actionbar
                                sp.field_13987.method_14364(
                                    new class_5894(class_2561.method_43470(""))
                                );

                                sp.method_64398(LangUtil.msg(sp,
                                    "§a§l✔ §r§fTeleported to §b" + tp.method_5477().getString() + "§f!",
                                    "§a§l✔ §r§fTeleportowano do §b" + tp.method_5477().getString() + "§f!"));
                            });
                        }, COUNTDOWN_SECONDS, TimeUnit.SECONDS);

                        SimpleTPA.TPA_MANAGER.registerCountdown(sender, () -> {
                            cancelled.set(true);
                            barTask.cancel(false);
                            tpTask.cancel(false);
                            server.execute(() -> {
                                class_3222 sp = server.method_3760().method_14602(senderUUID);
                                if (sp != null) {
                                    sp.field_13987.method_14364(
                                        new class_5894(class_2561.method_43470(""))
                                    );
                                    playSound(sp, class_3417.field_14797);
                                }
                            });
                        });

                        return 1;
                    })
                )
        );
    }

    private static String buildBar(int secondsLeft) {
        StringBuilder bar = new StringBuilder("§8[");
        for (int i = 0; i < secondsLeft; i++) bar.append("§a█");
        for (int i = 0; i < COUNTDOWN_SECONDS - secondsLeft; i++) bar.append("§7█");
        bar.append("§8] §e").append(secondsLeft).append("s");
        return "§fTeleport " + bar;
    }

    private static void playSound(class_3222 player, class_3414 sound) {
        player.method_51469().method_43128(
            null,
            player.method_23317(), player.method_23318(), player.method_23321(),
            sound,
            class_3419.field_15248,
            1.0f, 1.0f
        );
    }

    private static void spawnParticles(class_3222 player) {
        class_3218 world = player.method_51469();
        world.method_65096(
            class_2398.field_11214,
            player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
            30, 0.3, 0.5, 0.3, 0.1
        );
    }
}
