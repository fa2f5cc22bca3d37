// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; shows the action bar it is sent.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(ClientboundSetActionBarTextPacket packet) {
        String text = packet.text().getString();
        if (!text.isEmpty()) player.getServer().print(player.getName().getString(), "(action bar) " + text);
    }
}
