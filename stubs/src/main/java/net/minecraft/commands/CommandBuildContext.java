// Stand-in for Minecraft's CommandBuildContext: the registries that commands are built with.
package net.minecraft.commands;

public interface CommandBuildContext {
}
