/*
 * Loads the config, creates one shared TeleportManager, and registers this instance on the Forge
 * event bus so its annotated handlers receive events. On every server tick the server is forwarded
 * to the manager's tick. When commands are registered, that same manager is handed to every player
 * command, so all commands and the tick loop read and change one set of state. The constructor
 * loads the config before building the manager, and builds the manager before subscribing, so
 * handlers never see a manager created ahead of the config.
 */
package com.zalrano.simpletpa;

import com.zalrano.simpletpa.commands.TpaAcceptCommand;
import com.zalrano.simpletpa.commands.TpaAdminCommand;
import com.zalrano.simpletpa.commands.TpaCancelCommand;
import com.zalrano.simpletpa.commands.TpaCommand;
import com.zalrano.simpletpa.commands.TpaDenyCommand;
import com.zalrano.simpletpa.commands.TpaHereCommand;
import com.zalrano.simpletpa.commands.TpaIgnoreCommand;
import com.zalrano.simpletpa.commands.TpaListCommand;
import com.zalrano.simpletpa.commands.TpaToggleCommand;
import com.zalrano.simpletpa.config.ConfigManager;
import com.zalrano.simpletpa.manager.TeleportManager;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod(SimpleTPA.MOD_ID)
public class SimpleTPA {
    public static final String MOD_ID = "simpletpa";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Static so getTeleportManager can return the instance outside the event handlers; it is null
     * until the constructor has run.
     */
    private static TeleportManager teleportManager;

    public SimpleTPA() {
        // Load config first
        ConfigManager.load();

        // Created after the config load, so any setting the manager reads while being built is
        // already in place.
        teleportManager = new TeleportManager();

        LOGGER.info("SimpleTPA initialized");

        // Registering the instance rather than the class is what lets the non-static
        // @SubscribeEvent methods below receive events.
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("SimpleTPA server starting...");
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent.Post event) {
        // Guard keeps a tick arriving while the field is still null from throwing.
        if (teleportManager != null) {
            teleportManager.tick(event.server());
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Every player command gets the same manager, so a request sent through one command is
        // visible to accept, deny, list and cancel.
        TpaCommand.register(event.getDispatcher(), teleportManager);
        TpaHereCommand.register(event.getDispatcher(), teleportManager);
        TpaAcceptCommand.register(event.getDispatcher(), teleportManager);
        TpaDenyCommand.register(event.getDispatcher(), teleportManager);
        TpaListCommand.register(event.getDispatcher(), teleportManager);
        TpaCancelCommand.register(event.getDispatcher(), teleportManager);
        TpaToggleCommand.register(event.getDispatcher(), teleportManager);
        TpaIgnoreCommand.register(event.getDispatcher(), teleportManager);
        // Takes no manager because it only reads and writes ConfigManager settings.
        TpaAdminCommand.register(event.getDispatcher());
        LOGGER.info("SimpleTPA commands registered!");
    }

    public static TeleportManager getTeleportManager() {
        return teleportManager;
    }
}
