// Stand-in for Forge Mod Loader: starts the stand-in dedicated server with the Forge part on the class
// path loaded as FML loads it. The part is the folder that holds META-INF/mods.toml; in it FML finds the
// @Mod class and the @Mod.EventBusSubscriber classes, constructs the mod, registers the subscribers and
// posts ServerStartingEvent and RegisterCommandsEvent; each tick it posts a LivingTickEvent per player
// and ServerTickEvent.Post.
package net.minecraftforge.fml;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.common.Mod;

public class ModLoader {
    public static void main(String[] args) throws Exception {
        launch().console(System.in);
    }

    public static DedicatedServer launch() throws Exception {
        DedicatedServer server = new DedicatedServer();
        ClassLoader loader = ModLoader.class.getClassLoader();
        Path root = Path.of(loader.getResource("META-INF/mods.toml").toURI()).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
            }
        }
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(Mod.class)) type.getConstructor().newInstance();
            if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) MinecraftForge.EVENT_BUS.register(type);
        }
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommandDispatcher()));
        server.addTickListener(() -> {
            server.getPlayerList().getPlayers().forEach(p -> MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(p)));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent.Post(server));
        });
        server.start();
        return server;
    }
}
