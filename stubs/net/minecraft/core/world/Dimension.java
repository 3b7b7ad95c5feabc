// Stands in for the game engine's Dimension: the worlds of a save, with the id in their folder names.
package net.minecraft.core.world;

public enum Dimension {
	OVERWORLD(0), NETHER(-1);

	public final int id;

	Dimension(int id) {
		this.id = id;
	}
}
