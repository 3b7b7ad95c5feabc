// Stands in for the game engine's ProgressListener: where long work reports how far it is.
package net.minecraft.core.world;

import org.jetbrains.annotations.NotNull;

public interface ProgressListener {
	void progressStage(@NotNull String stage);

	void progressStagePercentage(int percent);
}
