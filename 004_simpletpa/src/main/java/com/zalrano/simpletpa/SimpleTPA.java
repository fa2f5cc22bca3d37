/*
 * Fabric entry point that logs a start-up line on initialization and hooks the
 * command-registration event, so the four teleport-request commands are added to each dispatcher
 * the event supplies; all of those commands share the single manager held in a static field here.
 */
package com.zalrano.simpletpa;

import com.zalrano.simpletpa.command.TpAcceptCommand;
import com.zalrano.simpletpa.command.TpaCancelCommand;
import com.zalrano.simpletpa.command.TpaCommand;
import com.zalrano.simpletpa.command.TpaListCommand;
import com.zalrano.simpletpa.manager.TpaManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleTPA implements ModInitializer {
    public static final String MOD_ID = "simpletpa";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // Shared manager instance
    public static final TpaManager TPA_MANAGER = new TpaManager();

    @Override
    public void onInitialize() {
        LOGGER.info("SimpleTPA by examplewriter initialized!");

        // The callback ignores registry access and environment, so the commands are registered in
        // every environment.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            TpaCommand.register(dispatcher);
            TpAcceptCommand.register(dispatcher);
            TpaListCommand.register(dispatcher);
            TpaCancelCommand.register(dispatcher);
        });
    }
}
