// Stands in for the game engine's Blocks: a few plain blocks (a flower breaks when pushed) and the piston blocks.
package net.minecraft.core.block;

import net.minecraft.core.block.material.Materials;
import net.minecraft.core.block.piston.BlockLogicPistonBase;
import net.minecraft.core.block.piston.BlockLogicPistonHead;
import net.minecraft.core.block.piston.BlockLogicPistonMoving;
import net.minecraft.core.block.tag.BlockTags;
import net.minecraft.core.enums.EnumDropCause;
import net.minecraft.core.world.World;
import net.minecraft.core.world.pos.TilePosc;

import org.jetbrains.annotations.NotNull;

public final class Blocks {
	public static final Block<?>[] blocksList = new Block<?>[256];

	/**
	 * Every block in this stub, even air and the flower, is given Materials.STONE. In the game,
	 * those blocks have materials of their own.
	 */
	public static final Block<BlockLogic> AIR = new Block<>(0, "air", b -> new BlockLogic(b, Materials.STONE));
	public static final Block<BlockLogic> STONE = new Block<>(1, "stone", b -> new BlockLogic(b, Materials.STONE));
	public static final Block<BlockLogic> BEDROCK = new Block<>(2, "bedrock", b -> new BlockLogic(b, Materials.STONE)).withHardness(-1.0f).withImmovable();
	public static final Block<BlockLogic> OBSIDIAN = new Block<>(3, "obsidian", b -> new BlockLogic(b, Materials.STONE)).withTags(BlockTags.PISTON_CRUSHING);
	public static final Block<BlockLogic> REDSTONE_BLOCK = new Block<>(4, "redstone_block", b -> new BlockLogic(b, Materials.STONE) {
		@Override
		public boolean isSignalSource() {
			return true;
		}
	});
	public static final Block<BlockLogic> FLOWER = new Block<>(5, "flower", b -> new BlockLogic(b, Materials.STONE) {
		@Override
		public int getPistonPushReaction(@NotNull World world, @NotNull TilePosc tilePos) {
			return 1;
		}
	});

	// type 0 pushes, type 1 also pulls, type 2 also crushes and flings
	public static final Block<BlockLogicPistonBase> PISTON_BASE = new Block<>(10, "piston_base", b -> new BlockLogicPistonBase(b, (byte) 0, (byte) 12, (byte) 0, null, false, Double.NaN));
	public static final Block<BlockLogicPistonBase> PISTON_BASE_STICKY = new Block<>(11, "piston_base_sticky", b -> new BlockLogicPistonBase(b, (byte) 1, (byte) 12, (byte) 0, null, true, Double.NaN));
	public static final Block<BlockLogicPistonBase> PISTON_BASE_STEEL = new Block<>(12, "piston_base_steel", b -> new BlockLogicPistonBase(b, (byte) 2, (byte) 12, (byte) 2, EnumDropCause.PISTON_CRUSH, false, 1.5));
	public static final Block<BlockLogicPistonHead> PISTON_HEAD = new Block<>(13, "piston_head", b -> new BlockLogicPistonHead(b, 0.25));
	public static final Block<BlockLogicPistonHead> PISTON_HEAD_STICKY = new Block<>(14, "piston_head_sticky", b -> new BlockLogicPistonHead(b, 0.25));
	public static final Block<BlockLogicPistonHead> PISTON_HEAD_STEEL = new Block<>(15, "piston_head_steel", b -> new BlockLogicPistonHead(b, 0.375));
	public static final Block<BlockLogicPistonMoving> PISTON_MOVING = new Block<>(16, "piston_moving", BlockLogicPistonMoving::new);
}
