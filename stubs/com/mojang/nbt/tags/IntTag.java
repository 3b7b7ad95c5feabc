// Stands in for the game engine's IntTag.
package com.mojang.nbt.tags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Payload is the four big-endian bytes of DataOutput.writeInt.
 */
public class IntTag extends Tag<Integer> {
	private int value;

	public IntTag(int value) {
		this.value = value;
	}

	@Override
	public byte getId() {
		return 3;
	}

	@Override
	@NotNull
	public Integer getValue() {
		return value;
	}

	@Override
	public void write(@NotNull DataOutput out) throws IOException {
		out.writeInt(value);
	}

	@Override
	public void read(@NotNull DataInput in) throws IOException {
		value = in.readInt();
	}
}
