// Stands in for the game engine's ISupport: what one face of a block offers to blocks resting on it.
package net.minecraft.core.block.support;

public interface ISupport {
}
