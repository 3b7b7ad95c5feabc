// Stands in for the game engine's World: stores blocks, data and tile entities, calls block hooks, ticks, and records what a player would see.
package net.minecraft.core.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.block.Block;
import net.minecraft.core.block.Blocks;
import net.minecraft.core.block.entity.TileEntity;
import net.minecraft.core.entity.Entity;
import net.minecraft.core.entity.player.Player;
import net.minecraft.core.enums.EnumDropCause;
import net.minecraft.core.item.ItemStack;
import net.minecraft.core.sound.SoundCategory;
import net.minecraft.core.util.helper.Direction;
import net.minecraft.core.util.helper.Side;
import net.minecraft.core.world.pos.TilePos;
import net.minecraft.core.world.pos.TilePosc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.primitives.AABBdc;

public class World implements WorldSource {
	public boolean isClientSide;
	/**
	 * The random source starts from the fixed seed 1, so runs that draw in the same order get the
	 * same numbers; the game's world random is not seeded this way.
	 */
	@NotNull
	public final Random rand = new Random(1);
	/** Events, sounds, particles, block events, drops and entities, in the order they were asked for. */
	public final List<String> log = new ArrayList<>();
	public final List<Entity> entities = new ArrayList<>();
	public final List<ItemStack> drops = new ArrayList<>();
	private final Map<Long, Block<?>> types = new HashMap<>();
	private final Map<Long, Integer> data = new HashMap<>();
	private final Map<Long, TileEntity> tiles = new HashMap<>();

	private static long key(@NotNull TilePosc pos) {
		return ((long) pos.x() & 0x3FFFFF) << 42 | ((long) pos.z() & 0x3FFFFF) << 20 | (pos.y() & 0xFFFFF);
	}

	public int getHeightBlocks() {
		return 256;
	}

	@Override
	@NotNull
	public Block<?> getBlockType(@NotNull TilePosc pos) {
		return types.getOrDefault(key(pos), Blocks.AIR);
	}

	@Override
	public int getBlockData(@NotNull TilePosc pos) {
		return data.getOrDefault(key(pos), 0);
	}

	@Nullable
	public TileEntity getTileEntity(@NotNull TilePosc pos) {
		return tiles.get(key(pos));
	}

	/** Sets the block and clears the data; calls nothing. */
	public void setBlockTypeRaw(@NotNull TilePosc pos, @NotNull Block<?> block) {
		types.put(key(pos), block);
		data.remove(key(pos));
	}

	public void setBlockData(@NotNull TilePosc pos, int value) {
		data.put(key(pos), value);
	}

	public void setBlockDataNotify(@NotNull TilePosc pos, int value) {
		setBlockData(pos, value);
		notifyBlocksOfNeighborChange(pos, getBlockType(pos));
	}

	public void setBlockType(@NotNull TilePosc pos, @NotNull Block<?> block) {
		setBlockTypeDataEntity(pos, block, 0, null);
	}

	public void setBlockTypeNotify(@NotNull TilePosc pos, @NotNull Block<?> block) {
		setBlockType(pos, block);
		notifyBlocksOfNeighborChange(pos, block);
	}

	/** Sets block, data and tile entity; when the block changes, the old one's onRemoved and the new one's onPlacedByWorld run. */
	public void setBlockTypeDataEntity(@NotNull TilePosc pos, @NotNull Block<?> block, int value, @Nullable TileEntity entity) {
		Block<?> old = getBlockType(pos);
		int oldData = getBlockData(pos);
		setBlockTypeRaw(pos, block);
		setBlockData(pos, value);
		removeTileEntity(pos);
		if (entity != null) {
			entity.world = this;
			entity.pos = new TilePos(pos);
			tiles.put(key(pos), entity);
		}
		if (old != block) {
			old.getLogic().onRemoved(this, pos, oldData);
			block.getLogic().onPlacedByWorld(this, pos);
		}
	}

	public void removeTileEntity(@NotNull TilePosc pos) {
		tiles.remove(key(pos));
	}

	/** Rendering is not stood in for, so nothing needs redrawing. */
	public void markBlockNeedsUpdate(@NotNull TilePosc pos) {
	}

	public void notifyBlocksOfNeighborChange(@NotNull TilePosc pos, @Nullable Block<?> source) {
		for (Direction dir : Direction.all) {
			TilePos neighbor = new TilePos(pos).add(dir);
			getBlockType(neighbor).getLogic().onNeighborChanged(this, neighbor, source);
		}
	}

	/** True when the block at pos gives a signal. */
	public boolean hasSignal(@NotNull TilePosc pos, @NotNull Side side) {
		// The side argument is ignored here: only whether the block at pos is a signal source
		// counts. In the game, the side decides which face's signal is read.
		return getBlockType(pos).getLogic().isSignalSource();
	}

	public void triggerEvent(@NotNull TilePosc pos, int index, int eventData) {
		log.add("event " + index + " (" + eventData + ") at " + pos);
		getBlockType(pos).getLogic().triggerEvent(this, pos, index, eventData);
	}

	public void playSoundEffect(@Nullable Player player, @NotNull SoundCategory category, double x, double y, double z, @NotNull String sound, float volume, float pitch) {
		log.add(String.format("sound %s volume %.1f pitch %.2f", sound, volume, pitch));
	}

	public void spawnParticle(@NotNull String name, double x, double y, double z, double vx, double vy, double vz, int value, double maxDistance, boolean force) {
		log.add(String.format("particle %s (%.2f, %.2f, %.2f)", name, x, y, z));
	}

	public void playBlockEvent(@Nullable Player player, @NotNull TilePosc pos, int id, int value) {
		log.add("block event " + id + " (" + value + ") at " + pos);
	}

	public void dropItem(@NotNull TilePosc pos, @NotNull ItemStack stack, @NotNull EnumDropCause cause) {
		drops.add(stack);
		log.add("drop " + stack + " at " + pos + " by " + cause);
	}

	@NotNull
	public List<Entity> getEntitiesWithinAABBExcludingEntity(@Nullable Entity exclude, @NotNull AABBdc box) {
		// Only each entity's position point is tested against box. The game tests the entity's own
		// bounding box for overlap, so an entity whose box reaches into box but whose position
		// lies outside it is missed here.
		return entities.stream().filter(e -> e != exclude && box.containsPoint(e.x, e.y, e.z)).toList();
	}

	public void entityJoinedWorld(@NotNull Entity entity) {
		entities.add(entity);
		log.add("entity joined: " + entity);
	}

	/** Ticks every tile entity that is still in its cell. */
	public void tick() {
		// Only tile entities advance here. The game's world tick also moves entities and runs
		// scheduled block updates.
		for (TileEntity entity : new ArrayList<>(tiles.values())) {
			if (tiles.get(key(entity.pos)) == entity) {
				entity.tick();
			}
		}
	}
}
