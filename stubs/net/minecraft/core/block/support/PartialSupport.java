// Stands in for the game engine's PartialSupport: part of a face, named by the steps that shaped it.
package net.minecraft.core.block.support;

import org.jetbrains.annotations.NotNull;

public final class PartialSupport implements ISupport {
	public static final PartialSupport INSTANCE = new PartialSupport("partial");
	@NotNull
	private final String shape;

	private PartialSupport(@NotNull String shape) {
		this.shape = shape;
	}

	public PartialSupport center() {
		return new PartialSupport("center");
	}

	public PartialSupport up() {
		return new PartialSupport(shape + " up");
	}

	public PartialSupport down() {
		return new PartialSupport(shape + " down");
	}

	public PartialSupport left() {
		return new PartialSupport(shape + " left");
	}

	public PartialSupport right() {
		return new PartialSupport(shape + " right");
	}

	@Override
	public String toString() {
		return shape;
	}
}
