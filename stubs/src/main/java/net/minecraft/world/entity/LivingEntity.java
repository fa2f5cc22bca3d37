// Stand-in for Minecraft's LivingEntity: what a living tick event carries.
package net.minecraft.world.entity;

public abstract class LivingEntity {
}
