// Stands in for the game engine's EntityFallingBlock: a block in flight, with its data and tile entity.
package net.minecraft.core.entity;

import net.minecraft.core.block.Block;
import net.minecraft.core.block.Blocks;
import net.minecraft.core.block.entity.TileEntity;
import net.minecraft.core.world.World;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EntityFallingBlock extends Entity {
	/** Whether the block has already been taken out of the world. */
	public boolean hasRemovedBlock;
	@NotNull
	public final Block<?> carriedBlock;
	public final int carriedData;
	@Nullable
	public final TileEntity carriedEntity;

	public EntityFallingBlock(@NotNull World world, double x, double y, double z, int blockId, int data, @Nullable TileEntity entity) {
		super(x, y, z);
		carriedBlock = Blocks.blocksList[blockId];
		carriedData = data;
		carriedEntity = entity;
	}

	@Override
	public String toString() {
		return super.toString() + " carrying " + carriedBlock + ":" + carriedData;
	}
}
