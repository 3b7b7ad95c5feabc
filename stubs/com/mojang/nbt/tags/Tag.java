// Stands in for the game engine's Tag: one value of the named binary tag format, with its type id.
package com.mojang.nbt.tags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public abstract class Tag<T> {
	public abstract byte getId();

	@NotNull
	public abstract T getValue();

	/** Writes the payload only; names and ids belong to the enclosing compound or list. */
	public abstract void write(@NotNull DataOutput out) throws IOException;

	public abstract void read(@NotNull DataInput in) throws IOException;

	/** An empty tag of the given type id, to read a payload into. */
	@NotNull
	static Tag<?> create(byte id) throws IOException {
		return switch (id) {
			case 3 -> new IntTag(0);
			case 6 -> new DoubleTag(0);
			case 7 -> new ByteArrayTag(new byte[0]);
			case 8 -> new StringTag("");
			case 9 -> new ListTag();
			case 10 -> new CompoundTag();
			case 12 -> new ShortArrayTag(new short[0]);
			default -> throw new IOException("unknown tag type " + id);
		};
	}
}
