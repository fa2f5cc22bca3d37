/*
 * Forwards each living-entity tick of a server player to TeleportManager.onPlayerMove, which
 * cancels that player's countdown once they leave their start position.
 */
package com.zalrano.simpletpa.events;

import com.zalrano.simpletpa.SimpleTPA;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = SimpleTPA.MOD_ID)
public class PlayerEventHandler {

    @SubscribeEvent
    public static void onPlayerMove(LivingEvent.LivingTickEvent event) {
        // The null check covers ticks that arrive before the manager has been created.
        if (event.getEntity() instanceof ServerPlayer player && SimpleTPA.getTeleportManager() != null) {
            SimpleTPA.getTeleportManager().onPlayerMove(player);
        }
    }
}
