// Stands in for the game engine's BlockLogic: a block's behaviour, with plain defaults for the hooks a piston overrides.
package net.minecraft.core.block;

import net.minecraft.core.block.entity.TileEntity;
import net.minecraft.core.block.material.Materials;
import net.minecraft.core.block.support.FullSupport;
import net.minecraft.core.block.support.ISupport;
import net.minecraft.core.entity.player.Player;
import net.minecraft.core.enums.EnumDropCause;
import net.minecraft.core.item.ItemStack;
import net.minecraft.core.util.helper.Side;
import net.minecraft.core.world.World;
import net.minecraft.core.world.WorldSource;
import net.minecraft.core.world.pos.TilePosc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.primitives.AABBd;
import org.joml.primitives.AABBdc;

public class BlockLogic {
	@NotNull
	public final Block<?> block;
	/** The full cube, in the cell's own coordinates. */
	@NotNull
	protected final AABBdc bounds = new AABBd(0, 0, 0, 1, 1, 1);

	public BlockLogic(@NotNull Block<?> block, @NotNull Materials material) {
		this.block = block;
	}

	public boolean isSignalSource() {
		return false;
	}

	public void triggerEvent(@NotNull World world, @NotNull TilePosc tilePos, int index, int eventData) {
	}

	public boolean isSolidRender() {
		return true;
	}

	public int getPlacedData(@Nullable Player player, @NotNull ItemStack itemStack, @NotNull World world, @NotNull TilePosc tilePos, @NotNull Side side, double xHit, double yHit) {
		return itemStack.getMetadata();
	}

	public void onPlacedByWorld(@NotNull World world, @NotNull TilePosc tilePos) {
	}

	public void onNeighborChanged(@NotNull World world, @NotNull TilePosc tilePos, @Nullable Block<?> block) {
	}

	@NotNull
	public AABBdc getBoundsFromState(@NotNull WorldSource source, @NotNull TilePosc tilePos) {
		return bounds;
	}

	public boolean isCubeShaped() {
		return true;
	}

	public boolean renderAsNormalBlockOnCondition(@NotNull WorldSource source, @NotNull TilePosc tilePos) {
		return true;
	}

	@NotNull
	public ISupport getSupport(@NotNull World world, @NotNull TilePosc tilePos, @NotNull Side side) {
		return FullSupport.INSTANCE;
	}

	/** 0 moves, 1 breaks, 2 obstructs. */
	public int getPistonPushReaction(@NotNull World world, @NotNull TilePosc tilePos) {
		return 0;
	}

	public void onMoveComplete(@NotNull World world, @NotNull TilePosc tilePos) {
	}

	/** Called after the block has been replaced, with its old data. */
	public void onRemoved(@NotNull World world, @NotNull TilePosc tilePos, int data) {
	}

	/** One item of the block with its data; air drops nothing. */
	@NotNull
	public ItemStack @Nullable [] getBreakResult(@NotNull World world, @NotNull EnumDropCause dropCause, int data, @Nullable TileEntity tileEntity) {
		return block.id() == 0 ? null : new ItemStack[]{new ItemStack(block, 1, data)};
	}
}
