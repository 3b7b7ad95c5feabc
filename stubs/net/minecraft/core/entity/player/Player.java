// Stands in for the game engine's Player: an entity that looks one way.
package net.minecraft.core.entity.player;

import net.minecraft.core.entity.Entity;
import net.minecraft.core.util.helper.Direction;
import net.minecraft.core.util.helper.Side;

import org.jetbrains.annotations.NotNull;

public class Player extends Entity {
	@NotNull
	public Direction facing;

	public Player(@NotNull Direction facing) {
		super(0, 0, 0);
		this.facing = facing;
	}

	/** The way the player looks while placing on the given side. */
	@NotNull
	public Direction getPlacementDirection(@NotNull Side side) {
		return facing;
	}
}
