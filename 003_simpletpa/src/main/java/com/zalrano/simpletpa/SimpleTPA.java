/*
 * Wires the mod into the server at startup. It loads the config and copies the command cooldown
 * and request timeout into one shared TpaManager. It then registers every command tree with
 * Brigadier and drives the manager from the end of each server tick. Every command class reaches
 * request state through the static TPA_MANAGER, so that single instance holds all state the
 * commands share. The config must be loaded before its values are copied into the manager, which
 * is why load runs first.
 */
package com.zalrano.simpletpa;

import com.zalrano.simpletpa.command.TpAcceptCommand;
import com.zalrano.simpletpa.command.TpaAdminCommand;
import com.zalrano.simpletpa.command.TpaCancelCommand;
import com.zalrano.simpletpa.command.TpaCommand;
import com.zalrano.simpletpa.command.TpaDenyCommand;
import com.zalrano.simpletpa.command.TpaHereCommand;
import com.zalrano.simpletpa.command.TpaIgnoreCommand;
import com.zalrano.simpletpa.command.TpaListCommand;
import com.zalrano.simpletpa.command.TpaToggleCommand;
import com.zalrano.simpletpa.config.TpaConfig;
import com.zalrano.simpletpa.manager.TpaManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleTPA implements ModInitializer {

    public static final String MOD_ID = "simpletpa";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * The single shared manager. Each command class reads and changes requests, cooldowns,
     * countdowns and settings through it, and being static final it stays the same object for the
     * life of the class.
     */
    public static final TpaManager TPA_MANAGER = new TpaManager();

    @Override
    public void onInitialize() {
        LOGGER.info("SimpleTPA by devname initialized!");

        // Load config
        TpaConfig.load();
        // Apply config values to manager defaults
        TPA_MANAGER.setCommandCooldown(TpaConfig.getCommandCooldown());
        // These two setters run once here, after TpaConfig.load() has filled the values they read.
        TPA_MANAGER.setRequestTimeout(TpaConfig.getRequestTimeout());

        // Register all commands
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // The callback runs whenever the server builds its command dispatcher, so each
            // register call adds its own literal tree to that dispatcher.
            TpaCommand.register(dispatcher);
            TpAcceptCommand.register(dispatcher);
            TpaDenyCommand.register(dispatcher);
            TpaListCommand.register(dispatcher);
            TpaCancelCommand.register(dispatcher);
            TpaHereCommand.register(dispatcher);
            TpaToggleCommand.register(dispatcher);
            TpaIgnoreCommand.register(dispatcher);
            TpaAdminCommand.register(dispatcher);
        });

        // Tick the manager every server tick
        ServerTickEvents.END_SERVER_TICK.register(server -> TPA_MANAGER.tick(server));
    }
}
