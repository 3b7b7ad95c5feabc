// Stands in for the game engine's CompoundTag: named tags; a missing or mistyped name reads as an empty value.
package com.mojang.nbt.tags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps tags in insertion order and writes each as id, name and payload, ending with a zero byte;
 * typed getters give 0, an empty string, an empty array or a new tag when the name is missing or
 * holds another type.
 */
public class CompoundTag extends Tag<Map<String, Tag<?>>> {
	private final Map<String, Tag<?>> tags = new LinkedHashMap<>();

	@Override
	public byte getId() {
		return 10;
	}

	@Override
	@NotNull
	public Map<String, Tag<?>> getValue() {
		return tags;
	}

	public void put(@NotNull String key, @NotNull Tag<?> tag) {
		tags.put(key, tag);
	}

	public void putInt(@NotNull String key, int value) {
		put(key, new IntTag(value));
	}

	public void putByteArray(@NotNull String key, byte[] value) {
		put(key, new ByteArrayTag(value));
	}

	public void putShortArray(@NotNull String key, short[] value) {
		put(key, new ShortArrayTag(value));
	}

	public void putList(@NotNull String key, @NotNull ListTag value) {
		put(key, value);
	}

	public boolean containsKey(@NotNull String key) {
		return tags.containsKey(key);
	}

	@NotNull
	public CompoundTag getCompound(@NotNull String key) {
		// A missing compound comes back as a fresh tag that is not stored, so putting into it
		// leaves this compound unchanged.
		return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
	}

	@NotNull
	public ListTag getList(@NotNull String key) {
		return tags.get(key) instanceof ListTag tag ? tag : new ListTag();
	}

	public int getInteger(@NotNull String key) {
		return tags.get(key) instanceof IntTag tag ? tag.getValue() : 0;
	}

	@NotNull
	public String getString(@NotNull String key) {
		return tags.get(key) instanceof StringTag tag ? tag.getValue() : "";
	}

	public short[] getShortArray(@NotNull String key) {
		return tags.get(key) instanceof ShortArrayTag tag ? tag.getValue() : new short[0];
	}

	@Override
	public void write(@NotNull DataOutput out) throws IOException {
		for (Map.Entry<String, Tag<?>> entry : tags.entrySet()) {
			out.writeByte(entry.getValue().getId());
			out.writeUTF(entry.getKey());
			entry.getValue().write(out);
		}
		out.writeByte(0);
	}

	@Override
	public void read(@NotNull DataInput in) throws IOException {
		tags.clear();
		for (byte id = in.readByte(); id != 0; id = in.readByte()) {
			String key = in.readUTF();
			Tag<?> tag = Tag.create(id);
			tag.read(in);
			tags.put(key, tag);
		}
	}
}
