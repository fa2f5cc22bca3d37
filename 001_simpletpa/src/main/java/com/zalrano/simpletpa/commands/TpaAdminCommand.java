/*
 * Registers the operator-only /simpletpa tree: reload rereads the config, set writes one of three
 * numeric settings through ConfigManager, and get prints the current values. The permission
 * requirement sits on the root literal, so it applies to every subcommand beneath it. Each set
 * argument is range-checked by Brigadier before its handler runs, so the setters receive values
 * only within those bounds from this command.
 */
package com.zalrano.simpletpa.commands;

import com.zalrano.simpletpa.config.ConfigManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class TpaAdminCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("simpletpa")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))

                .then(Commands.literal("reload")
                    .executes(ctx -> {
                        ConfigManager.load();
                        // Passing true also broadcasts this feedback to other operators, not only
                        // to the sender.
                        ctx.getSource().sendSuccess(() -> Component.literal("§aSimpleTPA config reloaded!"), true);
                        return 1;
                    })
                )

                .then(Commands.literal("set")
                    .then(Commands.literal("teleportdelay")
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(0, 60))
                            .executes(ctx -> {
                                int val = IntegerArgumentType.getInteger(ctx, "seconds");
                                ConfigManager.setTeleportDelay(val);
                                ctx.getSource().sendSuccess(() -> Component.literal("§aSet teleportdelay to " + val + "s"), true);
                                return 1;
                            })
                        )
                    )
                    .then(Commands.literal("commandcooldown")
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(0, 300))
                            .executes(ctx -> {
                                int val = IntegerArgumentType.getInteger(ctx, "seconds");
                                ConfigManager.setCommandCooldown(val);
                                ctx.getSource().sendSuccess(() -> Component.literal("§aSet commandcooldown to " + val + "s"), true);
                                return 1;
                            })
                        )
                    )
                    .then(Commands.literal("requesttimeout")
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(5, 300))
                            .executes(ctx -> {
                                int val = IntegerArgumentType.getInteger(ctx, "seconds");
                                ConfigManager.setRequestTimeout(val);
                                ctx.getSource().sendSuccess(() -> Component.literal("§aSet requesttimeout to " + val + "s"), true);
                                return 1;
                            })
                        )
                    )
                )

                .then(Commands.literal("get")
                    .executes(ctx -> {
                        // The text is built on each call, so it shows values as they stand after
                        // any reload or set; false keeps this read-only output out of the operator
                        // broadcast. Codes starting with § color each part.
                        ctx.getSource().sendSuccess(() -> Component.literal(
                            "§6SimpleTPA Config:\n" +
                            "§e  teleportdelay: §f" + ConfigManager.getTeleportDelay() + "s\n" +
                            "§e  commandcooldown: §f" + ConfigManager.getCommandCooldown() + "s\n" +
                            "§e  requesttimeout: §f" + ConfigManager.getRequestTimeoutSeconds() + "s"
                        ), false);
                        return 1;
                    })
                )
        );
    }
}
