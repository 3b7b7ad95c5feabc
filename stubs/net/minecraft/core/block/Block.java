// Stands in for the game engine's Block: an id, a name, a logic and the few properties a piston asks for.
package net.minecraft.core.block;

import java.util.EnumSet;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.block.entity.TileEntity;
import net.minecraft.core.block.piston.MovingLine;
import net.minecraft.core.block.piston.TileEntityMovingPistonBlock;
import net.minecraft.core.block.tag.BlockTags;
import net.minecraft.core.entity.player.Player;
import net.minecraft.core.enums.EnumDropCause;
import net.minecraft.core.item.ItemStack;
import net.minecraft.core.world.World;
import net.minecraft.core.world.pos.TilePosc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Block<T extends BlockLogic> {
	private final int id;
	@NotNull
	private final String name;
	@NotNull
	private final T logic;
	private float hardness = 1.0f;
	private boolean immovable;
	private final EnumSet<BlockTags> tags = EnumSet.noneOf(BlockTags.class);

	public Block(int id, @NotNull String name, @NotNull Function<Block<T>, T> logic) {
		this.id = id;
		this.name = name;
		Blocks.blocksList[id] = this;
		this.logic = logic.apply(this);
	}

	public int id() {
		return id;
	}

	@NotNull
	public T getLogic() {
		return logic;
	}

	public Block<T> withHardness(float hardness) {
		this.hardness = hardness;
		return this;
	}

	public float getHardness() {
		return hardness;
	}

	public Block<T> withImmovable() {
		immovable = true;
		return this;
	}

	public boolean getImmovable() {
		return immovable;
	}

	public Block<T> withTags(@NotNull BlockTags... tags) {
		this.tags.addAll(List.of(tags));
		return this;
	}

	public boolean hasTag(@NotNull BlockTags tag) {
		return tags.contains(tag);
	}

	public int getPistonPushReaction(@NotNull World world, @NotNull TilePosc pos) {
		return logic.getPistonPushReaction(world, pos);
	}

	/** Drops into the world what the logic's getBreakResult gives. */
	public void dropWithCause(@NotNull World world, @NotNull EnumDropCause cause, @NotNull TilePosc pos, int data, @Nullable TileEntity entity, @Nullable Player player) {
		ItemStack[] result = logic.getBreakResult(world, cause, data, entity);
		if (result != null) {
			for (ItemStack stack : result) {
				world.dropItem(pos, stack, cause);
			}
		}
	}

	/** Called once the block has become a moving block; plain blocks do nothing. */
	public void onMoved(@NotNull World world, @NotNull TilePosc from, @NotNull TilePosc to, @NotNull TileEntityMovingPistonBlock moving, int index, @NotNull MovingLine line) {
	}

	/** Called once the block has left as a flung entity; plain blocks do nothing. */
	public void onFlung(@NotNull World world, @NotNull TilePosc pos, int data, @NotNull Block<?> carried) {
	}

	@Override
	public String toString() {
		return name;
	}
}
