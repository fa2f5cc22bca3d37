// Stand-in for Forge's TickEvent: ServerTickEvent.Post is posted at the end of each server tick.
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;

public class TickEvent {
    public static class ServerTickEvent {
        public record Post(MinecraftServer server) { }
    }
}
