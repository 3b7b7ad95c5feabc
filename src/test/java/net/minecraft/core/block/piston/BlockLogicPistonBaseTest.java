/*
 * Each test drives piston jobs through a World the way the game does: a piston is placed at x = 0
 * by a player looking west, so it faces east, blocks are put along y = 64, z = 0, and the block
 * above is set or cleared with neighbour notification before ticking. Assertions read back block
 * types, data, tile entities, drops, entities and the world's log. Tests that try several layouts
 * assign a new World to the field before each one, because every helper reads the current value.
 */
package net.minecraft.core.block.piston;

import static net.minecraft.core.block.Blocks.*;
import static org.junit.jupiter.api.Assertions.*;

import demo.ExampleGame;
import net.minecraft.core.Global;
import net.minecraft.core.block.Block;
import net.minecraft.core.entity.Entity;
import net.minecraft.core.entity.EntityFallingBlock;
import net.minecraft.core.item.ItemStack;
import net.minecraft.core.util.helper.Direction;
import net.minecraft.core.util.helper.Side;
import net.minecraft.core.world.World;
import net.minecraft.core.world.pos.TilePos;

import org.junit.jupiter.api.Test;

/** Pistons at x = 0 facing east, powered from the block above, each job through the world as the game drives it. */
class BlockLogicPistonBaseTest {
	World world = new World();

	TilePos at(int x) {
		return new TilePos(x, 64, 0);
	}

	void put(int x, Block<?> block) {
		world.setBlockType(at(x), block);
	}

	void piston(Block<?> block, int itemMeta) {
		ExampleGame.place(world, block, at(0), Direction.WEST, itemMeta);
	}

	/**
	 * Setting the block with notification is what makes the piston react; with ticks = 0 the state
	 * is read straight after the notification, before any moving block finishes.
	 */
	void power(boolean on, int ticks) {
		world.setBlockTypeNotify(new TilePos(0, 65, 0), on ? REDSTONE_BLOCK : AIR);
		ExampleGame.tick(world, ticks);
	}

	int data() {
		return world.getBlockData(at(0));
	}

	/**
	 * The log is never cleared here, so this sees every event since the world was made.
	 */
	boolean fired() {
		return world.log.stream().anyMatch(l -> l.startsWith("event"));
	}

	@Test
	void placeSetsDataAndExtendsNextToASignal() {
		BlockLogicPistonBase logic = PISTON_BASE_STICKY.getLogic();
		ItemStack item = new ItemStack(PISTON_BASE_STICKY, 1, PistonCommon.IS_DETACHED.mask);
		int data = logic.getPlacedData(null, item, world, at(0), Side.NORTH, 0, 0);
		// 0xC0 is the new-format signature 0x80 plus the detached bit 0x40 from the item's
		// metadata, 1 << 3 is the sticky type, and the low bits hold the side's id.
		assertEquals(0xC0 | 1 << 3 | Side.NORTH.id, data);
		// Set without notification, so the piston sees the signal only when it is placed.
		world.setBlockType(new TilePos(0, 65, 0), REDSTONE_BLOCK);
		piston(PISTON_BASE, 0);
		// 0xA0 is signature 0x80 plus extended 0x20, with type 0: the flag is set on placing, and
		// the head appears only after ticking.
		assertEquals(0xA0 | Direction.EAST.id, data());
		ExampleGame.tick(world, 3);
		assertEquals(PISTON_HEAD, world.getBlockType(at(1)));
	}

	@Test
	void extendPushesTheLineAndBreaksTheTail() {
		ExampleGame.Seat seat = new ExampleGame.Seat();
		world.setBlockTypeDataEntity(at(1), STONE, 7, seat);
		put(2, STONE);
		put(3, FLOWER);
		piston(PISTON_BASE, 0);
		// After one tick the tail cell still holds a moving block; two more let the moves end.
		power(true, 1);
		assertEquals(PISTON_MOVING, world.getBlockType(at(3)));
		ExampleGame.tick(world, 2);
		assertEquals(PISTON_HEAD, world.getBlockType(at(1)));
		assertEquals(7, world.getBlockData(at(2)));
		assertSame(seat, world.getTileEntity(at(2)));
		// The tile entity travelled with its block and now reports the new cell.
		assertEquals(at(2).toString(), seat.pos.toString());
		assertEquals(STONE, world.getBlockType(at(3)));
		// The flower at the end of the line is dropped instead of moved.
		assertEquals(FLOWER, world.drops.get(0).block);
	}

