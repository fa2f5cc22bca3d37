// Stand-in for Minecraft's ClientInformation: the settings a player's client sends, its language among them.
package net.minecraft.server.level;

public record ClientInformation(String language) {
}
