// Stands in for the game engine's ListTag: tags of one type, in order.
package com.mojang.nbt.tags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the first tag's id (0 when empty), the count, then each payload; read makes every element
 * from that one id.
 */
public class ListTag extends Tag<List<Tag<?>>> implements Iterable<Tag<?>> {
	private final List<Tag<?>> tags = new ArrayList<>();

	@Override
	public byte getId() {
		return 9;
	}

	@Override
	@NotNull
	public List<Tag<?>> getValue() {
		return tags;
	}

	public void addTag(@NotNull Tag<?> tag) {
		tags.add(tag);
	}

	@NotNull
	public Tag<?> tagAt(int index) {
		return tags.get(index);
	}

	@Override
	@NotNull
	public Iterator<Tag<?>> iterator() {
		return tags.iterator();
	}

	@Override
	public void write(@NotNull DataOutput out) throws IOException {
		out.writeByte(tags.isEmpty() ? 0 : tags.get(0).getId());
		out.writeInt(tags.size());
		for (Tag<?> tag : tags) {
			tag.write(out);
		}
	}

	@Override
	public void read(@NotNull DataInput in) throws IOException {
		byte id = in.readByte();
		int size = in.readInt();
		tags.clear();
		for (int i = 0; i < size; i++) {
			Tag<?> tag = Tag.create(id);
			tag.read(in);
			tags.add(tag);
		}
	}
}
