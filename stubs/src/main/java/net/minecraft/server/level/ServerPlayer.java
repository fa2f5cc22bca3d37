// Stand-in for Minecraft's ServerPlayer: a player on the server, with where they stand, the language
// their client sends, and what they are shown (printed by the server as "[NAME] text").
package net.minecraft.server.level;

import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * teleportTo ignores the level, the relative flags and the camera flag and always returns true, so
 * a teleport only sets position and rotation, while Minecraft's can move the player to another
 * level. Messages and the action bar are printed by the server rather than sent to a client.
 */
public class ServerPlayer extends LivingEntity {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final MinecraftServer server;
    private final NameAndId profile;
    private final ClientInformation clientInformation;
    private volatile Vec3 position = new Vec3(0, 0, 0);
    private volatile float yRot;
    private volatile float xRot;
    private volatile boolean removed;

    public ServerPlayer(MinecraftServer server, NameAndId profile, ClientInformation clientInformation) {
        this.server = server;
        this.profile = profile;
        this.clientInformation = clientInformation;
    }

    public MinecraftServer getServer() { return server; }
    public UUID getUUID() { return profile.id(); }
    public Component getName() { return Component.literal(profile.name()); }
    public NameAndId nameAndId() { return profile; }
    public ClientInformation clientInformation() { return clientInformation; }
    public String getLanguage() { return clientInformation.language(); }
    public Level level() { return server.overworld(); }
    public ServerLevel serverLevel() { return server.overworld(); }
    public Vec3 position() { return position; }
    public double getX() { return position.x(); }
    public double getY() { return position.y(); }
    public double getZ() { return position.z(); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public boolean isAlive() { return !removed; }
    public void discard() { removed = true; }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public boolean teleportTo(Level level, double x, double y, double z, Set<?> relatives, float yRot, float xRot,
                              boolean setCamera) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
        return true;
    }

    public void sendSystemMessage(Component message) {
        server.print(profile.name(), message.getString());
    }

    public void sendOverlayMessage(Component message) {
        connection.send(new ClientboundSetActionBarTextPacket(message));
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, server.getPlayerList().isOp(profile) ? 4 : 0);
    }
}
