// Stands in for the game engine's Global: whether this process is a dedicated server.
package net.minecraft.core;

public final class Global {
	public static boolean isServer = false;
}
