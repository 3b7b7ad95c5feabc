// Stands in for the game engine's ByteArrayTag.
package com.mojang.nbt.tags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Payload: an int length, then the bytes; getValue returns the held array itself.
 */
public class ByteArrayTag extends Tag<byte[]> {
	private byte[] value;

	public ByteArrayTag(byte[] value) {
		this.value = value;
	}

	@Override
	public byte getId() {
		return 7;
	}

	@Override
	@NotNull
	public byte[] getValue() {
		return value;
	}

	@Override
	public void write(@NotNull DataOutput out) throws IOException {
		out.writeInt(value.length);
		out.write(value);
	}

	@Override
	public void read(@NotNull DataInput in) throws IOException {
		value = new byte[in.readInt()];
		in.readFully(value);
	}
}
