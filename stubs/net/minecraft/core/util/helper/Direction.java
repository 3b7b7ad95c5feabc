// Stands in for the game engine's Direction: the six axis directions, ids 0-5 in this order.
package net.minecraft.core.util.helper;

import net.minecraft.core.world.pos.TilePos;

import org.jetbrains.annotations.NotNull;

public enum Direction {
	DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

	public static final Direction[] all = values();
	public final int id = ordinal();
	private final int dx, dy, dz;

	Direction(int dx, int dy, int dz) {
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
	}

	@NotNull
	public static Direction fromId(int id) {
		return all[id];
	}

	@NotNull
	public Direction opposite() {
		return all[id ^ 1];
	}

	@NotNull
	public Side side() {
		return Side.values()[id];
	}

	public int offsetX() {
		return dx;
	}

	public int offsetY() {
		return dy;
	}

	public int offsetZ() {
		return dz;
	}

	/** Moves pos n steps this way and returns it. */
	@NotNull
	public TilePos offsetScaled(@NotNull TilePos pos, int n) {
		pos.x += dx * n;
		pos.y += dy * n;
		pos.z += dz * n;
		return pos;
	}
}
