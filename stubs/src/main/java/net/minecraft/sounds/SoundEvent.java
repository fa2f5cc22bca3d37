// Stand-in for Minecraft's SoundEvent: a sound.
package net.minecraft.sounds;

public record SoundEvent(String location) {
}
