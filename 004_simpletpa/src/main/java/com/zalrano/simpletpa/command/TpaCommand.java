package com.zalrano.simpletpa.command;

import com.zalrano.simpletpa.SimpleTPA;
import com.zalrano.simpletpa.util.LangUtil;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class TpaCommand {

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("tpa")
                .then(class_2170.method_9244("player", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        class_3222 self = ctx.getSource().method_9207();
                        ctx.getSource().method_9211()
                            .method_3760()
                            .method_14571()
                            .forEach(p -> {
                                if (!p.method_5667().equals(self.method_5667())) {
                                    builder.suggest(p.method_5477().getString());
                                }
                            });
                        return builder.buildFuture();
                    })
                    .executes(ctx -> {
                        class_2168 source = ctx.getSource();
                        class_3222 sender = source.method_9207();
                        String targetName = StringArgumentType.getString(ctx, "player");

                        class_3222 target = source.method_9211()
                            .method_3760()
                            .method_14566(targetName);

                        if (target == null) {
                            sender.method_64398(LangUtil.msg(sender,
                                "§cPlayer §e" + targetName + " §cnot found.",
                                "§cNie znaleziono gracza §e" + targetName + "§c."));
                            return 0;
                        }

                        if (target.method_5667().equals(sender.method_5667())) {
                            sender.method_64398(LangUtil.msg(sender,
                                "§cYou cannot teleport to yourself!",
                                "§cNie możesz teleportować się do siebie!"));
                            return 0;
                        }

                        if (SimpleTPA.TPA_MANAGER.hasPendingRequest(target, sender)) {
                            sender.method_64398(LangUtil.msg(sender,
                                "§eYou already sent a request to §6" + target.method_5477().getString() + "§e.",
                                "§eJuż wysłałeś prośbę do §6" + target.method_5477().getString() + "§e."));
                            return 0;
                        }

                        SimpleTPA.TPA_MANAGER.sendRequest(sender, target);

                        sender.method_64398(LangUtil.msg(sender,
                            "§a✔ §fRequest sent to §b" + target.method_5477().getString() + "§f.",
                            "§a✔ §fWysłano prośbę do §b" + target.method_5477().getString() + "§f."));

                        target.method_64398(LangUtil.msg(target,
                            "§e" + sender.method_5477().getString() + " §fwants to teleport to you!\n" +
                            "§7Type §b/tpaccept " + sender.method_5477().getString() + " §7to accept.",
                            "§e" + sender.method_5477().getString() + " §fchce się do ciebie teleportować!\n" +
                            "§7Wpisz §b/tpaccept " + sender.method_5477().getString() + " §7aby zaakceptować."));

                        target.method_51469().method_43128(
                            null,
                            target.method_23317(), target.method_23318(), target.method_23321(),
                            class_3417.field_14622.comp_349(), class_3419.field_15248, 1.0f, 1.5f
                        );

                        return 1;
                    })
                )
        );
    }
}
