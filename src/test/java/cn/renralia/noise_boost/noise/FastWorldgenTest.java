/*
 * Compares chunks built by the fast noise fill with chunks built by the generator's own fill:
 * block by block, and in their heightmaps, post-processing marks and section counts. It also
 * covers the cases expected to fall back to the normal fill, the debug void flag, the emptiness
 * check, the sixteen-state limit of FastChunkSection and the snapshot rule for interpolator
 * updates. Every chunk comes from one World built from a fixed seed. All but the emptiness test
 * use chunk 1, -2.
 */
package cn.renralia.noise_boost.noise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.renralia.noise_boost.mixin.access.PalettedContainerAccessor;

import host.World;

import net.minecraft.SharedConstants;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;

import org.junit.jupiter.api.Test;

/**
 * Jobs 1 and 2: the fast noise fill against the generator's normal fill, and when it steps aside.
 */
class FastWorldgenTest {
    private static final World WORLD = new World(12345L);
    private static final int CHUNK_X = 1;
    private static final int CHUNK_Z = -2;

    /**
     * Builds a generator over the shared biome source whose settings use the given default block.
     */
    private static NoiseBasedChunkGenerator generator(Block defaultBlock) {
        return new NoiseBasedChunkGenerator(WORLD.biomeSource, Holder.direct(new NoiseGeneratorSettings(defaultBlock.defaultBlockState())));
    }

    // A subclass keeps the generator's own fill: the reference that the fast fill must equal.
    private static ChunkAccess normalFill(ChunkAccess chunk) {
        return WORLD.generate(new NoiseBasedChunkGenerator(WORLD.biomeSource, Holder.direct(new NoiseGeneratorSettings(Blocks.STONE.defaultBlockState()))) {
        }, chunk);
    }

    // Only the fast fill writes 4-bit section palettes; the normal fill of at most four states stays below that.
    private static boolean usedFastFill(ChunkAccess chunk) {
        for (LevelChunkSection section : chunk.getSections()) {
            // 4096 entries at 4 bits fill 4096 × 4 / 64 = 256 longs, so a raw length of 256 marks
            // a 4-bit palette.
            if (((PalettedContainerAccessor<BlockState>) section.getStates()).noiseBoost$getData().storage().getRaw().length == 256) {
                return true;
            }
        }
        return false;
    }

    private static int count(ChunkAccess chunk, Block block) {
        int count = 0;
        // Walks y from -64 to 319 over 256 columns, with column & 15 as x and column >> 4 as z.
        for (int y = -64; y < 320; y++) {
            for (int column = 0; column < 256; column++) {
                count += chunk.getBlockState(column & 15, y, column >> 4).is(block) ? 1 : 0;
            }
        }
        return count;
    }

    private static void assertSameChunk(ChunkAccess expected, ChunkAccess actual) {
        for (int y = -64; y < 320; y++) {
            for (int column = 0; column < 256; column++) {
                // assertSame compares block states by identity, so each position must hold the
                // very same state instance.
                assertSame(expected.getBlockState(column & 15, y, column >> 4), actual.getBlockState(column & 15, y, column >> 4));
            }
        }
        assertEquals(expected.getPostProcessing(), actual.getPostProcessing());
        for (Heightmap.Types type : Heightmap.Types.values()) {
            for (int column = 0; column < 256; column++) {
                // The type's name goes into the failure message, so a mismatch shows which
                // heightmap differs.
                assertEquals(expected.getOrCreateHeightmapUnprimed(type).getFirstAvailable(column & 15, column >> 4),
                        actual.getOrCreateHeightmapUnprimed(type).getFirstAvailable(column & 15, column >> 4), type.name());
            }
        }
        for (int i = 0; i < expected.getSections().length; i++) {
            // The counts each section keeps must match as well as the states themselves.
            assertEquals(expected.getSections()[i].getNonEmptyBlockCount(), actual.getSections()[i].getNonEmptyBlockCount());
            assertEquals(expected.getSections()[i].getFluidCount(), actual.getSections()[i].getFluidCount());
        }
    }

    @Test
    void fastFillEqualsNormalFill() {
        ChunkAccess fast = WORLD.generate(WORLD.generator, WORLD.newChunk(CHUNK_X, CHUNK_Z));
        ChunkAccess normal = normalFill(WORLD.newChunk(CHUNK_X, CHUNK_Z));

        // If both chunks took the normal path the comparison would pass trivially; these two
        // asserts rule that out.
        assertTrue(usedFastFill(fast));
        assertFalse(usedFastFill(normal));
        // Requiring water, lava and post-processing marks makes the comparison cover aquifer
        // fluids and their marks.
        assertTrue(count(fast, Blocks.WATER) > 0 && count(fast, Blocks.LAVA) > 0 && !fast.getPostProcessing().isEmpty());
        assertSameChunk(normal, fast);
    }

