// Stands in for the game engine's TileEntity: extra state of one cell, ticked by the world.
package net.minecraft.core.block.entity;

import net.minecraft.core.world.World;
import net.minecraft.core.world.pos.TilePos;

public class TileEntity {
	/** Set by the world when the tile entity is put into a cell. */
	public World world;
	public TilePos pos;

	public void tick() {
	}
}
