// Stand-in for Minecraft's dedicated server and its console: the host that a loader stand-in starts with
// the part loaded. It reads console lines (the table in README.md) and prints what players are shown.
package net.minecraft.server.dedicated;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;

/**
 * Treats most console lines as player actions: "join", "leave", "op", "move", "list" and "NAME:
 * /command" act for a named player, "wait" pauses and "stop" ends the loop. Only other lines run
 * as server commands, whereas Minecraft's console runs each line as a command. Every action is
 * handed to the server thread and waited for. Any line that throws prints a notice and the loop
 * goes on.
 */
public class DedicatedServer extends MinecraftServer {

    public void console(InputStream in) throws IOException {
        echo = true;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null && handle(line)) {
            // next line
        }
        halt();
        System.out.flush();
        System.exit(0);
    }

    /** Carries out one console line; false when the server is to stop. */
    public boolean handle(String line) {
        String[] words = line.trim().split("\\s+");
        int chat = line.indexOf(": /");
        try {
            if (chat > 0 && words[0].equals("complete")) {
                String name = line.substring(9, chat).trim();
                run(() -> withPlayer(name, p -> print(name, "(tab) " + String.join(" ",
                        getCommandDispatcher().getCompletionSuggestions(line.substring(chat + 3), p.createCommandSourceStack())))));
            } else if (chat > 0 && !line.substring(0, chat).contains(" ")) {
                run(() -> withPlayer(line.substring(0, chat), p -> performCommand(p.createCommandSourceStack(), line.substring(chat + 3))));
            } else switch (words[0]) {
                case "" -> { }
                case "join" -> run(() -> getPlayerList().placeNewPlayer(new ServerPlayer(this, profile(words[1]),
                        new ClientInformation(words.length > 2 ? words[2] : "en_us"))));
                case "leave" -> run(() -> withPlayer(words[1], getPlayerList()::remove));
                case "op" -> run(() -> getPlayerList().op(profile(words[1])));
                case "move" -> run(() -> withPlayer(words[1], p -> p.setPos(Double.parseDouble(words[2]),
                        Double.parseDouble(words[3]), Double.parseDouble(words[4]))));
                case "list" -> run(() -> getPlayerList().getPlayers().forEach(p -> print("Server", p.getName().getString()
                        + " at " + number(p.getX()) + " " + number(p.getY()) + " " + number(p.getZ()))));
                case "wait" -> LockSupport.parkNanos((long) (Double.parseDouble(words[1]) * 1e9));
                case "stop" -> { return false; }
                default -> run(() -> performCommand(createCommandSourceStack(), line.trim()));
            }
        } catch (RuntimeException e) {
            print("Server", "Cannot read the line: " + line);
        }
        return true;
    }

    // Runs an action on the server thread and waits for it.
    private void run(Runnable action) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        execute(() -> {
            try {
                action.run();
                done.complete(null);
            } catch (RuntimeException e) {
                done.completeExceptionally(e);
            }
        });
        done.join();
    }

    private void withPlayer(String name, Consumer<ServerPlayer> action) {
        ServerPlayer player = getPlayerList().getPlayerByName(name);
        if (player == null) print("Server", "No player was found");
        else action.accept(player);
    }

    // An offline-mode profile: the UUID follows from the name.
    private static NameAndId profile(String name) {
        return new NameAndId(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
