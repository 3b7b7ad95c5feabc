// Stands in for the game engine's Materials: the material a block is made of.
package net.minecraft.core.block.material;

public enum Materials {
	STONE, PISTON
}
