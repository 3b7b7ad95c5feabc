// Stands in for the game engine's EnumDropCause: why a block dropped its items.
package net.minecraft.core.enums;

public enum EnumDropCause {
	WORLD, PISTON_CRUSH
}
