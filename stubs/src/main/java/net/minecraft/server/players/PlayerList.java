// Stand-in for Minecraft's PlayerList: the players online and the operators.
package net.minecraft.server.players;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Set<NameAndId> ops = ConcurrentHashMap.newKeySet();

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID uuid) {
        return players.stream().filter(p -> p.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(p -> p.getName().getString().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public boolean isOp(NameAndId profile) { return ops.contains(profile); }
    public void op(NameAndId profile) { ops.add(profile); }
    public void placeNewPlayer(ServerPlayer player) { players.add(player); }

    public void remove(ServerPlayer player) {
        // Only drops the player from the list and discards it; Minecraft's remove also saves the
        // player and tells the other clients.
        players.remove(player);
        player.discard();
    }
}
