/*
 * Exercises the scratch-buffer pool of a NoiseChunk through two handles: the chunk itself and its
 * slice-filling context provider, both cast to DensityScratchProvider. The tests expect acquire
 * and release to move one shared depth, with one pooled buffer per depth for depths below eight
 * and lengths up to 128. A release at depth zero must throw IllegalStateException, and the pool
 * must be empty after interpolation stops.
 */
package cn.renralia.noise_boost.noise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Field;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.RandomState;

import org.junit.jupiter.api.Test;

/**
 * Job 8: the scratch pool of a NoiseChunk, reached directly and through its slice context provider.
 */
class DensityScratchProviderTest {
    private static NoiseChunk noiseChunk() {
        Aquifer.FluidStatus water = new Aquifer.FluidStatus(63, Blocks.WATER.defaultBlockState());
        // Every fluid query answers water at level 63.
        return new NoiseChunk(4, new RandomState(1L), 0, 0, -64, 384, (x, y, z) -> water);
    }

    private static DensityScratchProvider sliceProvider(NoiseChunk noiseChunk) throws ReflectiveOperationException {
        // The provider is a private field, read by reflection and cast to the same interface as
        // the chunk.
        Field field = NoiseChunk.class.getDeclaredField("sliceFillingContextProvider");
        field.setAccessible(true);
        return (DensityScratchProvider) field.get(noiseChunk);
    }

    @Test
    void acquireAndReleaseInLifoOrderShareOnePool() throws ReflectiveOperationException {
        NoiseChunk noiseChunk = noiseChunk();
        DensityScratchProvider pool = (DensityScratchProvider) noiseChunk;
        DensityScratchProvider slices = sliceProvider(noiseChunk);

        double[] outer = pool.noiseBoost$acquireScratch(16);
        // outer takes depth 0 and inner takes depth 1, so they are distinct buffers.
        double[] inner = slices.noiseBoost$acquireScratch(16);
        assertNotSame(outer, inner);
        assertEquals(16, inner.length);
        slices.noiseBoost$releaseScratch(inner);
        // A buffer released through the slice provider comes back through the chunk, so both
        // handles share one pool and one depth.
        assertSame(inner, pool.noiseBoost$acquireScratch(16));
        pool.noiseBoost$releaseScratch(inner);
        slices.noiseBoost$releaseScratch(outer);
        // Released at depth 0 through the other handle, outer is handed back at depth 0.
        assertSame(outer, slices.noiseBoost$acquireScratch(16));
        // Another length at the same depth replaces the pooled buffer.
        pool.noiseBoost$releaseScratch(outer);
        assertNotSame(outer, pool.noiseBoost$acquireScratch(8));
        // This release brings the depth back to 0, so the release below has nothing to pop.
        pool.noiseBoost$releaseScratch(outer);

        assertThrows(IllegalStateException.class, () -> slices.noiseBoost$releaseScratch(outer));
    }

    @Test
    void onlyEightLevelsOfAtMost128ArePooled() {
        DensityScratchProvider pool = (DensityScratchProvider) noiseChunk();
        double[][] first = new double[9][];
        // Nine nested acquisitions take depths 0 through 8, and releasing them in reverse returns
        // each buffer at its own depth.
        for (int depth = 0; depth < 9; depth++) {
            first[depth] = pool.noiseBoost$acquireScratch(128);
        }
        for (int depth = 8; depth >= 0; depth--) {
            pool.noiseBoost$releaseScratch(first[depth]);
        }
        for (int depth = 0; depth < 8; depth++) {
            assertSame(first[depth], pool.noiseBoost$acquireScratch(128));
        }
        // Depth 8 is beyond the pool, so its buffer was not kept.
        assertNotSame(first[8], pool.noiseBoost$acquireScratch(128));
        // clearScratch empties the pool before the length check.
        pool.noiseBoost$clearScratch();

        double[] large = pool.noiseBoost$acquireScratch(129);
        pool.noiseBoost$releaseScratch(large);
        // 129 is one over the limit, so the released buffer is not reused.
        assertNotSame(large, pool.noiseBoost$acquireScratch(129));
    }

    @Test
    void stoppingInterpolationClearsThePool() throws ReflectiveOperationException {
        NoiseChunk noiseChunk = noiseChunk();
        DensityScratchProvider slices = sliceProvider(noiseChunk);
        // held is never released, so the depth is still 1 when interpolation stops.
        double[] held = slices.noiseBoost$acquireScratch(32);

        noiseChunk.initializeForFirstCellX();
        noiseChunk.stopInterpolation();
        // The depth is back at 0 and the pooled buffer is gone.
        assertThrows(IllegalStateException.class, () -> slices.noiseBoost$releaseScratch(held));
        assertNotSame(held, slices.noiseBoost$acquireScratch(32));
    }
}
