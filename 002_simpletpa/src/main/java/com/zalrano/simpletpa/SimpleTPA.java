/*
 * Mod entry point for a request-and-accept teleport feature. The constructor creates one shared
 * TeleportManager and subscribes this instance to the Forge event bus. When the server fires its
 * command registration event, the same manager is handed to each of the five command classes. The
 * static getter exposes that manager to the tick handler, which has no other way to reach it.
 */
package com.zalrano.simpletpa;

import com.zalrano.simpletpa.commands.TpaAcceptCommand;
import com.zalrano.simpletpa.commands.TpaCancelCommand;
import com.zalrano.simpletpa.commands.TpaCommand;
import com.zalrano.simpletpa.commands.TpaDenyCommand;
import com.zalrano.simpletpa.commands.TpaListCommand;
import com.zalrano.simpletpa.manager.TeleportManager;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod(SimpleTPA.MOD_ID)
public class SimpleTPA {
    public static final String MOD_ID = "simpletpa";
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Static so the event handler, which holds no instance reference, reaches the same manager the
     * commands use; it stays null until the constructor runs.
     */
    private static TeleportManager teleportManager;

    public SimpleTPA() {
        // Inizializza il TeleportManager nel costruttore
        teleportManager = new TeleportManager();
        LOGGER.info("TeleportManager initialized in constructor");

        // Registra solo l'eventbus per i comandi (lato server)
        MinecraftForge.EVENT_BUS.register(this);
    }


    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("SimpleTPA server starting...");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Logs whether the manager is missing at this point, since every command would otherwise
        // capture a null reference.
        LOGGER.info("Registering commands, TeleportManager is null: {}", (teleportManager == null));

        // Il teleportManager è già inizializzato nel costruttore
        TpaCommand.register(event.getDispatcher(), teleportManager);
        TpaAcceptCommand.register(event.getDispatcher(), teleportManager);
        TpaDenyCommand.register(event.getDispatcher(), teleportManager);
        TpaListCommand.register(event.getDispatcher(), teleportManager);
        TpaCancelCommand.register(event.getDispatcher(), teleportManager);

        LOGGER.info("SimpleTPA commands registered!");
    }

    public static TeleportManager getTeleportManager() {
        return teleportManager;
    }
}