	@Test
	void blockedLinesFireNothing() {
		for (int i = 1; i <= 12; i++) {
			put(i, STONE);
		}
		piston(PISTON_BASE, 0);
		power(true, 3);
		assertEquals(STONE, world.getBlockType(at(13)), "twelve blocks are within the limit");
		// A bedrock block in the head cell, a thirteenth block, and a moving block in the line
		// each stop the push.
		Runnable[] blocked = {
			() -> put(1, BEDROCK),
			() -> put(13, STONE),
			() -> world.setBlockTypeDataEntity(at(1), PISTON_MOVING, 0, new TileEntityMovingPistonBlock(PistonCommon.MovingType.PUSHED_BLOCK, STONE, 0, null, Direction.EAST)),
		};
		for (Runnable line : blocked) {
			world = new World();
			for (int i = 1; i <= 12; i++) {
				put(i, STONE);
			}
			line.run();
			piston(PISTON_BASE, 0);
			power(true, 0);
			assertFalse(fired());
			assertFalse(PistonCommon.IS_EXTENDED.bool(data()));
		}
		world = new World();
		// Placed looking down, this piston faces up with stone above it and is powered from the
		// side, because the cell above is taken.
		TilePos top = new TilePos(0, 254, 0);
		ExampleGame.place(world, PISTON_BASE, top, Direction.DOWN, 0);
		world.setBlockType(top.up(), STONE);
		world.setBlockTypeNotify(new TilePos(1, 254, 0), REDSTONE_BLOCK);
		assertFalse(fired(), "the world's edge");
	}

	@Test
	void crushBreaksTheBlockBeforeACrusherWithinTheLimit() {
		put(1, STONE);
		put(2, STONE);
		put(3, OBSIDIAN);
		piston(PISTON_BASE_STEEL, 0);
		power(true, 3);
		assertTrue(world.log.contains("drop 1x stone:0 at (2, 64, 0) by PISTON_CRUSH"));
		assertEquals(STONE, world.getBlockType(at(2)));
		assertEquals(OBSIDIAN, world.getBlockType(at(3)));

		for (Block<?> type : new Block<?>[]{PISTON_BASE_STEEL, PISTON_BASE}) {
			world = new World();
			for (int i = 1; i <= 3; i++) {
				put(i, STONE);
			}
			// The steel piston gets obsidian at 4, past the crush limit; the plain piston gets it
			// at 2 and cannot crush.
			put(type == PISTON_BASE ? 2 : 4, OBSIDIAN);
			piston(type, 0);
			power(true, 3);
			assertFalse(fired(), "past the crush limit, or a piston that cannot crush");
		}
	}

	@Test
	void flingThrowsEntitiesAndALoneBlockWithItsRider() {
		ExampleGame.Seat seat = new ExampleGame.Seat();
		Entity rider = new Entity(0, 0, 0);
		seat.rider = rider;
		world.setBlockTypeDataEntity(at(1), STONE, 3, seat);
		// Stands in the head cell, at its centre.
		Entity standing = new Entity(1.5, 64.5, 0.5);
		world.entityJoinedWorld(standing);
		piston(PISTON_BASE_STEEL, 0);
		power(true, 3);
		assertEquals(1.5, standing.xd);
		// Index 0 is the standing entity, so the flung stone is index 1, carrying its data, seat
		// and rider.
		EntityFallingBlock flung = (EntityFallingBlock) world.entities.get(1);
		assertEquals(STONE, flung.carriedBlock);
		assertEquals(3, flung.carriedData);
		assertSame(seat, flung.carriedEntity);
		assertEquals(1.5, flung.xd);
		assertSame(flung, rider.vehicle);
		assertEquals(PISTON_HEAD_STEEL, world.getBlockType(at(1)));
	}

	@Test
	void retractRemovesTheHeadAndPullsWhenSticky() {
		put(1, STONE);
		piston(PISTON_BASE, 0);
		power(true, 3);
		power(false, 0);
		// Right after power goes off, the base cell already holds a moving block.
		assertEquals(PISTON_MOVING, world.getBlockType(at(0)));
		ExampleGame.tick(world, 3);
		assertEquals(PISTON_BASE, world.getBlockType(at(0)));
		assertEquals(AIR, world.getBlockType(at(1)));
		assertEquals(STONE, world.getBlockType(at(2)));

		// The sticky head pulls stone back to 1 but leaves bedrock where it is.
		for (Block<?> beyond : new Block<?>[]{STONE, BEDROCK}) {
			world = new World();
			piston(PISTON_BASE_STICKY, 0);
			power(true, 3);
			put(2, beyond);
			power(false, 3);
			assertEquals(beyond == STONE ? STONE : AIR, world.getBlockType(at(1)));
			assertEquals(beyond == STONE ? AIR : BEDROCK, world.getBlockType(at(2)));
		}

		world = new World();
		put(1, STONE);
		piston(PISTON_BASE_STICKY, 0);
		// Power goes off before the extension's moves finish.
		power(true, 0);
		power(false, 3);
		assertEquals(AIR, world.getBlockType(at(1)), "a block still moving out is finished in place");
		assertEquals(STONE, world.getBlockType(at(2)));
	}

