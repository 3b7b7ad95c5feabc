// Stands in for the game engine's PackedField: a run of bits inside an int.
package net.minecraft.core.util;

public final class PackedField {
	public final int offset;
	/** The field's bits in place. */
	public final int mask;

	public PackedField(int offset, int width) {
		this.offset = offset;
		this.mask = ((1 << width) - 1) << offset;
	}

	public int get(int value) {
		return (value & mask) >>> offset;
	}

	/** Returns value with this field replaced by field. */
	public int set(int value, int field) {
		return (value & ~mask) | ((field << offset) & mask);
	}

	public int getNoShift(int value) {
		return value & mask;
	}

	/** Returns value with this field replaced by the same bits of field, taken in place. */
	public int setNoShift(int value, int field) {
		return (value & ~mask) | (field & mask);
	}

	public boolean bool(int value) {
		return (value & mask) != 0;
	}
}
