/*
 * Drives a redstone-powered piston base: placement, neighbour changes and finished moves all call
 * signalUpdate, which compares the powered state with the stored extended flag and fires a world
 * event when they differ. For an attached piston that is extending, the event carries a packed
 * summary from testLine of how many blocks ahead will move, whether the last one is crushed, or
 * that the line is blocked. triggerEvent then runs extend, which breaks or crushes the tail, turns
 * the line and the head into moving-piston blocks, or flings a lone block. It runs retract, which
 * replaces the base with a retracting moving block and may pull one block back, or it only flips
 * the extended flag of a detached piston. Other overrides read the same packed data through
 * PistonCommon to pick collision bounds, face support, push reaction, head cleanup on removal and
 * the dropped item.
 */
package net.minecraft.core.block.piston;

import java.util.List;
import java.util.Random;

import net.minecraft.core.Global;
import net.minecraft.core.block.Block;
import net.minecraft.core.block.BlockLogic;
import net.minecraft.core.block.Blocks;
import net.minecraft.core.block.entity.TileEntity;
import net.minecraft.core.block.material.Materials;
import net.minecraft.core.block.support.FullSupport;
import net.minecraft.core.block.support.ISupport;
import net.minecraft.core.block.support.PartialSupport;
import net.minecraft.core.block.tag.BlockTags;
import net.minecraft.core.entity.Entity;
import net.minecraft.core.entity.EntityFallingBlock;
import net.minecraft.core.entity.player.Player;
import net.minecraft.core.enums.EnumDropCause;
import net.minecraft.core.item.ItemStack;
import net.minecraft.core.sound.SoundCategory;
import net.minecraft.core.util.PackedField;
import net.minecraft.core.util.helper.Direction;
import net.minecraft.core.util.helper.Side;
import net.minecraft.core.world.IVehicle;
import net.minecraft.core.world.World;
import net.minecraft.core.world.WorldSource;
import net.minecraft.core.world.pos.TilePos;
import net.minecraft.core.world.pos.TilePosc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.primitives.AABBd;
import org.joml.primitives.AABBdc;

public class BlockLogicPistonBase extends BlockLogic {

	/** Values: [0, 2] */
	public final byte typeId;
	/**
	 * Longest line that may be pushed; testLine reads it through LINE_LENGTH, and a value of zero
	 * makes every extension push nothing.
	 */
	final byte pushLimit;
	/**
	 * Largest line index at which a crushing block may sit for the block in front of it to be
	 * crushed.
	 */
	final byte crushLimit;
	/**
	 * Drop cause used when crushing; null disables crushing, so a crushing block then obstructs
	 * the line.
	 */
	@Nullable
	final EnumDropCause crushAction;
	/**
	 * When set, retraction pulls the block in front of the head back into the head's old place.
	 */
	final boolean canPull;
	/**
	 * Speed given to entities and to a single pushed block along the facing direction; NaN turns
	 * flinging off.
	 */
	final double flingStrength;

	public BlockLogicPistonBase(
			@NotNull Block<? extends BlockLogicPistonBase> block,
			byte typeId,
			byte pushLimit,
			byte crushLimit,
			@Nullable EnumDropCause crushAction,
			boolean canPull,
			double flingStrength) {
		super(block, Materials.PISTON);
		block.withHardness(0.5f);
		this.typeId = typeId;
		assert typeId >= 0 && typeId < 3;
		assert pushLimit <= 64;
		this.pushLimit = pushLimit;
		this.crushLimit = crushLimit;
		this.crushAction = crushAction;
		this.canPull = canPull;
		this.flingStrength = flingStrength;
	}

	/**
	 * Reads the stored block data and runs the full check below.
	 */
	private final boolean signalUpdate(@NotNull World world, @NotNull TilePosc tilePos) {
		return signalUpdate(world, tilePos, world.getBlockData(tilePos));
	}

