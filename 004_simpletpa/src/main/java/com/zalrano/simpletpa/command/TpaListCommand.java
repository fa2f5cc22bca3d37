package com.zalrano.simpletpa.command;

import com.zalrano.simpletpa.SimpleTPA;
import com.zalrano.simpletpa.util.LangUtil;
import com.mojang.brigadier.CommandDispatcher;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class TpaListCommand {

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("tpalist")
                .executes(ctx -> {
                    class_2168 source = ctx.getSource();
                    class_3222 player = source.method_9207();

                    List<UUID> pending = SimpleTPA.TPA_MANAGER.getPendingRequestsFor(player);

                    if (pending.isEmpty()) {
                        player.method_64398(LangUtil.msg(player,
                            "§eNo pending teleportation requests.",
                            "§eBrak oczekujących próśb o teleportację."));
                        return 1;
                    }

                    player.method_64398(LangUtil.msg(player,
                        "§6§l--- §ePending TPA Requests §6§l---",
                        "§6§l--- §eOczekujące prośby TPA §6§l---"));

                    for (UUID senderUuid : pending) {
                        class_3222 sender = source.method_9211()
                            .method_3760()
                            .method_14602(senderUuid);

                        String name = sender != null ? sender.method_5477().getString() : senderUuid.toString();
                        player.method_64398(class_2561.method_43470("§a● §b" + name + " §7» §f/tpaccept " + name));
                    }

                    return 1;
                })
        );
    }
}
