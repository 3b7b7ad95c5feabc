// Stands in for the game engine's TilePosc: a read-only block position.
package net.minecraft.core.world.pos;

import org.joml.Vector3d;

public interface TilePosc {
	int x();

	int y();

	int z();

	/** The position's corner as a vector. */
	Vector3d vec();
}
