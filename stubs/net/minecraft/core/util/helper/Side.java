// Stands in for the game engine's Side: a block face, with the ids of Direction.
package net.minecraft.core.util.helper;

public enum Side {
	BOTTOM, TOP, NORTH, SOUTH, WEST, EAST;

	public final int id = ordinal();
}