	/**
	 * Returns true only when a piston event was fired; nothing happens when the powered state
	 * already matches the extended flag or when the line ahead is obstructed.
	 */
	private final boolean signalUpdate(@NotNull World world, @NotNull TilePosc tilePos, int data) {
		data = PistonCommon.validateBaseData(data, this);
		boolean powered = hasNeighborSignal(world, tilePos, Direction.fromId(PistonCommon.DIRECTION.get(data)));
		boolean extended = PistonCommon.IS_EXTENDED.bool(data);
		boolean detached = PistonCommon.IS_DETACHED.bool(data);
		if (powered == extended) {
			return false;
		}
		// Event index: bit 2 marks a detached piston and bit 0 marks retraction, so this method
		// only fires 0, 1, 4 or 5, for example 5 for an unpowered detached piston that is still
		// extended.
		int event = !detached ? 0 : 4;
		event |= powered ? 0 : 1;

		// Only an attached piston that is extending needs the line scan; retraction and detached
		// pistons send zero as event data.
		int lineInfo = powered && !detached
			? testLine(world, tilePos, Direction.fromId(PistonCommon.DIRECTION.get(data)))
			: 0;
		assert (lineInfo & ~0xFF) == 0;

		// A blocked line fires no event, so the piston stays retracted until a later neighbour
		// change re-runs this check.
		if (LINE_OBSTRUCTED.bool(lineInfo)) {
			return false;
		}
		world.triggerEvent(tilePos, event, lineInfo);
		return true;
	}

	/**
	 * Applies a piston event on each side, then plays its sound and particles on all but a
	 * dedicated server. The event index selects the action (0 moves, 2 only effects, 4 detached
	 * flag change) and its low bit chooses out or in; eventData is the testLine result passed on
	 * to extend.
	 */
	@Override
	public void triggerEvent(@NotNull World world, @NotNull TilePosc tilePos, int index, int eventData) {
		assert (eventData & ~0xFF) == 0;
		double x = tilePos.x() + 0.5;
		double y = tilePos.y() + 0.5;
		double z = tilePos.z() + 0.5;
		int data = PistonCommon.getValidatedBaseData(world, tilePos, this);
		// An even index means the piston goes out, an odd one means it comes back in.
		boolean isOut = (index & 1) == 0;
		switch (index & ~1) {
			case 0 -> {
				if (isOut) {
					if (!extend(world, tilePos, data, eventData)) {
						return;
					}
				} else {
					// The client repairs legacy data before retracting, so retract reads the
					// direction from validated data.
					if (world.isClientSide) {
						PistonCommon.fixLegacyBaseData(world, tilePos);
					}
					retract(world, tilePos, data);
				}
			}
			case 2 -> {
				// nothing to change here; only the effects below
			}
			// A detached piston has no head to move, so only the extended flag changes, with
			// neighbours notified.
			case 4 -> {
				// finalize (un)signal
				world.setBlockDataNotify(tilePos, PistonCommon.IS_EXTENDED.set(data, isOut ? 1 : 0));
			}
			default -> {
				return;
			}
		}
		// Everything below is sound and particles only, so a dedicated server skips it.
		if (Global.isServer) {
			return;
		}
		@NotNull String sound;
		float volume;
		float pitch;
		switch (index & ~1) {
			case 0 -> {
				// just sound
				sound = isOut ? "tile.piston.out" : "tile.piston.in";
				volume = 0.5F;
				// Random pitch in the range [0.6, 0.85).
				pitch = (world.rand.nextFloat() * 0.25F) + 0.6F;
			}
			case 2 -> {
				// particles + sound
                emitParticles(world, tilePos, Direction.fromId(PistonCommon.DIRECTION.get(data)));
				sound = isOut ? "tile.piston.detached" : "tile.piston.attached";
				volume = 0.5f;
				pitch = 0.6f;
			}
			case 4 -> {
				// just sound + particles
                emitParticles(world, tilePos, Direction.fromId(PistonCommon.DIRECTION.get(data)));
				sound = isOut ? "tile.piston.detached.out" : "tile.piston.detached.in";
				volume = 0.2f;
				pitch = 0.5f;
			}
			default -> {
                assert false;
				return;
			}
		}
		world.playSoundEffect(
				null,
				SoundCategory.WORLD_SOUNDS,
				x,
				y,
				z,
				sound,
				volume,
				pitch);
	}

