// Stands in for the game engine's FullSupport: a whole face.
package net.minecraft.core.block.support;

public final class FullSupport implements ISupport {
	public static final FullSupport INSTANCE = new FullSupport();

	@Override
	public String toString() {
		return "full";
	}
}
