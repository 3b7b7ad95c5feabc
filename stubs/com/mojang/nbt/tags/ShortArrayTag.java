// Stands in for the game engine's ShortArrayTag.
package com.mojang.nbt.tags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Payload: an int count, then two bytes per short; getValue returns the held array itself.
 */
public class ShortArrayTag extends Tag<short[]> {
	private short[] value;

	public ShortArrayTag(short[] value) {
		this.value = value;
	}

	@Override
	public byte getId() {
		return 12;
	}

	@Override
	@NotNull
	public short[] getValue() {
		return value;
	}

	@Override
	public void write(@NotNull DataOutput out) throws IOException {
		out.writeInt(value.length);
		for (short s : value) {
			out.writeShort(s);
		}
	}

	@Override
	public void read(@NotNull DataInput in) throws IOException {
		value = new short[in.readInt()];
		for (int i = 0; i < value.length; i++) {
			value[i] = in.readShort();
		}
	}
}
