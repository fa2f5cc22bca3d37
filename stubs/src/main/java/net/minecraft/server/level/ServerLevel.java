// Stand-in for Minecraft's ServerLevel: the server's world. Particles are not shown here.
package net.minecraft.server.level;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(MinecraftServer server) {
        super(server);
    }

    public void sendParticles(ParticleTypes type, double x, double y, double z, int count,
                              double xDist, double yDist, double zDist, double speed) {
    }
}
