package net.minecraft.core.block.piston;

import net.minecraft.core.block.Block;
import net.minecraft.core.block.BlockLogic;
import net.minecraft.core.block.material.Materials;

import org.jetbrains.annotations.NotNull;

/**
 * A piston's head. Its data is DIRECTION | TYPE of PistonCommon, and its thickness shapes the
 * extended base and places the smoke.
 */
public class BlockLogicPistonHead extends BlockLogic {

	public final double headThickness;

	public BlockLogicPistonHead(@NotNull Block<?> block, double headThickness) {
		super(block, Materials.PISTON);
		this.headThickness = headThickness;
	}
}
