// Stands in for the game engine's DoubleTag.
package com.mojang.nbt.tags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Payload is the eight bytes of DataOutput.writeDouble.
 */
public class DoubleTag extends Tag<Double> {
	private double value;

	public DoubleTag(double value) {
		this.value = value;
	}

	@Override
	public byte getId() {
		return 6;
	}

	@Override
	@NotNull
	public Double getValue() {
		return value;
	}

	@Override
	public void write(@NotNull DataOutput out) throws IOException {
		out.writeDouble(value);
	}

	@Override
	public void read(@NotNull DataInput in) throws IOException {
		value = in.readDouble();
	}
}
