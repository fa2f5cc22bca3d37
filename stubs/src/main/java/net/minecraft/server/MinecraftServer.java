// Stand-in for Minecraft's MinecraftServer: the player list, the command tree, and a server thread that
// ticks 20 times a second, running the tasks handed to execute() at the start of the next tick.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);

    /** Every line shown to a player or the console, as "[NAME] text" with the § codes left out. */
    public final List<String> output = Collections.synchronizedList(new ArrayList<>());
    protected volatile boolean echo;
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel(this);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<Runnable> tickListeners = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;

    public PlayerList getPlayerList() { return playerList; }
    public ServerLevel overworld() { return overworld; }
    public CommandDispatcher<CommandSourceStack> getCommandDispatcher() { return dispatcher; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void addTickListener(Runnable listener) {
        tickListeners.add(listener);
    }

    public void print(String who, String text) {
        for (String line : text.replaceAll("§.", "").split("\n")) {
            String shown = "[" + who + "] " + line;
            output.add(shown);
            if (echo) System.out.println(shown);
        }
    }

    public void performCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                source.sendFailure(Component.literal((cursor > 10 ? "..." : "")
                        + e.getInput().substring(Math.max(0, cursor - 10)) + "<--[HERE]"));
            }
        } catch (Exception e) {
            LOGGER.error("Command exception: /{}", command, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    public void start() {
        Thread thread = new Thread(() -> {
            while (running) {
                long next = System.nanoTime() + 50_000_000L;
                try {
                    for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
                    tickListeners.forEach(Runnable::run);
                } catch (RuntimeException e) {
                    // A failing tick is logged and the loop goes on, whereas Minecraft's server
                    // stops with a crash report.
                    LOGGER.error("Exception ticking the server", e);
                }
                LockSupport.parkNanos(next - System.nanoTime());
            }
        }, "Server thread");
        thread.setDaemon(true);
        thread.start();
    }

    public void halt() {
        // Only clears the flag, so the loop stops after its current tick; Minecraft's halt takes a
        // flag to also wait for the server thread.
        running = false;
    }
}
