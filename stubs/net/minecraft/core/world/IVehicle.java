// Stands in for the game engine's IVehicle: something an entity can ride.
package net.minecraft.core.world;

import net.minecraft.core.entity.Entity;

import org.jetbrains.annotations.Nullable;

public interface IVehicle {
	/** Lets the rider off and returns it, or null when nobody rides. */
	@Nullable
	Entity ejectRider();
}
