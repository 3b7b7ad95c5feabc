// Stands in for the game engine's Entity: a position, a velocity and what it rides.
package net.minecraft.core.entity;

import org.jetbrains.annotations.Nullable;

public class Entity {
	public double x, y, z;
	public double xd, yd, zd;
	@Nullable
	public Entity vehicle;

	public Entity(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** Sets the velocity to (vx, vy, vz) times scale. */
	public void fling(double vx, double vy, double vz, double scale) {
		xd = vx * scale;
		yd = vy * scale;
		zd = vz * scale;
	}

	public void startRiding(@Nullable Entity vehicle) {
		this.vehicle = vehicle;
	}

	@Override
	public String toString() {
		return String.format("%s at (%.1f, %.1f, %.1f) velocity (%.1f, %.1f, %.1f)%s", getClass().getSimpleName(), x, y, z, xd, yd, zd, vehicle == null ? "" : " riding " + vehicle.getClass().getSimpleName());
	}
}
