// Stands in for the game engine's SoundCategory.
package net.minecraft.core.sound;

public enum SoundCategory {
	WORLD_SOUNDS
}
