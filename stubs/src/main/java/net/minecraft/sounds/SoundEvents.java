// Stand-in for Minecraft's SoundEvents: the sounds that the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public class SoundEvents {
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = new Holder<>(new SoundEvent());
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = new Holder<>(new SoundEvent());
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = new Holder<>(new SoundEvent());
    public static final SoundEvent ENDERMAN_TELEPORT = new SoundEvent();
    public static final SoundEvent ENDERMAN_HURT = new SoundEvent();
}
