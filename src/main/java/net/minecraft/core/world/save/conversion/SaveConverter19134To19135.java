/*
 * Moves nether terrain in region files down by 64 blocks when a save goes from version 19134 to
 * 19135, and leaves other dimensions untouched. convertDimensionRegions reads each chunk's NBT and
 * skips chunks whose Level already has TicksList. For the rest it shifts and filters sections
 * through convertSection, then adds generated sections at the top and bottom. It then lowers
 * entity and tile entity heights through convertEntity and convertTileEntity and writes the chunk
 * back. The shift field is shared by all these steps, so block, entity and tile coordinates always
 * move by the same amount.
 */
package net.minecraft.core.world.save.conversion;

import com.mojang.logging.LogUtils;
import com.mojang.nbt.NbtIo;
import com.mojang.nbt.tags.CompoundTag;
import com.mojang.nbt.tags.DoubleTag;
import com.mojang.nbt.tags.ListTag;
import com.mojang.nbt.tags.Tag;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import net.minecraft.core.world.Dimension;
import net.minecraft.core.world.ProgressListener;
import net.minecraft.core.world.save.mcregion.RegionFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class SaveConverter19134To19135 extends SaveConverterMCRegionBase
{
	private static final Logger LOGGER = LogUtils.getLogger();
	
	private final int oldMinY = 128;
	private final int newMinY = 64;
	
	/**
	 * 128 - 64 = 64 blocks, which is shift / 16 = 4 sections; every height change in this class
	 * derives from this value.
	 */
	private final int shift = oldMinY - newMinY;
	
	@NotNull
	private final Random random = new Random();
	
	@Override
	int convertDimensionRegions(@NotNull Dimension dimension, @NotNull ArrayList<File> regionFiles, int conversionsPerformed, int totalConversions, @NotNull ProgressListener progress)
	{
		if (dimension == Dimension.NETHER)
		{
			int regionFilesSize = regionFiles.size();
			
			for (int ri = 0; ri < regionFilesSize; ri++)
			{
				File region = regionFiles.get(ri);
				RegionFile regionFile = new RegionFile(region);
				
				// A region holds 32 by 32 chunk slots, and every slot is visited; slots whose
				// input stream is null are not written.
				for (int rx = 0; rx < 32; rx++)
				{
					for (int rz = 0; rz < 32; rz++)
					{
						try
						{
							DataOutputStream outputStream = regionFile.getChunkDataOutputStream(rx, rz);
							DataInputStream inputStream = regionFile.getChunkDataInputStream(rx, rz);
							
							if (inputStream != null)
							{
								CompoundTag chunkData = NbtIo.read(inputStream);
								ListTag sections = chunkData.getCompound("Level").getList("Sections");
								
								boolean needsConversion = true;
								
								// Chunks that already have TicksList are still written back as
								// read, only without changes.
								if (chunkData.getCompound("Level").containsKey("TicksList"))
								{
									needsConversion = false;
								}
								
								if (needsConversion)
								{
									// shift sections down
									ListTag shiftedSections = new ListTag();
									for (@NotNull Tag<?> tag : sections)
									{
										if (tag instanceof CompoundTag compoundTag)
										{
											// Sections that are not compounds, or that
											// convertSection returns as null, are dropped from the
											// new list.
											CompoundTag converted = convertSection(compoundTag);
											if (converted != null)
											{
												shiftedSections.addTag(converted);
											}
										}
									}
									
									// create extra sections
									short bedrock = 260;
									short netherrack = 800;
									byte[] defaultBiomeMap = new byte[512];
									short[] defaultBlocksNetherrack = new short[4096];
									short[] defaultBlocksBedrock = new short[4096];
									Arrays.fill(defaultBlocksNetherrack, netherrack);
									Arrays.fill(defaultBlocksBedrock, bedrock);
									
									// add top netherrack sections, the topmost one capped with bedrock
									for (int i = 16 - shift / 16; i < 16; i++)
									{
										CompoundTag newSection = new CompoundTag();
										newSection.putInt("yPos", i);
										newSection.putByteArray("BiomeMap", defaultBiomeMap);
										if (i == 15)
										{
											short[] newBlocks = new short[4096];
											
											// The first 1280 entries are layers y 0 to 4, since 5
											// layers times 256 columns is 1280.
											Arrays.fill(newBlocks, 0, 1280, netherrack);
											for (int y = 5; y < 16; y++)
											{
												for (int x = 0; x < 16; x++)
												{
													for (int z = 0; z < 16; z++)
													{
														// The index is y*256 + z*16 + x. nextInt(10) yields
														// 0 to 9, so the threshold is 6 to 15. Layer 15 is
														// therefore always bedrock, and layer 5 never is.
														newBlocks[y * 16 * 16 + z * 16 + x] = y >= 15 - random.nextInt(10) ? bedrock : netherrack;
													}
												}
											}
											
											newSection.putShortArray("Blocks", newBlocks);
										}
										else
										{
											newSection.putShortArray("Blocks", defaultBlocksNetherrack);
										}
										shiftedSections.addTag(newSection);
									}
									
									// add bottom 4 bedrock sections
									for (int i = 0; i < 4; i++)
									{
										CompoundTag newSection = new CompoundTag();
										newSection.putInt("yPos", i);
										newSection.putByteArray("BiomeMap", defaultBiomeMap);
										newSection.putShortArray("Blocks", defaultBlocksBedrock);
										shiftedSections.addTag(newSection);
									}
									
									// This replaces the old list, so only the shifted, kept
									// sections and the generated sections remain.
									chunkData.getCompound("Level").putList("Sections", shiftedSections);
									
									// update entities
									ListTag entities = chunkData.getCompound("Level").getList("Entities");
									for (@NotNull Tag<?> tag : entities)
									{
										if (tag instanceof CompoundTag entityTag)
										{
											convertEntity(entityTag);
										}
									}
									
									// update tileEntities
									ListTag tileEntities = chunkData.getCompound("Level").getList("TileEntities");
									for (@NotNull Tag<?> tag : tileEntities)
									{
										if (tag instanceof CompoundTag tileTag)
										{
											convertTileEntity(tileTag);
										}
									}
								}
								
								NbtIo.write(chunkData, outputStream);
								inputStream.close();
								outputStream.close();
							}
						}
						catch (IOException e)
						{
							// A failed chunk is logged, and the loop goes on to the next slot.
							LOGGER.error("Failed to convert chunk X:{}, Z:{}, in region {}!", rx, rz, region.toPath(), e);
						}
					}
				}
				
				try
				{
					// Closed after all 1024 slots, and even if some chunks failed.
					regionFile.close();
				}
				catch (IOException e)
				{
					LOGGER.error("Failed to close region {}!", region.toPath(), e);
				}
			}
		}
		return 0;
	}
	
	@Nullable
	private CompoundTag convertSection(@NotNull CompoundTag oldSection)
	{
		// The top section is checked by its old yPos, before the shift. Its bedrock becomes
		// netherrack because the section moves to yPos 11, below the new top.
		int section = oldSection.getInteger("yPos");
		
		// convert bedrock to netherrack in the top section
		if (section == 15 && oldSection.containsKey("Blocks"))
		{
			short[] blocks = oldSection.getShortArray("Blocks");
			
			int bedrock = 260;
			int netherrack = 800;
			
			for (int i = 0; i < blocks.length; i++)
			{
				short blockId = blocks[i];
				if (blockId == bedrock)
				{
					blocks[i] = (short) netherrack;
				}
			}
			
			oldSection.putShortArray("Blocks", blocks);
		}
		
		// shift the section down, dropping it if it lands in the bedrock floor
		section -= shift / 16;
		// For example, old yPos 8 becomes 4 and is kept, while old yPos 7 becomes 3 and is
		// discarded. Only old sections 8 to 15 survive.
		if (section >= 4)
		{
			oldSection.putInt("yPos", section);
			return oldSection;
		}
		else
		{
			return null;
		}
	}
	
	private void convertEntity(@NotNull CompoundTag entityTag)
	{
		// convert position
		ListTag pos = entityTag.getList("Pos");
		// This assumes Pos holds three DoubleTags in x, y, z order; only y changes.
		double x = ((DoubleTag) pos.tagAt(0)).getValue();
		double y = ((DoubleTag) pos.tagAt(1)).getValue() - shift;
		double z = ((DoubleTag) pos.tagAt(2)).getValue();
		@NotNull ListTag newPos = new ListTag();
		newPos.addTag(new DoubleTag(x));
		newPos.addTag(new DoubleTag(y));
		newPos.addTag(new DoubleTag(z));
		entityTag.putList("Pos", newPos);
		
		// convert some tile coordinates
		String entityId = entityTag.getString("id");
		switch (entityId)
		{
			// Paintings and the three arrow ids keep block coordinates of their own, under
			// different keys, which must move by the same 64.
			case "minecraft:painting" ->
			{
				entityTag.putInt("TileY", entityTag.getInteger("TileY") - shift);
			}
			case "minecraft:arrow", "minecraft:arrow_golden", "minecraft:arrow_purple" ->
			{
				entityTag.putInt("yTile", entityTag.getInteger("yTile") - shift);
			}
		}
	}
	
	private void convertTileEntity(@NotNull CompoundTag tileEntityTag)
	{
		// Only the y coordinate changes; x and z stay as read.
		tileEntityTag.putInt("y", tileEntityTag.getInteger("y") - shift);
	}
	
	@Override
	public int fromVersion()
	{
		return 19134;
	}
	
	@Override
	public int toVersion()
	{
		return 19135;
	}
}