	/**
	 * True if any neighbour except the one the piston faces gives a signal, or if the block above
	 * almost any neighbour does. Above-checks are skipped for the neighbour below, which would be
	 * the base itself, and for the block two above when the piston faces up.
	 */
	private static boolean hasNeighborSignal(@NotNull World world, @NotNull TilePosc tilePos, @NotNull Direction dir) {
		TilePos queryPos = new TilePos();
		for (Direction search : Direction.all) {
			// check neighboring
			queryPos.set(tilePos).add(search);
			// The block in front, where the head goes, is never a power source for its own piston.
			if (search != dir && world.hasSignal(queryPos, search.side())) {
				return true;
			}

			if (search != Direction.DOWN && !(dir == Direction.UP && search == Direction.UP)) {
				// also check the block above each neighbor;
				// when facing up, the block above the head is skipped
				queryPos.up();
				if (world.hasSignal(queryPos, search.side())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Spawns eight smoke puffs near the face the head sits on, drifting slowly outward along the
	 * facing direction.
	 */
	private void emitParticles(
            @NotNull World world,
            @NotNull TilePosc pos,
            @NotNull Direction direction) {
        Random random = world.rand;
		double thickness = PistonCommon.HEAD_BLOCK_MAP[typeId].getLogic().headThickness;
		double dx = direction.offsetX();
		double dy = direction.offsetY();
		double dz = direction.offsetZ();

		// Start point is the centre moved toward the face by half a block minus the head
		// thickness; with thickness 0.25 facing east, x becomes pos.x + 0.75.
		double ox = pos.x() + 0.5D + dx * (0.5D - thickness);
		double oy = pos.y() + 0.5D + dy * (0.5D - thickness);
		double oz = pos.z() + 0.5D + dz * (0.5D - thickness);
		for (int i = 0; i < 8; ++i) {
			double v = random.nextDouble() * 0.03125;
			// Each puff spreads up to 0.25 along the facing axis and up to 0.0625 on the cross
			// axes, since only the cross terms are non-zero there.
			double x = ox + random.nextDouble() * 0.25 * dx + (random.nextDouble() * 0.0625 * (dy + dz));
			double y = oy + random.nextDouble() * 0.25 * dy + (random.nextDouble() * 0.0625 * (dx + dz));
			double z = oz + random.nextDouble() * 0.25 * dz + (random.nextDouble() * 0.0625 * (dx + dy));
			// Outward speed up to 1/32 along the facing direction, plus Gaussian jitter with
			// spread 1/128 on every axis.
			double vx = dx * v + random.nextGaussian() * 0.0078125;
			double vy = dy * v + random.nextGaussian() * 0.0078125;
			double vz = dz * v + random.nextGaussian() * 0.0078125;
			world.spawnParticle("smoke", x, y, z, vx, vy, vz, 0, 16.0, false);
		}
	}

	/**
	 * Layout of testLine's result: a line length field, a crush flag and an obstruction flag,
	 * sized so the whole value passes the 0xFF assertions in signalUpdate and triggerEvent.
	 */
	private static final PackedField LINE_LENGTH = new PackedField(0, 6);
	private static final PackedField CRUSH_EOL = new PackedField(6, 1);
	private static final PackedField LINE_OBSTRUCTED = new PackedField(7, 1);


	/**
	 * Walks from the cell in front of the base and returns how many blocks to push, or that count
	 * with a flag. For example, with stone, stone, then air ahead and pushLimit 12: i=0 and i=1
	 * move, i=2 breaks, so the result is 2. Two blocks are pushed and the air cell at offset 2 is
	 * cleared for the last of them.
	 */
	public int testLine(@NotNull World world, @NotNull TilePosc tilePos, @NotNull Direction dir) {
		TilePos pos = new TilePos(tilePos).add(dir);
		int maxY = world.getHeightBlocks();

		// The limit is read through the length field so it fits the result's length bits; zero
		// means the head only replaces whatever is directly in front.
		final int pushLimit = LINE_LENGTH.get(this.pushLimit);
		if (pushLimit == 0) {
			return 0;
		}

		// The loop runs one step past the limit so the cell after a full-length line can still be
		// tested.
		for (int i = 0; i <= pushLimit; ++i) {
			int nope = LINE_OBSTRUCTED.mask | i;
			if (pos.y < 0 || pos.y >= maxY) {
				return nope;
			}
			switch (Movability.test(world, pos)) {
				case OBSTRUCTED -> {
					return nope;
				}
				case MOVES -> {
					// A movable block at index pushLimit would make the line one block too long.
					if (i >= pushLimit) {
						return nope;
					}
				}
				case BREAKS -> {
					// A breakable cell ends the line; its index is both the push count and the
					// offset breakTail clears.
					return i;
				}
				// A crusher at index 0 has nothing between it and the head, and one beyond
				// crushLimit is too far. Otherwise the block just before it is crushed in place: a
				// crusher at i=1 gives length 0 with the crush flag, so the block in front is
				// broken with crushAction and nothing is pushed.
				case CRUSHES -> {
					if (crushAction == null) {
						return nope;
					}
					if (i == 0) {
						return nope;
					}
					if (i > crushLimit) {
						return nope;
					}

					// the block right before the crushing one gets crushed
					return CRUSH_EOL.mask | (i - 1);
				}
				default -> {
					assert false : "unreachable";
				}
			}
			pos.add(dir);
		}
		assert false : "unreachable";
		return 0;
	}

	/**
	 * How one cell reacts to a push, as tested by testLine and pull.
	 */
	public enum Movability {
		/** Completely stops the line. */
		OBSTRUCTED,
		/** The block can be pushed along. */
		MOVES,
		/** Allows breaking, but nothing more */
		BREAKS,
		/** Crushes the block pushed against it */
		CRUSHES;

		@NotNull
		public static Movability test(@NotNull World world, @NotNull TilePosc tilePos) {
			Block<?> block = world.getBlockType(tilePos);
			if (block == Blocks.AIR) {
				return BREAKS;
			}
			if (block.hasTag(BlockTags.PISTON_CRUSHING)) {
				return Movability.CRUSHES;
			}

            // Reaction 1 breaks and 2 obstructs; any other value moves the block unless it is
            // immovable or has hardness -1.
            return switch (block.getPistonPushReaction(world, tilePos)) {
                case 1 -> Movability.BREAKS;
                case 2 -> Movability.OBSTRUCTED;
                default -> {
                    if (block.getImmovable() || block.getHardness() == -1.0f) {
                        yield Movability.OBSTRUCTED;
                    }
                    yield Movability.MOVES;
                }
            };
		}
	}


	/**
	 * Support offered by each face of a piston whose head is out or detached, indexed side.id * 6
	 * + direction id.
	 */
	private static final ISupport[] SUPPORT_LUT;

	static {
		FullSupport F = FullSupport.INSTANCE;
		PartialSupport P = PartialSupport.INSTANCE;
		PartialSupport U = P.center().up();
		PartialSupport D = P.center().down();
		PartialSupport L = P.center().left();
		PartialSupport R = P.center().right();
		// In each row the entry whose column equals the side id is plain partial support, and its
		// pair partner is full support; the remaining columns are centred partial shapes shifted
		// up, down, left or right.
		SUPPORT_LUT = new ISupport[]{
			/* row: side, column: piston direction */
			P, F, U, D, R, L,
			F, P, D, U, R, L,
			U, D, P, F, R, L,
			U, D, F, P, R, L,
			U, D, L, R, P, F,
			U, D, L, R, F, P,
		};
	}

	/**
	 * Carries out an extension from the packed line info. It sets the extended flag first, flings
	 * entities standing where the head will go, then either flings a lone block or clears the tail
	 * and pushes the line. Finally it places the extending head as a moving block at the head
	 * cell. The result is always true.
	 */
	private boolean extend(@NotNull World world, @NotNull TilePosc tilePos, int data, int lineInfo) {
		data = PistonCommon.validateBaseData(data, this);
		Direction dir = Direction.fromId(PistonCommon.DIRECTION.get(data));
		TilePos headPos = new TilePos(tilePos).add(dir);

		world.setBlockData(tilePos, PistonCommon.IS_EXTENDED.set(data, 1)); // set data before running the block update
		world.markBlockNeedsUpdate(tilePos);

		// NaN flingStrength disables both entity and block flinging.
		final boolean canFling = !Double.isNaN(flingStrength);
		if (canFling) {
			flingEntity(world, headPos, dir);
		}

		final int len = LINE_LENGTH.get(lineInfo);
		final boolean shouldCrush = CRUSH_EOL.bool(lineInfo);

		// Only a one-block, non-crushing line is thrown as an entity instead of being pushed; a
		// longer line, or one ending in a crush, is always pushed.
		final boolean shouldFling = !shouldCrush && canFling && len == 1;
		if (shouldFling) {
			flingBlock(world, headPos, dir);
		} else {
			// The cell at offset len is emptied before pushing so the farthest block has somewhere
			// to go; in a crush it holds the crushed block and drops with crushAction.
			EnumDropCause tailAction = shouldCrush ? crushAction : EnumDropCause.WORLD;
			breakTail(tailAction, world, headPos, dir, len);
			push(world, headPos, dir, len);
		}
		// Head data keeps only the direction and the piston type from the base data.
		final int headData = PistonCommon.DIRECTION.set(0, dir.id) | PistonCommon.TYPE.getNoShift(data);

		TileEntityMovingPistonBlock headMoving = new TileEntityMovingPistonBlock(
				PistonCommon.MovingType.EXTENDING_PISTON,
				PistonCommon.HEAD_BLOCK_MAP[PistonCommon.TYPE.get(data)],
				headData,
				null,
				dir);
		world.setBlockTypeDataEntity(headPos, Blocks.PISTON_MOVING, headData, headMoving);

		world.notifyBlocksOfNeighborChange(tilePos, block);
		return true;
	}

	/**
	 * Moves len blocks starting at headPos one step along dir, each becoming a moving-piston block
	 * with its captured state, and leaves headPos empty for the head. Does nothing for len zero or
	 * below.
	 */
	private static void push(@NotNull World world, @NotNull TilePosc headPos, @NotNull Direction dir, int len) {
		if (len <= 0) {
			return;
		}

		TilePos pos1 = new TilePos();
		TilePos pos2 = new TilePos();

		// The last flag is true here and false in pull, the single-block pull line.
		MovingLine line = new MovingLine(len, world, dir, headPos, true);

		// line entry 0 is the block at headPos, each next one a step further along dir
		{
			var queryPos = pos1.set(headPos);
			for (int i = 0; i < len; ++i) {
				// pistons always move all tile entities.
				line.blocks[i] = world.getBlockType(queryPos);
				line.data[i] = (byte) world.getBlockData(queryPos);
				line.entities[i] = world.getTileEntity(queryPos);

				assert line.blocks[i] != Blocks.PISTON_MOVING;
				assert !(line.entities[i] instanceof TileEntityMovingPistonBlock); // should not happen
				queryPos.add(dir);
			}
		}
		// Both masks are built after the snapshot is complete and before any block leaves its
		// cell.
		line.computeConductMask();
		line.computeSignalMask();

		{
			// go from the far end back, so no block is overwritten before it has been moved

			// Use raw movement twice, once for all blocks, then notify!
			TilePos tar = dir.offsetScaled(pos1.set(headPos), len);
			TilePos src = dir.offsetScaled(pos2.set(headPos), len - 1);
			// Step j clears offset j and fills offset j+1. Walking backward, the next step fills
			// the cell just cleared, whereas walking forward would clear the moving block the
			// previous step had placed.
			for (int j = len; j > 0; ) {
				j -= 1;
				assert tar != headPos;

				world.removeTileEntity(src);
				world.setBlockTypeRaw(src, Blocks.AIR);
				world.setBlockTypeDataEntity(tar, Blocks.PISTON_MOVING, line.data[j], line.createMoving(j));
				src.sub(dir);
				tar.sub(dir);
			}

			// same loop, but everything's in place, so just update.
			tar = dir.offsetScaled(pos1.set(headPos), len);
			src = dir.offsetScaled(pos2.set(headPos), len - 1);
			// The onMoved callbacks run only after every cell is in its final state, in the same
			// far-to-near order, each with its index and the whole line.
			for (int j = len; j > 0; ) {
				j -= 1;
				assert tar != headPos;

				line.blocks[j].onMoved(world, src, tar, line.movingBlocks[j], j, line);
				src.sub(dir);
				tar.sub(dir);
			}
		}
	}

	/**
	 * Empties the cell off steps beyond headPos along dir, dropping its contents with the given
	 * cause and showing the break effect.
	 */
	private void breakTail(
			@NotNull EnumDropCause cause,
			@NotNull World world,
			@NotNull TilePosc headPos,
			@NotNull Direction dir,
			int off) {
		TilePos target = dir.offsetScaled(new TilePos(headPos), off);

		Block<?> block = world.getBlockType(target);
		// The break effect needs a real block id, so air plays none.
		if (block.id() > 0) {
			world.playBlockEvent(null, target, 2001, block.id());
		}
		block.dropWithCause(world, cause, target, world.getBlockData(target), world.getTileEntity(target), null);
		world.setBlockType(target, Blocks.AIR);
	}

	/**
	 * Server only: every entity touching the one-block box at the head cell gets the facing
	 * direction scaled by flingStrength as velocity, for example (0, 1.5, 0) for strength 1.5
	 * facing up.
	 */
	private void flingEntity(@NotNull World world, @NotNull TilePosc headPos, @NotNull Direction dir) {
		if (world.isClientSide) {
			return;
		}
		double vx = dir.offsetX() * flingStrength;
		double vy = dir.offsetY() * flingStrength;
		double vz = dir.offsetZ() * flingStrength;
		List<Entity> entities = world.getEntitiesWithinAABBExcludingEntity(
				null,
				new AABBd(new Vector3d(headPos.vec()), new Vector3d(headPos.vec()).add(1, 1, 1)));
		for (Entity entity : entities) {
			entity.fling(vx, vy, vz, 1);
		}
	}

	/**
	 * Removes the block in front of the base and, on the server, relaunches it with its data and
	 * tile entity as a falling-block entity moving along the facing direction.
	 */
	private void flingBlock(@NotNull World world, @NotNull TilePosc headPos, @NotNull Direction dir) {
		double vx = dir.offsetX() * flingStrength;
		double vy = dir.offsetY() * flingStrength;
		double vz = dir.offsetZ() * flingStrength;

		Block<?> block = world.getBlockType(headPos);
		if (block == Blocks.AIR) {
			return;
		}
		int blockMeta = world.getBlockData(headPos);
		TileEntity tileEntity = world.getTileEntity(headPos);
		// Both sides clear the cell and notify neighbours so their worlds agree; only the server
		// creates the entity.
		world.removeTileEntity(headPos);
		world.setBlockTypeRaw(headPos, Blocks.AIR);

		world.notifyBlocksOfNeighborChange(headPos, Blocks.AIR);

		if (world.isClientSide) {
			return;
		}

		EntityFallingBlock flungBlock = new EntityFallingBlock(
				world,
				headPos.x() + 0.5,
				headPos.y() + 0.5,
				headPos.z() + 0.5,
				block.id(),
				blockMeta,
				tileEntity);
		flungBlock.hasRemovedBlock = true;

		// A block tile entity that carries a rider hands that rider over to the flying block.
		if (tileEntity instanceof IVehicle vehicle) {
			Entity rider = vehicle.ejectRider();
			if (rider != null) {
				rider.startRiding(flungBlock);
			}
		}

		// The entity joins the world before it is flung and before the block's onFlung hook sees
		// the carried block.
		world.entityJoinedWorld(flungBlock);
		flungBlock.fling(vx, vy, vz, 1);
		block.onFlung(world, headPos, blockMeta, flungBlock.carriedBlock);
	}


	/**
	 * Turns the base into a retracting moving block and clears the head cell, then optionally
	 * pulls. An unfinished retracting move already at the head cell is completed first so its
	 * contents land before the cell is emptied.
	 */
	private void retract(@NotNull World world, @NotNull TilePosc tilePos, int data) {
		data = PistonCommon.validateBaseData(data, this);
		Direction dir = Direction.fromId(PistonCommon.DIRECTION.get(data));
		TilePos headPos = new TilePos(tilePos).add(dir);

		if (world.getTileEntity(headPos) instanceof TileEntityMovingPistonBlock moving) {
			if (!moving.isExtending) {
				moving.finalTick();
			}
		}
		world.setBlockTypeRaw(headPos, Blocks.AIR);
		world.removeTileEntity(headPos);

		// The retracting moving block carries this piston's block and its direction, while the
		// cell's own data stays the full base data.
		TileEntityMovingPistonBlock retractMoving = new TileEntityMovingPistonBlock(PistonCommon.MovingType.RETRACTING_PISTON, block, dir.id, null, dir);
		world.setBlockTypeRaw(tilePos, Blocks.AIR);
		world.setBlockTypeDataEntity(
				tilePos,
				Blocks.PISTON_MOVING,
				data,
				retractMoving);

		if (canPull) {
			pull(world, headPos, dir);
		}

		// notify the neighbors of both the base and the head position
		world.notifyBlocksOfNeighborChange(tilePos, block);
		world.notifyBlocksOfNeighborChange(headPos, null);
	}

	/**
	 * Pulls the block beyond the head one step back into the head cell. A block that does not
	 * plainly move is left alone and the head cell is simply emptied with updates.
	 */
	private static void pull(@NotNull World world, @NotNull TilePosc headPos, @NotNull Direction dir) {
		TilePosc tar = headPos;
		TilePos src = new TilePos(tar).add(dir);

		// a block still being pushed out the same way is finished in place instead
		TileEntity entity = world.getTileEntity(src);
		if (entity instanceof TileEntityMovingPistonBlock moving && (moving.direction == dir && moving.isExtending)) {
			assert world.getBlockType(src) == Blocks.PISTON_MOVING;
			moving.finalTick();
			return;
		}

		// Air, breakable, crushing and obstructing blocks are all left in place.
		if (Movability.test(world, src) != Movability.MOVES) {
			world.removeTileEntity(tar);
			world.setBlockType(tar, Blocks.AIR);
			return;
		}

		// the actual pull.

		Block<?> block = world.getBlockType(src);
		int data = world.getBlockData(src);
		world.removeTileEntity(src);

		// Same capture as push, but for a single block; the entity read above is reused as its
		// tile entity.
		MovingLine line = new MovingLine(1, world, dir, headPos, false);
		line.blocks[0] = block;
		line.data[0] = (byte) data;
		line.entities[0] = entity;
		world.setBlockTypeRaw(src, Blocks.AIR);
		world.setBlockTypeDataEntity(tar, Blocks.PISTON_MOVING, data, line.createMoving(0));
		block.onMoved(world, src, tar, line.movingBlocks[0], 0, line);
		world.notifyBlocksOfNeighborChange(src, Blocks.AIR);
	}

	@Override
	public boolean isSolidRender() {
		return false;
	}

	/**
	 * Builds the base data from the item and the placement: the type id, the new-format tag, the
	 * detached and extended bits taken from the item metadata, and a facing direction.
	 */
	@Override
	public int getPlacedData(
			@Nullable Player player,
            @NotNull ItemStack itemStack,
            @NotNull World world,
            @NotNull TilePosc tilePos,
            @NotNull Side side,
			double xHit,
			double yHit) {
		int meta = 0;
		meta |= PistonCommon.TYPE.set(meta, typeId);
		meta |= PistonCommon.NEW_FORMAT_SIGNATURE.mask; // tag new format
		meta |= PistonCommon.IS_DETACHED_OR_EXTENDED.setNoShift(meta, itemStack.getMetadata()); // taken from the item's metadata

		// compute direction
		int dir = player != null ? player.getPlacementDirection(side).opposite().id : side.id;
		meta |= PistonCommon.DIRECTION.set(meta, dir);
		return meta;
	}

	@Override
	public void onPlacedByWorld(@NotNull World world, @NotNull TilePosc tilePos) {
		if (world.isClientSide) {
			return;
		}
		signalUpdate(world, tilePos);
	}

	/**
	 * Server only: legacy data is repaired first and the repaired value is checked, so the powered
	 * state is compared against the current format.
	 */
	@Override
	public void onNeighborChanged(@NotNull World world, @NotNull TilePosc tilePos, @NotNull Block<?> block) {
		if (world.isClientSide) {
			return;
		}
		int data = PistonCommon.fixLegacyBaseData(world, tilePos);
		signalUpdate(world, tilePos, data);
	}

	/**
	 * An attached retracted piston is a full block; once its head is out or detached it uses the
	 * base shape with the head's thickness taken off the facing side.
	 */
	@Override
	@NotNull
	public AABBdc getBoundsFromState(@NotNull WorldSource source, @NotNull TilePosc tilePos) {
		int data = PistonCommon.getValidatedBaseData(source, tilePos, this);
		if (!PistonCommon.IS_DETACHED_OR_EXTENDED.bool(data)) {
			return bounds;
		}
		Direction dir = Direction.fromId(PistonCommon.DIRECTION.get(data));
		double thickness = PistonCommon.HEAD_BLOCK_MAP[typeId].getLogic().headThickness;
		return PistonCommon.getBaseCollision(dir, thickness);
	}

	@Override
	public boolean isCubeShaped() {
		return false;
	}

	@Override
	public boolean renderAsNormalBlockOnCondition(@NotNull WorldSource source, @NotNull TilePosc tilePos) {
		int data = PistonCommon.getValidatedBaseData(source, tilePos, this);
		return !PistonCommon.IS_DETACHED_OR_EXTENDED.bool(data);
	}

	/**
	 * Full support on every side while retracted and attached; otherwise the table entry for this
	 * side and facing.
	 */
	@Override
	@NotNull
	public ISupport getSupport(@NotNull World world, @NotNull TilePosc tilePos, @NotNull Side side) {
		int data = PistonCommon.getValidatedBaseData(world, tilePos, this);
		int dir = Direction.fromId(PistonCommon.DIRECTION.get(data)).id;
		return !PistonCommon.IS_DETACHED_OR_EXTENDED.bool(data) ? FullSupport.INSTANCE : SUPPORT_LUT[side.id * 6 + dir];
	}

	/**
	 * An extended piston reports reaction 2, which Movability treats as obstructed, so other
	 * pistons cannot push it.
	 */
	@Override
	public int getPistonPushReaction(@NotNull World world, @NotNull TilePosc tilePos) {
		int data = PistonCommon.fixLegacyBaseData(world, tilePos);
		return PistonCommon.IS_EXTENDED.bool(data) ? 2 : super.getPistonPushReaction(world, tilePos);
	}

	@Override
	public void onMoveComplete(@NotNull World world, @NotNull TilePosc tilePos) {
		if (world.isClientSide) {
			return;
		}
		signalUpdate(world, tilePos);
	}

	/**
	 * Removes the head that belongs to this base when the base goes away. A resting head counts
	 * only if its data matches this base under PAIR_COMPARISON; a moving block counts only if it
	 * is the source piston moving in the same direction.
	 */
	@Override
	public void onRemoved(@NotNull World world, @NotNull TilePosc tilePos, int data) {
		data = PistonCommon.fixLegacyBaseData(world, tilePos, this, data);
		if (PistonCommon.IS_DETACHED.bool(data)) {
			return; // no head attached
		}
		Direction dir = Direction.fromId(PistonCommon.DIRECTION.get(data));
		TilePos hpos = new TilePos(tilePos).add(dir);
		BlockLogic head = world.getBlockType(hpos).getLogic();
		if (head instanceof BlockLogicPistonHead) {
			int hdat = PistonCommon.getValidatedHeadData(world, hpos);
			if (hdat == -1) {
				return;
			}
			// Any differing bit inside the compared fields means the head belongs to another
			// piston.
			if (PistonCommon.PAIR_COMPARISON.get(data ^ hdat) != 0) {
				return;
			}

			// remove the matching head along with the base
			world.setBlockTypeNotify(hpos, Blocks.AIR);

		} else if (head instanceof BlockLogicPistonMoving) {
			// Only a moving head started by this piston along its own direction is removed.
			if (!(world.getTileEntity(hpos) instanceof TileEntityMovingPistonBlock moving)) {
				return;
			}
			if (!moving.isSourcePiston) {
				return;
			}
			if (moving.direction != dir) {
				return;
			}
			world.removeTileEntity(hpos);
			world.setBlockTypeNotify(hpos, Blocks.AIR);
		}
	}

	/**
	 * Drops one piston item whose metadata keeps the validated type and detached state.
	 */
	@Override
	@NotNull
	public ItemStack @Nullable [] getBreakResult(
			@NotNull World world,
			@NotNull EnumDropCause dropCause,
			int data,
			@Nullable TileEntity tileEntity) {
		// The one-slot array lives in a static field of a local class, so every call refills and
		// returns the same array instance.
		class ctx {
			static final ItemStack[] buf = new ItemStack[1];
		}

		data = PistonCommon.validateBaseData(data, this);
		// the dropped item keeps the detached state; direction and extension are cleared
		data = PistonCommon.DIRECTION.set(data, 0) & PistonCommon.IS_EXTENDED.set(data, 0);
		ctx.buf[0] = new ItemStack(
				block,
				1,
				data);
		return ctx.buf;
	}

}
