/*
 * Does the game's part and starts the code. With no arguments it builds a small world, places
 * pistons as a player would, powers and unpowers them beside lines of blocks, ticks the world and
 * prints the cells, events, sounds and entities that result. With `convert <save folder>` it
 * converts that save's Nether regions, first writing a small save there when the folder is missing.
 */
package demo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import com.mojang.nbt.NbtIo;
import com.mojang.nbt.tags.CompoundTag;
import com.mojang.nbt.tags.DoubleTag;
import com.mojang.nbt.tags.ListTag;
import com.mojang.nbt.tags.StringTag;

import net.minecraft.core.block.Block;
import net.minecraft.core.block.Blocks;
import net.minecraft.core.block.entity.TileEntity;
import net.minecraft.core.block.piston.BlockLogicPistonBase;
import net.minecraft.core.block.piston.PistonCommon;
import net.minecraft.core.entity.Entity;
import net.minecraft.core.entity.player.Player;
import net.minecraft.core.item.ItemStack;
import net.minecraft.core.util.helper.Direction;
import net.minecraft.core.util.helper.Side;
import net.minecraft.core.world.IVehicle;
import net.minecraft.core.world.ProgressListener;
import net.minecraft.core.world.World;
import net.minecraft.core.world.pos.TilePos;
import net.minecraft.core.world.pos.TilePosc;
import net.minecraft.core.world.save.conversion.SaveConverter19134To19135;
import net.minecraft.core.world.save.mcregion.RegionFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.primitives.AABBdc;

public class ExampleGame {

	/** A tile entity that an entity can ride, as a cart on a block would be. */
	public static class Seat extends TileEntity implements IVehicle {
		@Nullable
		public Entity rider;

		@Override
		@Nullable
		public Entity ejectRider() {
			Entity ejected = rider;
			rider = null;
			return ejected;
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length == 2 && args[0].equals("convert")) {
			convert(new File(args[1]));
		} else {
			pistons();
		}
	}

	/** Places a block as a player looking the given way would, with the item's metadata. */
	public static void place(@NotNull World world, @NotNull Block<?> block, @NotNull TilePosc pos, @NotNull Direction looking, int itemMeta) {
		int data = block.getLogic().getPlacedData(new Player(looking), new ItemStack(block, 1, itemMeta), world, pos, Side.TOP, 0.5, 0.5);
		world.setBlockTypeDataEntity(pos, block, data, null);
	}

	public static void tick(@NotNull World world, int ticks) {
		for (int i = 0; i < ticks; i++) {
			world.tick();
		}
	}

	/** Prints what the world recorded since the last call and the cells from x = 0 to 5 on the line y = 64, z = z. */
	private static void show(@NotNull String title, @NotNull World world, int z) {
		System.out.println("== " + title);
		world.log.forEach(line -> System.out.println("   " + line));
		world.log.clear();
		StringBuilder cells = new StringBuilder("   cells:");
		for (int x = 0; x <= 5; x++) {
			TilePos pos = new TilePos(x, 64, z);
			cells.append(' ').append(world.getBlockType(pos)).append(':').append(world.getBlockData(pos));
			if (world.getTileEntity(pos) != null) {
				cells.append('+').append(world.getTileEntity(pos).getClass().getSimpleName());
			}
		}
		System.out.println(cells);
	}

