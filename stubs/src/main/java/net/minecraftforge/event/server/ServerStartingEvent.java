// Stand-in for Forge's ServerStartingEvent: posted as the server starts.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public record ServerStartingEvent(MinecraftServer server) {
}
