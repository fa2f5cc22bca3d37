package com.zalrano.simpletpa.command;

import com.zalrano.simpletpa.SimpleTPA;
import com.zalrano.simpletpa.util.LangUtil;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3222;

public class TpaCancelCommand {

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("tpacancel")
                .executes(ctx -> {
                    class_2168 source = ctx.getSource();
                    class_3222 player = source.method_9207();

                    if (!SimpleTPA.TPA_MANAGER.hasActiveCountdown(player)) {
                        player.method_64398(LangUtil.msg(player,
                            "§cYou have no active teleportation countdown.",
                            "§cNie masz aktywnego odliczania teleportacji."));
                        return 0;
                    }

                    SimpleTPA.TPA_MANAGER.cancelCountdown(player);
                    player.method_64398(LangUtil.msg(player,
                        "§c§l✘ §r§fTeleportation cancelled.",
                        "§c§l✘ §r§fTeleportacja anulowana."));
                    return 1;
                })
        );
    }
}
