/*
 * The packed data of piston bases and heads, shared by the piston blocks. It fits one byte: bits
 * 0-2 hold the direction, 3-4 the type, 5 the extended flag, 6 the detached flag and 7 the
 * new-format signature. Old data has no signature; it keeps the direction in bits 0-2 and the
 * extended flag in bit 3, and is turned into the new format with the type of the piston's logic.
 */
package net.minecraft.core.block.piston;

import java.util.Arrays;

import net.minecraft.core.block.Block;
import net.minecraft.core.block.Blocks;
import net.minecraft.core.util.PackedField;
import net.minecraft.core.util.helper.Direction;
import net.minecraft.core.world.World;
import net.minecraft.core.world.WorldSource;
import net.minecraft.core.world.pos.TilePosc;

import org.jetbrains.annotations.NotNull;
import org.joml.primitives.AABBd;
import org.joml.primitives.AABBdc;

public final class PistonCommon {

	public static final PackedField DIRECTION = new PackedField(0, 3);
	public static final PackedField TYPE = new PackedField(3, 2);
	/** Head data is DIRECTION | TYPE; a head belongs to a base whose data agrees on these bits. */
	public static final PackedField PAIR_COMPARISON = new PackedField(0, 5);
	public static final PackedField IS_EXTENDED = new PackedField(5, 1);
	public static final PackedField IS_DETACHED = new PackedField(6, 1);
	public static final PackedField IS_DETACHED_OR_EXTENDED = new PackedField(5, 2);
	public static final PackedField NEW_FORMAT_SIGNATURE = new PackedField(7, 1);
	private static final PackedField LEGACY_EXTENDED = new PackedField(3, 1);

	/** Head block by type id. */
	@SuppressWarnings("unchecked")
	public static final Block<BlockLogicPistonHead>[] HEAD_BLOCK_MAP = new Block[]{Blocks.PISTON_HEAD, Blocks.PISTON_HEAD_STICKY, Blocks.PISTON_HEAD_STEEL};

	/** What a moving-piston block carries: a piston's own head or base, or a block it pushes or pulls. */
	public enum MovingType {
		EXTENDING_PISTON(true, true),
		RETRACTING_PISTON(false, true),
		PUSHED_BLOCK(true, false),
		PULLED_BLOCK(false, false);

		final boolean extending;
		final boolean sourcePiston;

		MovingType(boolean extending, boolean sourcePiston) {
			this.extending = extending;
			this.sourcePiston = sourcePiston;
		}
	}

	/** Reads the data unsigned and turns old-format data into the new format with the logic's type. */
	public static int validateBaseData(int data, @NotNull BlockLogicPistonBase logic) {
		data &= 0xFF;
		if (NEW_FORMAT_SIGNATURE.bool(data)) {
			return data;
		}
		int fixed = IS_EXTENDED.set(DIRECTION.getNoShift(data), LEGACY_EXTENDED.get(data));
		return NEW_FORMAT_SIGNATURE.mask | TYPE.set(fixed, logic.typeId);
	}

	public static int getValidatedBaseData(@NotNull WorldSource source, @NotNull TilePosc tilePos, @NotNull BlockLogicPistonBase logic) {
		return validateBaseData(source.getBlockData(tilePos), logic);
	}

	/** Validates the data of the piston base at tilePos and writes the repaired value back. */
	public static int fixLegacyBaseData(@NotNull World world, @NotNull TilePosc tilePos) {
		BlockLogicPistonBase logic = (BlockLogicPistonBase) world.getBlockType(tilePos).getLogic();
		return fixLegacyBaseData(world, tilePos, logic, world.getBlockData(tilePos));
	}

	/**
	 * Validates data and, while the cell still holds this logic's block, writes the repaired value
	 * back when it differs.
	 */
	public static int fixLegacyBaseData(@NotNull World world, @NotNull TilePosc tilePos, @NotNull BlockLogicPistonBase logic, int data) {
		int fixed = validateBaseData(data, logic);
		if (fixed != data && world.getBlockType(tilePos).getLogic() == logic) {
			world.setBlockData(tilePos, fixed);
		}
		return fixed;
	}

	/**
	 * The head's DIRECTION | TYPE, the type taken from the head block, or -1 when the cell holds no
	 * head or a head with no valid direction.
	 */
	public static int getValidatedHeadData(@NotNull WorldSource source, @NotNull TilePosc tilePos) {
		int type = Arrays.asList(HEAD_BLOCK_MAP).indexOf(source.getBlockType(tilePos));
		int dir = DIRECTION.get(source.getBlockData(tilePos));
		return type < 0 || dir >= Direction.all.length ? -1 : TYPE.set(dir, type);
	}

	/** The full cube with the head's thickness taken off the side the piston faces. */
	@NotNull
	public static AABBdc getBaseCollision(@NotNull Direction direction, double thickness) {
		return new AABBd(
				Math.max(0, -direction.offsetX()) * thickness,
				Math.max(0, -direction.offsetY()) * thickness,
				Math.max(0, -direction.offsetZ()) * thickness,
				1 - Math.max(0, direction.offsetX()) * thickness,
				1 - Math.max(0, direction.offsetY()) * thickness,
				1 - Math.max(0, direction.offsetZ()) * thickness);
	}
}
