// Stands in for the game engine's WorldSource: read access to the blocks of a world.
package net.minecraft.core.world;

import net.minecraft.core.block.Block;
import net.minecraft.core.world.pos.TilePosc;

import org.jetbrains.annotations.NotNull;

public interface WorldSource {
	@NotNull
	Block<?> getBlockType(@NotNull TilePosc pos);

	int getBlockData(@NotNull TilePosc pos);
}