	private static void pistons() {
		World world = new World();
		// one row a piston type, each piston at x = 0 facing east (placed by a player looking west)
		TilePos[] bases = {new TilePos(0, 64, 0), new TilePos(0, 64, 4), new TilePos(0, 64, 8)};
		TilePos[] power = {new TilePos(0, 65, 0), new TilePos(0, 65, 4), new TilePos(0, 65, 8)};
		world.setBlockTypeDataEntity(new TilePos(1, 64, 0), Blocks.STONE, 0, new Seat());
		world.setBlockType(new TilePos(2, 64, 0), Blocks.STONE);
		world.setBlockType(new TilePos(3, 64, 0), Blocks.FLOWER);
		world.setBlockType(new TilePos(1, 64, 4), Blocks.STONE);
		// the steel piston flings a lone block with its rider, and whoever stands in the head cell
		Seat seat = new Seat();
		Entity rider = new Entity(0, 0, 0);
		seat.rider = rider;
		world.setBlockTypeDataEntity(new TilePos(1, 64, 8), Blocks.STONE, 3, seat);
		world.entityJoinedWorld(new Entity(1.5, 64.5, 8.5));
		show("built the steel piston's row", world, 8);
		Block<?>[] types = {Blocks.PISTON_BASE, Blocks.PISTON_BASE_STICKY, Blocks.PISTON_BASE_STEEL};
		for (int t = 0; t < 3; t++) {
			place(world, types[t], bases[t], Direction.WEST, 0);
			show("placed " + types[t], world, bases[t].z);
			world.setBlockTypeNotify(power[t], Blocks.REDSTONE_BLOCK);
			tick(world, 3);
			show("powered " + types[t], world, bases[t].z);
			BlockLogicPistonBase logic = (BlockLogicPistonBase) types[t].getLogic();
			AABBdc shape = logic.getBoundsFromState(world, bases[t]);
			System.out.printf("   shape x %.3f to %.3f, support on the east side %s, on the top %s, push reaction %d%n", shape.minX(), shape.maxX(),
					logic.getSupport(world, bases[t], Side.EAST), logic.getSupport(world, bases[t], Side.TOP), logic.getPistonPushReaction(world, bases[t]));
			world.setBlockTypeNotify(power[t], Blocks.AIR);
			tick(world, 3);
			show("unpowered " + types[t], world, bases[t].z);
		}

		world.entities.forEach(e -> System.out.println("   " + e));
		System.out.println("   the seat's rider: " + rider);

		// the steel piston crushes a block against obsidian
		world.setBlockType(new TilePos(1, 64, 8), Blocks.STONE);
		world.setBlockType(new TilePos(2, 64, 8), Blocks.OBSIDIAN);
		world.setBlockTypeNotify(power[2], Blocks.REDSTONE_BLOCK);
		tick(world, 3);
		show("powered the steel piston beside stone and obsidian", world, 8);

		// the world detaches it, then breaking the base drops it and takes its head along
		world.triggerEvent(bases[2], 2, 0);
		world.getBlockType(bases[2]).dropWithCause(world, net.minecraft.core.enums.EnumDropCause.WORLD, bases[2], world.getBlockData(bases[2]), null, null);
		world.setBlockType(bases[2], Blocks.AIR);
		show("detach event, then broke the steel piston", world, 8);

		// a detached piston only flips its extended flag
		TilePos detached = new TilePos(0, 64, 12);
		place(world, Blocks.PISTON_BASE, detached, Direction.WEST, PistonCommon.IS_DETACHED.mask);
		world.setBlockTypeNotify(new TilePos(0, 65, 12), Blocks.REDSTONE_BLOCK);
		show("powered a detached piston", world, 12);

		// a piston in the old format (direction east, retracted) is repaired on its first neighbour change
		TilePos old = new TilePos(0, 64, 16);
		world.setBlockTypeRaw(old, Blocks.PISTON_BASE);
		world.setBlockData(old, Direction.EAST.id);
		world.setBlockType(new TilePos(1, 64, 16), Blocks.STONE);
		world.setBlockTypeNotify(new TilePos(0, 65, 16), Blocks.REDSTONE_BLOCK);
		tick(world, 3);
		show("powered a piston stored in the old format", world, 16);
	}

