// Stands in for the game engine's ItemStack: a count of one block item with its metadata.
package net.minecraft.core.item;

import net.minecraft.core.block.Block;

import org.jetbrains.annotations.NotNull;

public class ItemStack {
	@NotNull
	public final Block<?> block;
	public final int count;
	private final int metadata;

	public ItemStack(@NotNull Block<?> block, int count, int metadata) {
		this.block = block;
		this.count = count;
		this.metadata = metadata;
	}

	public int getMetadata() {
		return metadata;
	}

	@Override
	public String toString() {
		return count + "x " + block + ":" + metadata;
	}
}
