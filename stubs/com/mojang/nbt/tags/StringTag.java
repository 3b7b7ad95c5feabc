// Stands in for the game engine's StringTag.
package com.mojang.nbt.tags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Payload is writeUTF's two-byte length and modified UTF-8 text.
 */
public class StringTag extends Tag<String> {
	private String value;

	public StringTag(String value) {
		this.value = value;
	}

	@Override
	public byte getId() {
		return 8;
	}

	@Override
	@NotNull
	public String getValue() {
		return value;
	}

	@Override
	public void write(@NotNull DataOutput out) throws IOException {
		out.writeUTF(value);
	}

	@Override
	public void read(@NotNull DataInput in) throws IOException {
		value = in.readUTF();
	}
}