    @Test
    void fallbacksGetTheNormalFill() {
        ChunkAccess normal = normalFill(WORLD.newChunk(CHUNK_X, CHUNK_Z));
        // A chunk built with the constructor's third argument set to true is expected to get the
        // normal fill and identical results.
        ChunkAccess upgrading = WORLD.generate(WORLD.generator, new ChunkAccess(new ChunkPos(CHUNK_X, CHUNK_Z), WORLD.biomes, true));
        assertFalse(usedFastFill(upgrading));
        assertSameChunk(normal, upgrading);

        // With air as the default block the fast fill steps aside. No stone appears, yet the water
        // matches the stone generator's.
        ChunkAccess airDefault = WORLD.generate(generator(Blocks.AIR), WORLD.newChunk(CHUNK_X, CHUNK_Z));
        assertFalse(usedFastFill(airDefault));
        assertEquals(0, count(airDefault, Blocks.STONE));
        assertEquals(count(normal, Blocks.WATER), count(airDefault, Blocks.WATER));

        ChunkAccess holdingBlock = WORLD.newChunk(CHUNK_X, CHUNK_Z);
        // One block already in section 23 at (0, 15, 0) makes the chunk non-empty. The fill falls
        // back and keeps that block, giving one more stone than normal.
        holdingBlock.getSections()[23].setBlockState(0, 15, 0, Blocks.STONE.defaultBlockState());
        WORLD.generate(WORLD.generator, holdingBlock);
        assertFalse(usedFastFill(holdingBlock));
        assertEquals(count(normal, Blocks.STONE) + 1, count(holdingBlock, Blocks.STONE));
    }

    @Test
    void debugVoidTerrainLeavesTheChunkUnfilled() {
        // The flag is static, and the finally block resets it so later tests generate terrain.
        SharedConstants.DEBUG_VOID_TERRAIN = true;
        try {
            ChunkAccess chunk = WORLD.generate(WORLD.generator, WORLD.newChunk(CHUNK_X, CHUNK_Z));
            // With the flag set, the generated chunk stays empty and carries no post-processing
            // marks.
            assertTrue(FastWorldgen.isEmpty(chunk));
            assertTrue(chunk.getPostProcessing().isEmpty());
        } finally {
            SharedConstants.DEBUG_VOID_TERRAIN = false;
        }
    }

    @Test
    void isEmptyOnlyForSectionsOfPlainAir() {
        ChunkAccess chunk = WORLD.newChunk(0, 0);
        assertTrue(FastWorldgen.isEmpty(chunk));
        // Set back to air, the section keeps a list palette and no longer counts as empty.
        chunk.getSections()[5].setBlockState(1, 2, 3, Blocks.STONE.defaultBlockState());
        chunk.getSections()[5].setBlockState(1, 2, 3, Blocks.AIR.defaultBlockState());
        assertFalse(FastWorldgen.isEmpty(chunk));
    }

    @Test
    void fastSectionHoldsSixteenStatesAndRefusesTheSeventeenth() {
        LevelChunkSection section = new LevelChunkSection(WORLD.biomes);
        FastChunkSection fastSection = new FastChunkSection(section);
        // Each of 15 new states goes into two neighbouring cells on its own z row: i = 3 fills (3,
        // 14, 12) and (4, 14, 12). Together with air that makes 16 states, the most the section
        // takes.
        for (int i = 0; i < 15; i++) {
            BlockState state = new Block("block_" + i, false).defaultBlockState();
            fastSection.setBlockState(i, 14, 15 - i, state);
            fastSection.setBlockState(i + 1, 14, 15 - i, state);
        }
        BlockState extra = new Block("block_16", false).defaultBlockState();
        // A seventeenth distinct state throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> fastSection.setBlockState(0, 0, 0, extra));

        // Counts are read only after recalculateCounts: 15 states × 2 cells = 30 non-empty blocks.
        fastSection.recalculateCounts();
        assertEquals(30, section.getNonEmptyBlockCount());
        assertEquals("block_3", section.getBlockState(4, 14, 12).toString());
        // (0, 14, 14) was never written, so it reads as FastWorldgen.AIR.
        assertSame(FastWorldgen.AIR, section.getBlockState(0, 14, 14));
    }

    @Test
    void interpolatorUpdatesNeedASnapshot() {
        ChunkAccess chunk = WORLD.generate(WORLD.generator, WORLD.newChunk(CHUNK_X, CHUNK_Z));
        NoiseChunk noiseChunk = chunk.getOrCreateNoiseChunk(target -> null);
        NoiseInterpolatorDispatch dispatch = (NoiseInterpolatorDispatch) noiseChunk;
        // The fast fill drops its snapshot when it ends.
        assertThrows(IllegalStateException.class, () -> dispatch.noiseBoost$updateForY(0, 0.0));
        // Preparing a snapshot allows updates until stopInterpolation. The last assertThrows
        // checks that stopping drops the snapshot again.
        dispatch.noiseBoost$prepareInterpolatorSnapshot();
        dispatch.noiseBoost$updateForY(0, 0.0);
        noiseChunk.initializeForFirstCellX();
        noiseChunk.stopInterpolation();
        assertThrows(IllegalStateException.class, () -> dispatch.noiseBoost$updateForZ(0, 0.0));
    }
}
