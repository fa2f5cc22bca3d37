/*
 * Registers /simpletpa, an operator-gated command tree that reloads, changes or prints the three
 * timing settings held by TpaConfig. Each set branch reads an integer whose allowed range
 * Brigadier enforces before the executor runs, hands it to the matching TpaConfig setter and
 * echoes it back. The get branch reads the three getters at the moment its reply is built.
 */
package com.zalrano.simpletpa.command;

import com.zalrano.simpletpa.config.TpaConfig;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /simpletpa — config management (op only).
 *
 * /simpletpa reload                     — reload config file
 * /simpletpa get                        — show current values for all three settings
 * /simpletpa set teleportdelay <sec>    — set delay before teleport fires
 * /simpletpa set commandcooldown <sec>  — set per-player command cooldown
 * /simpletpa set requesttimeout <sec>   — set request expiration time
 */
public class TpaAdminCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("simpletpa")
                        .requires(source -> {
                            // Sources with no player, such as the server console, always pass; a
                            // player passes only if the player list reports them as an operator.
                            // Brigadier also uses this predicate to leave the command out for
                            // players who fail it.
                            ServerPlayer player = source.getPlayer();
                            if (player == null) return true;
                            return source.getServer().getPlayerList()
                                    .isOp(player.nameAndId());
                        })

                        // /simpletpa reload
                        .then(Commands.literal("reload")
                                .executes(ctx -> {
                                    // Runs the same load call used at startup.
                                    TpaConfig.load();
                                    // The false flag keeps this reply from being broadcast to
                                    // other operators; the supplier builds the text only when it
                                    // is sent.
                                    ctx.getSource().sendSuccess(
                                            () -> Component.literal("§aSimpleTPA config reloaded!"), false);
                                    return 1;
                                })
                        )

                        // /simpletpa set teleportdelay <seconds>
                        .then(Commands.literal("set")
                                .then(Commands.literal("teleportdelay")
                                        .then(Commands.argument("seconds", IntegerArgumentType.integer(0, 60))
                                                .executes(ctx -> {
                                                    // Values outside 0 to 60 are rejected by the
                                                    // argument parser, so v is always within that range
                                                    // here.
                                                    int v = IntegerArgumentType.getInteger(ctx, "seconds");
                                                    TpaConfig.setTeleportDelay(v);
                                                    ctx.getSource().sendSuccess(
                                                            () -> Component.literal("§aSet teleportdelay to " + v + "s"), false);
                                                    return 1;
                                                })
                                        )
                                )
                                .then(Commands.literal("commandcooldown")
                                        .then(Commands.argument("seconds", IntegerArgumentType.integer(0, 300))
                                                .executes(ctx -> {
                                                    // Range is 0 to 300, so a zero-second cooldown is
                                                    // accepted.
                                                    int v = IntegerArgumentType.getInteger(ctx, "seconds");
                                                    TpaConfig.setCommandCooldown(v);
                                                    ctx.getSource().sendSuccess(
                                                            () -> Component.literal("§aSet commandcooldown to " + v + "s"), false);
                                                    return 1;
                                                })
                                        )
                                )
                                .then(Commands.literal("requesttimeout")
                                        .then(Commands.argument("seconds", IntegerArgumentType.integer(5, 300))
                                                .executes(ctx -> {
                                                    // Unlike the other two settings, the timeout has a
                                                    // floor of 5 seconds, so it cannot be set to zero.
                                                    int v = IntegerArgumentType.getInteger(ctx, "seconds");
                                                    TpaConfig.setRequestTimeout(v);
                                                    ctx.getSource().sendSuccess(
                                                            () -> Component.literal("§aSet requesttimeout to " + v + "s"), false);
                                                    return 1;
                                                })
                                        )
                                )
                        )

                        // /simpletpa get
                        .then(Commands.literal("get")
                                .executes(ctx -> {
                                    // Each getter is called when the supplier runs, so the reply
                                    // shows the values as they stand after any earlier set or
                                    // reload.
                                    ctx.getSource().sendSuccess(
                                            () -> Component.literal(
                                                    "§6SimpleTPA Config:\n"
                                                    + "§e  teleportdelay: §f" + TpaConfig.getTeleportDelay() + "s\n"
                                                    + "§e  commandcooldown: §f" + TpaConfig.getCommandCooldown() + "s\n"
                                                    + "§e  requesttimeout: §f" + TpaConfig.getRequestTimeout() + "s"
                                            ), false);
                                    return 1;
                                })
                        )
        );
    }
}