	@Test
	void detachedPistonOnlyFlipsItsFlag() {
		put(1, STONE);
		piston(PISTON_BASE, PistonCommon.IS_DETACHED.mask);
		power(true, 3);
		assertTrue(PistonCommon.IS_EXTENDED.bool(data()));
		assertEquals(STONE, world.getBlockType(at(1)));
		power(false, 3);
		assertFalse(PistonCommon.IS_EXTENDED.bool(data()));
		// Event 4 is the first line the world recorded, and event 5 follows after the power goes
		// off.
		assertEquals("event 4 (0) at (0, 64, 0)", world.log.get(0));
		assertTrue(world.log.contains("event 5 (0) at (0, 64, 0)"));
	}

	@Test
	void effectsFollowTheEventAndNoneOnAServer() {
		piston(PISTON_BASE, 0);
		world.triggerEvent(at(0), 3, 0);
		assertEquals(8, world.log.stream().filter(l -> l.startsWith("particle smoke")).count());
		assertTrue(world.log.contains("sound tile.piston.attached volume 0.5 pitch 0.60"));
		world.log.clear();
		Global.isServer = true;
		// The flag is static and is reset in finally, so later tests run as a client even if the
		// assertion inside fails.
		try {
			power(true, 3);
		} finally {
			Global.isServer = false;
		}
		// On a server the piston still extends but records a single line.
		assertEquals(1, world.log.size());
		assertEquals(PISTON_HEAD, world.getBlockType(at(1)));
	}

	@Test
	void shapeSupportAndPushReactionFollowTheState() {
		BlockLogicPistonBase logic = PISTON_BASE_STEEL.getLogic();
		piston(PISTON_BASE_STEEL, 0);
		assertEquals(1.0, logic.getBoundsFromState(world, at(0)).maxX());
		assertEquals("full", logic.getSupport(world, at(0), Side.TOP).toString());
		assertEquals(0, logic.getPistonPushReaction(world, at(0)));
		power(true, 3);
		// The steel head's thickness comes off the east face: 1 - 0.375 gives 0.625.
		assertEquals(0.625, logic.getBoundsFromState(world, at(0)).maxX());
		assertEquals("partial", logic.getSupport(world, at(0), Side.EAST).toString());
		assertEquals("full", logic.getSupport(world, at(0), Side.WEST).toString());
		assertEquals("center left", logic.getSupport(world, at(0), Side.TOP).toString());
		// Once extended the base obstructs (2), where retracted it returned 0.
		assertEquals(2, logic.getPistonPushReaction(world, at(0)));
	}

	@Test
	void removingTheBaseTakesOnlyItsOwnHeadAndDropsOneItem() {
		piston(PISTON_BASE_STEEL, 0);
		power(true, 0);
		world.getBlockType(at(0)).dropWithCause(world, net.minecraft.core.enums.EnumDropCause.WORLD, at(0), data(), null, null);
		put(0, AIR);
		assertEquals(AIR, world.getBlockType(at(1)), "a moving head");
		// 0x80 | 2 << 3 is signature plus steel type, with no direction and no extended flag.
		assertEquals(0x80 | 2 << 3, world.drops.get(0).getMetadata());

		// Only the east-facing head next to an attached base is removed: a west-facing head stays,
		// and so does a matching head beside a detached base.
		int[] heads = {Direction.EAST.id, Direction.WEST.id, Direction.EAST.id};
		int[] metas = {0, 0, PistonCommon.IS_DETACHED.mask};
		for (int i = 0; i < 3; i++) {
			world = new World();
			piston(PISTON_BASE, metas[i]);
			world.setBlockTypeRaw(at(1), PISTON_HEAD);
			world.setBlockData(at(1), heads[i]);
			put(0, AIR);
			assertEquals(i == 0 ? AIR : PISTON_HEAD, world.getBlockType(at(1)));
		}
	}

	@Test
	void oldDataWorksAndIsRepairedOnANeighbourChange() {
		int old = Direction.EAST.id;
		// Bit 3 (8) is the old extended flag; the result is signature 0x80, extended 0x20, sticky
		// type 1 << 3, and east.
		assertEquals(0xA0 | 1 << 3 | old, PistonCommon.validateBaseData(old | 8, PISTON_BASE_STICKY.getLogic()));
		world.setBlockTypeRaw(at(0), PISTON_BASE);
		world.setBlockData(at(0), old);
		put(1, STONE);
		power(true, 3);
		// The old retracted data has been rewritten as signature, extended and type 0 of the plain
		// piston, and the stone was still pushed.
		assertEquals(0xA0 | old, data());
		assertEquals(STONE, world.getBlockType(at(2)));
	}
}
