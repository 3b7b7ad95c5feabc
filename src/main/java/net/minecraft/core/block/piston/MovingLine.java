package net.minecraft.core.block.piston;

import java.util.function.IntPredicate;

import net.minecraft.core.block.Block;
import net.minecraft.core.block.entity.TileEntity;
import net.minecraft.core.util.helper.Direction;
import net.minecraft.core.world.World;
import net.minecraft.core.world.pos.TilePosc;

import org.jetbrains.annotations.NotNull;

/**
 * What a piston moves in one go, index 0 at the head cell and each next one a step further along
 * the direction: the blocks, their data and tile entities, and the moving blocks made for them.
 */
public class MovingLine {

	@NotNull
	public final World world;
	@NotNull
	public final Direction direction;
	@NotNull
	public final TilePosc headPos;
	/** True for a push, false for a pull. */
	public final boolean pushing;
	public final Block<?>[] blocks;
	/** Stored as bytes; read them back unsigned. */
	public final byte[] data;
	public final TileEntity[] entities;
	public final TileEntityMovingPistonBlock[] movingBlocks;
	/** One bit per line index: the blocks that conduct a signal. */
	public long conductMask;
	/** One bit per line index: the blocks that give a signal. */
	public long signalMask;

	public MovingLine(int len, @NotNull World world, @NotNull Direction direction, @NotNull TilePosc headPos, boolean pushing) {
		this.world = world;
		this.direction = direction;
		this.headPos = headPos;
		this.pushing = pushing;
		this.blocks = new Block<?>[len];
		this.data = new byte[len];
		this.entities = new TileEntity[len];
		this.movingBlocks = new TileEntityMovingPistonBlock[len];
	}

	public void computeConductMask() {
		conductMask = mask(i -> blocks[i].getLogic().isSolidRender());
	}

	public void computeSignalMask() {
		signalMask = mask(i -> blocks[i].getLogic().isSignalSource());
	}

	private long mask(@NotNull IntPredicate test) {
		long mask = 0;
		for (int i = 0; i < blocks.length; ++i) {
			if (test.test(i)) {
				mask |= 1L << i;
			}
		}
		return mask;
	}

	/** Makes and keeps the moving block that carries entry i. */
	@NotNull
	public TileEntityMovingPistonBlock createMoving(int i) {
		PistonCommon.MovingType type = pushing ? PistonCommon.MovingType.PUSHED_BLOCK : PistonCommon.MovingType.PULLED_BLOCK;
		return movingBlocks[i] = new TileEntityMovingPistonBlock(type, blocks[i], data[i] & 0xFF, entities[i], direction);
	}
}
