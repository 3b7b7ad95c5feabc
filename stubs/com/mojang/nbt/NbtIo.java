// Stands in for the game engine's NbtIo: reads and writes a named root compound in the named binary tag format.
package com.mojang.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import com.mojang.nbt.tags.CompoundTag;

import org.jetbrains.annotations.NotNull;

public final class NbtIo {
	@NotNull
	public static CompoundTag read(@NotNull DataInput in) throws IOException {
		if (in.readByte() != 10) {
			throw new IOException("root tag is not a compound");
		}
		in.readUTF();
		CompoundTag tag = new CompoundTag();
		tag.read(in);
		return tag;
	}

	public static void write(@NotNull CompoundTag tag, @NotNull DataOutput out) throws IOException {
		out.writeByte(tag.getId());
		out.writeUTF("");
		tag.write(out);
	}
}
