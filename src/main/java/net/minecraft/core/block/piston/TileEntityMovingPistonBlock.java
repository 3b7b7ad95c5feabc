package net.minecraft.core.block.piston;

import net.minecraft.core.block.Block;
import net.minecraft.core.block.entity.TileEntity;
import net.minecraft.core.util.helper.Direction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Carries a block, its data and tile entity through a piston move that lasts a few ticks, then
 * puts them down in its cell.
 */
public class TileEntityMovingPistonBlock extends TileEntity {

	private static final int MOVE_TICKS = 2;

	@NotNull
	public final Block<?> movedBlock;
	public final int movedData;
	@Nullable
	public final TileEntity movedEntity;
	/** The direction the piston faces. */
	@NotNull
	public final Direction direction;
	public final boolean isExtending;
	/** True for the piston's own head or base, false for a block it moves. */
	public final boolean isSourcePiston;
	private int ticks;

	public TileEntityMovingPistonBlock(
			@NotNull PistonCommon.MovingType type,
			@NotNull Block<?> block,
			int data,
			@Nullable TileEntity entity,
			@NotNull Direction direction) {
		this.movedBlock = block;
		this.movedData = data;
		this.movedEntity = entity;
		this.direction = direction;
		this.isExtending = type.extending;
		this.isSourcePiston = type.sourcePiston;
	}

	@Override
	public void tick() {
		if (++ticks >= MOVE_TICKS) {
			finalTick();
		}
	}

	/**
	 * Ends the move: puts the carried block, data and tile entity into the cell, notifies the
	 * neighbours and tells the placed block. Does nothing once the cell no longer holds this move.
	 */
	public void finalTick() {
		if (world.getTileEntity(pos) != this) {
			return;
		}
		world.setBlockTypeDataEntity(pos, movedBlock, movedData, movedEntity);
		world.notifyBlocksOfNeighborChange(pos, movedBlock);
		movedBlock.getLogic().onMoveComplete(world, pos);
	}
}
