package net.minecraft.core.block.piston;

import net.minecraft.core.block.Block;
import net.minecraft.core.block.BlockLogic;
import net.minecraft.core.block.material.Materials;
import net.minecraft.core.world.World;
import net.minecraft.core.world.pos.TilePosc;

import org.jetbrains.annotations.NotNull;

/**
 * A cell in the middle of a piston move; its TileEntityMovingPistonBlock holds what it carries.
 */
public class BlockLogicPistonMoving extends BlockLogic {

	public BlockLogicPistonMoving(@NotNull Block<?> block) {
		super(block, Materials.PISTON);
	}

	/** A moving cell obstructs, so a line with one in it is blocked. */
	@Override
	public int getPistonPushReaction(@NotNull World world, @NotNull TilePosc tilePos) {
		return 2;
	}
}
