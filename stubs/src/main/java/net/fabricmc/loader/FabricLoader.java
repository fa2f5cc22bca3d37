// Stand-in for Fabric Loader: starts the stand-in dedicated server with the Fabric part on the class path
// loaded as Fabric Loader loads it: the main entrypoints named in fabric.mod.json are constructed and
// initialized, then CommandRegistrationCallback is fired; each tick fires ServerTickEvents.END_SERVER_TICK.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.server.dedicated.DedicatedServer;

public class FabricLoader {
    public static void main(String[] args) throws Exception {
        launch().console(System.in);
    }

    public static DedicatedServer launch() throws Exception {
        DedicatedServer server = new DedicatedServer();
        try (Reader reader = new InputStreamReader(
                FabricLoader.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance()).onInitialize();
            }
        }
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommandDispatcher(), new CommandBuildContext() { },
                Commands.CommandSelection.DEDICATED);
        server.addTickListener(() -> ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server));
        server.start();
        return server;
    }
}
