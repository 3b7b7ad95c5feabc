package net.minecraft.core.world.save.conversion;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.world.Dimension;
import net.minecraft.core.world.ProgressListener;

import org.jetbrains.annotations.NotNull;

/**
 * Converts the region files of a save from one format version to the next. The overworld's
 * regions lie in region/, another dimension's in DIM&lt;id&gt;/region/, each as a .mcr file.
 */
public abstract class SaveConverterMCRegionBase
{
	public abstract int fromVersion();
	
	public abstract int toVersion();
	
	/**
	 * Converts one dimension's region files. conversionsPerformed counts the files handed over
	 * before this call, out of totalConversions in the whole save.
	 */
	abstract int convertDimensionRegions(@NotNull Dimension dimension, @NotNull ArrayList<File> regionFiles, int conversionsPerformed, int totalConversions, @NotNull ProgressListener progress);
	
	/**
	 * Finds and counts every dimension's region files, then hands each dimension's list to
	 * convertDimensionRegions; progress counts the files handed over.
	 */
	public void convertSave(@NotNull File saveFolder, @NotNull ProgressListener progress)
	{
		Map<Dimension, ArrayList<File>> regions = new EnumMap<>(Dimension.class);
		int total = 0;
		for (Dimension dimension : Dimension.values())
		{
			File folder = dimension == Dimension.OVERWORLD ? new File(saveFolder, "region") : new File(saveFolder, "DIM" + dimension.id + "/region");
			File[] files = folder.listFiles((dir, name) -> name.endsWith(".mcr"));
			ArrayList<File> list = new ArrayList<>(files == null ? List.of() : Arrays.asList(files));
			list.sort(null);
			regions.put(dimension, list);
			total += list.size();
		}
		
		progress.progressStage("Converting save from " + fromVersion() + " to " + toVersion());
		int performed = 0;
		for (Map.Entry<Dimension, ArrayList<File>> entry : regions.entrySet())
		{
			convertDimensionRegions(entry.getKey(), entry.getValue(), performed, total, progress);
			performed += entry.getValue().size();
			progress.progressStagePercentage(total == 0 ? 100 : performed * 100 / total);
		}
	}
}
