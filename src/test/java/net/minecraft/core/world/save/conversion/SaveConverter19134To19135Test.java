/*
 * Writes the demo save, runs the 19134-to-19135 converter over it and reads chunks back: Nether
 * chunk 0, 0 must come out converted, while Nether chunk 1, 0 (which already has TicksList) and
 * the overworld chunk must be unchanged. The chunk written as unreadable must still fail to read.
 */
package net.minecraft.core.world.save.conversion;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.mojang.nbt.NbtIo;
import com.mojang.nbt.tags.CompoundTag;
import com.mojang.nbt.tags.Tag;

import demo.ExampleGame;
import net.minecraft.core.world.ProgressListener;
import net.minecraft.core.world.save.mcregion.RegionFile;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SaveConverter19134To19135Test {

	static CompoundTag level(File region, int x) throws IOException {
		// try-with-resources closes the region file even when the read throws, which the last
		// assertion relies on.
		try (RegionFile file = new RegionFile(region)) {
			return NbtIo.read(file.getChunkDataInputStream(x, 0)).getCompound("Level");
		}
	}

	/** Section blocks by yPos; a yPos met twice fails. */
	static short[][] sections(CompoundTag level) {
		// Sixteen slots, one for each yPos from 0 to 15 that the demo save writes.
		short[][] byY = new short[16][];
		for (Tag<?> tag : level.getList("Sections")) {
			CompoundTag section = (CompoundTag) tag;
			assertNull(byY[section.getInteger("yPos")]);
			byY[section.getInteger("yPos")] = section.getShortArray("Blocks");
		}
		return byY;
	}

	static CompoundTag at(CompoundTag level, String list, int i) {
		return (CompoundTag) level.getList(list).tagAt(i);
	}

	@Test
	void convertsNetherChunksAndLeavesTheRest(@TempDir File save) throws IOException {
		ExampleGame.writeDemoSave(save);
		List<String> progress = new ArrayList<>();
		new SaveConverter19134To19135().convertSave(save, new ProgressListener() {
			public void progressStage(@NotNull String stage) {
				progress.add(stage);
			}

			public void progressStagePercentage(int percent) {
				progress.add(percent + "%");
			}
		});
		// Two region files exist in all, so progress reaches 1 of 2 (50%) and then 2 of 2 (100%).
		assertEquals(List.of("Converting save from 19134 to 19135", "50%", "100%"), progress);

		File nether = new File(save, "DIM-1/region/r.0.0.mcr");
		CompoundTag converted = level(nether, 0);
		short[][] blocks = sections(converted);
		for (int y = 0; y < 16; y++) {
			// After conversion, sections 11 to 14 hold 800 at their last index while sections 0 to
			// 10 and 15 keep 260; section 15 changes only at index 0.
			short expected = y < 11 || y == 15 ? (short) 260 : (short) 800;
			assertEquals(expected, blocks[y][4095], "section " + y);
		}
		assertEquals(800, blocks[15][0]);
		// Heights drop by 64: the painting's y goes from 200.5 to 136.5, TileY and the arrow's
		// yTile from 200 to 136, and the chest from 130 to 66.
		assertEquals(136.5, at(converted, "Entities", 0).getList("Pos").tagAt(1).getValue());
		assertEquals(136, at(converted, "Entities", 0).getInteger("TileY"));
		assertEquals(136, at(converted, "Entities", 1).getInteger("yTile"));
		assertEquals(66, at(converted, "TileEntities", 0).getInteger("y"));

		// Both chunks keep 260 in section 15, TileY 200 and chest y 130.
		for (CompoundTag unchanged : new CompoundTag[]{level(nether, 1), level(new File(save, "region/r.0.0.mcr"), 0)}) {
			assertEquals(260, sections(unchanged)[15][0]);
			assertEquals(200, at(unchanged, "Entities", 0).getInteger("TileY"));
			assertEquals(130, at(unchanged, "TileEntities", 0).getInteger("y"));
		}
		assertThrows(IOException.class, () -> level(nether, 2), "the unreadable chunk is left as it was");
	}
}
