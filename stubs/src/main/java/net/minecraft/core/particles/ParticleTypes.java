// Stand-in for Minecraft's ParticleTypes: the particles that the mod shows.
package net.minecraft.core.particles;

public enum ParticleTypes {
    PORTAL
}
