// Stands in for the game engine's BlockTags: marks that blocks carry.
package net.minecraft.core.block.tag;

public enum BlockTags {
	PISTON_CRUSHING
}
