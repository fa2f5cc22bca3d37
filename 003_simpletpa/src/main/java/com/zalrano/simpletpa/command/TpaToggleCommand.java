/*
 * Registers /tpatoggle, which flips whether the caller accepts any TPA requests and reports the
 * new state in the caller's language.
 */
package com.zalrano.simpletpa.command;

import com.zalrano.simpletpa.SimpleTPA;
import com.zalrano.simpletpa.util.LangUtil;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

public class TpaToggleCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tpatoggle")
            .executes(ctx -> {
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                // toggleTpa returns the state after the flip, with true meaning requests are now
                // off. /tpahere reads the same flag through isTpaDisabled and refuses every sender
                // while it is set.
                boolean nowDisabled = SimpleTPA.TPA_MANAGER.toggleTpa(player);

                if (nowDisabled) {
                    player.sendSystemMessage(LangUtil.msg(player, "§cTPA requests are now §lDISABLED§r§c. No one can send you requests.", "§cProśby TPA są teraz §lWYŁĄCZONE§r§c. Nikt nie może Ci wysyłać próśb."));
                } else {
                    player.sendSystemMessage(LangUtil.msg(player, "§aTPA requests are now §lENABLED§r§a.", "§aProśby TPA są teraz §lWŁĄCZONE§r§a."));
                }

                return 1;
            })
        );
    }
}