	private static void convert(@NotNull File save) throws IOException {
		if (!save.exists()) {
			writeDemoSave(save);
			System.out.println("wrote a small save to " + save);
		}
		new SaveConverter19134To19135().convertSave(save, new ProgressListener() {
			@Override
			public void progressStage(@NotNull String stage) {
				System.out.println(stage);
			}

			@Override
			public void progressStagePercentage(int percent) {
				System.out.println(percent + "%");
			}
		});
		RegionFile nether = new RegionFile(new File(save, "DIM-1/region/r.0.0.mcr"));
		for (int x = 0; x < 3; x++) {
			try {
				CompoundTag level = NbtIo.read(nether.getChunkDataInputStream(x, 0)).getCompound("Level");
				StringBuilder sections = new StringBuilder();
				level.getList("Sections").forEach(t -> sections.append(((CompoundTag) t).getInteger("yPos")).append(' '));
				CompoundTag painting = (CompoundTag) level.getList("Entities").tagAt(0);
				System.out.println("nether chunk " + x + ": sections " + sections + "; painting at y " + painting.getList("Pos").tagAt(1).getValue()
						+ ", TileY " + painting.getInteger("TileY") + "; tile entity at y " + ((CompoundTag) level.getList("TileEntities").tagAt(0)).getInteger("y"));
			} catch (IOException e) {
				System.out.println("nether chunk " + x + ": unreadable (" + e + ")");
			}
		}
		nether.close();
	}

	/**
	 * Writes a save in format 19134: a Nether region whose chunk 0, 0 needs converting, chunk 1, 0
	 * already has TicksList and chunk 2, 0 cannot be read, and an overworld region with one chunk.
	 */
	public static void writeDemoSave(@NotNull File save) throws IOException {
		new File(save, "region").mkdirs();
		new File(save, "DIM-1/region").mkdirs();
		RegionFile nether = new RegionFile(new File(save, "DIM-1/region/r.0.0.mcr"));
		writeChunk(nether, 0, false);
		writeChunk(nether, 1, true);
		try (DataOutputStream out = nether.getChunkDataOutputStream(2, 0)) {
			out.writeByte(10); // a compound tag that ends before its name
		}
		nether.close();
		try (RegionFile overworld = new RegionFile(new File(save, "region/r.0.0.mcr"))) {
			writeChunk(overworld, 0, false);
		}
	}

	/** A chunk whose sections 0 to 15 are filled with bedrock, with a painting and an arrow at y 200 and a chest at y 130. */
	private static void writeChunk(@NotNull RegionFile region, int x, boolean ticksList) throws IOException {
		CompoundTag level = new CompoundTag();
		ListTag sections = new ListTag();
		for (int y = 0; y < 16; y++) {
			CompoundTag section = new CompoundTag();
			section.putInt("yPos", y);
			short[] blocks = new short[4096];
			java.util.Arrays.fill(blocks, (short) 260);
			section.putShortArray("Blocks", blocks);
			sections.addTag(section);
		}
		level.putList("Sections", sections);
		CompoundTag painting = new CompoundTag();
		painting.put("id", new StringTag("minecraft:painting"));
		ListTag pos = new ListTag();
		for (double v : new double[]{x * 16 + 0.5, 200.5, 0.5}) {
			pos.addTag(new DoubleTag(v));
		}
		painting.putList("Pos", pos);
		painting.putInt("TileY", 200);
		ListTag entities = new ListTag();
		entities.addTag(painting);
		CompoundTag arrow = new CompoundTag();
		arrow.put("id", new StringTag("minecraft:arrow"));
		arrow.putList("Pos", pos);
		arrow.putInt("yTile", 200);
		entities.addTag(arrow);
		level.putList("Entities", entities);
		CompoundTag chest = new CompoundTag();
		chest.putInt("y", 130);
		ListTag tileEntities = new ListTag();
		tileEntities.addTag(chest);
		level.putList("TileEntities", tileEntities);
		if (ticksList) {
			level.putList("TicksList", new ListTag());
		}
		CompoundTag chunk = new CompoundTag();
		chunk.put("Level", level);
		try (DataOutputStream out = region.getChunkDataOutputStream(x, 0)) {
			NbtIo.write(chunk, out);
		}
	}
}
