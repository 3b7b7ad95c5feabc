// Stands in for the game engine's TilePos: a mutable block position whose setters return it.
package net.minecraft.core.world.pos;

import net.minecraft.core.util.helper.Direction;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3d;

public class TilePos implements TilePosc {
	public int x, y, z;

	public TilePos() {
	}

	public TilePos(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public TilePos(@NotNull TilePosc pos) {
		set(pos);
	}

	public TilePos set(@NotNull TilePosc pos) {
		x = pos.x();
		y = pos.y();
		z = pos.z();
		return this;
	}

	public TilePos add(@NotNull Direction dir) {
		return dir.offsetScaled(this, 1);
	}

	public TilePos sub(@NotNull Direction dir) {
		return dir.offsetScaled(this, -1);
	}

	public TilePos up() {
		return add(Direction.UP);
	}

	public int x() {
		return x;
	}

	public int y() {
		return y;
	}

	public int z() {
		return z;
	}

	public Vector3d vec() {
		return new Vector3d(x, y, z);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
