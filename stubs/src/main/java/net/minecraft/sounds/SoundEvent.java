// Stand-in for Minecraft's SoundEvent: a sound (not played here).
package net.minecraft.sounds;

public class SoundEvent {
}
