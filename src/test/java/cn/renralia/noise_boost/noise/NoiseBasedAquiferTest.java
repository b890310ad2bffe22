/*
 * Checks a NoiseBasedAquifer at chunk 2, -1, which covers blocks x 32 to 47 and z -16 to -1. Its
 * fluid picker gives lava at level -54 below y -54, and water at 63 elsewhere. A long random walk
 * compares each substance and fluid-update flag with a second aquifer whose transient cache is
 * cleared before every lookup. Two shorter tests cover results that need no fluid update, and the
 * cache being dropped when interpolation stops.
 */
package cn.renralia.noise_boost.noise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.RandomState;

import org.junit.jupiter.api.Test;

/**
 * Job 3: the aquifer's substance, with distances and the top three carried from one position to
 * the next.
 */
class NoiseBasedAquiferTest {
    private static final RandomState RANDOM_STATE = new RandomState(12345L);
    private static final Aquifer.FluidStatus LAVA = new Aquifer.FluidStatus(-54, Blocks.LAVA.defaultBlockState());
    private static final Aquifer.FluidStatus WATER = new Aquifer.FluidStatus(63, Blocks.WATER.defaultBlockState());

    private static Aquifer.NoiseBasedAquifer aquifer() {
        return new Aquifer.NoiseBasedAquifer(new ChunkPos(2, -1), -64, 384, RANDOM_STATE, (x, y, z) -> y < -54 ? LAVA : WATER);
    }

    // Mostly runs of +Z steps as in a fill, then single steps along one axis, repeats and jumps, inside the chunk.
    private static int[] walk(Random random, int length) {
        // Positions are stored flat as x, y, z triples.
        int[] positions = new int[length * 3];
        int x = 32;
        int y = 0;
        int z = -16;
        for (int i = 0; i < length; i++) {
            // move 0 to 9 steps +z; 10, 11 and 12 step x, y or z by -3 to 3; 13 and 14 jump to a
            // random x and y; 15 repeats the position.
            int move = random.nextInt(16);
            int step = random.nextInt(7) - 3;
            if (move < 10) {
                z++;
            } else if (move == 10) {
                // x wraps within 32 to 47: from 47, a step of 2 goes to 33.
                x = Math.floorMod(x + step - 32, 16) + 32;
            } else if (move == 11) {
                // y is clamped to -64 through 60.
                y = Math.max(-64, Math.min(60, y + step));
            } else if (move == 12) {
                z = Math.floorMod(z + step + 16, 16) - 16;
            } else if (move < 15) {
                x = 32 + random.nextInt(16);
                y = -64 + random.nextInt(125);
            }
            // After any move, z wraps into -16 to -1: -1 stepped to 0 becomes -16.
            z = Math.floorMod(z + 16, 16) - 16;
            positions[i * 3] = x;
            positions[i * 3 + 1] = y;
            positions[i * 3 + 2] = z;
        }
        return positions;
    }

    @Test
    void reusedDistancesGiveTheSameSubstanceAsAFreshLookup() {
        Random random = new Random(7L);
        int[] positions = walk(random, 20000);
        Aquifer.NoiseBasedAquifer walking = aquifer();
        Aquifer.NoiseBasedAquifer fresh = aquifer();
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < positions.length / 3; i++) {
            DensityFunction.FunctionContext at = new DensityFunction.SinglePointContext(positions[i * 3], positions[i * 3 + 1], positions[i * 3 + 2]);
            // Substances lie in (-0.28, 0.02]. Most are negative so the fluid branches run, and a
            // few are positive for solid.
            double substance = random.nextDouble() * -0.3 + 0.02;
            BlockState walked = walking.computeSubstance(at, substance);
            ((AquiferTransientCache) fresh).noiseBoost$clearTransientCache();
            assertSame(fresh.computeSubstance(at, substance), walked, "at step " + i);
            assertEquals(fresh.shouldScheduleFluidUpdate(), walking.shouldScheduleFluidUpdate(), "at step " + i);
            // A null result is labelled solid or barrier by the sign of the substance, so all five
            // outcomes can be required below.
            seen.add(walked == null ? (substance > 0.0 ? "solid" : "barrier") : walked.toString());
        }
        assertEquals(Set.of("solid", "barrier", "water", "lava", "air"), seen);
    }

    @Test
    void solidAndGlobalLavaNeedNoFluidUpdate() {
        Aquifer.NoiseBasedAquifer aquifer = aquifer();
        // Substance 0.5 gives null, and no fluid update is scheduled.
        assertNull(aquifer.computeSubstance(new DensityFunction.SinglePointContext(33, 10, -5), 0.5));
        assertFalse(aquifer.shouldScheduleFluidUpdate());
        // At y -60, below the lava level -54, a negative substance gives lava with no fluid
        // update.
        assertSame(Blocks.LAVA.defaultBlockState(), aquifer.computeSubstance(new DensityFunction.SinglePointContext(33, -60, -5), -0.5));
        assertFalse(aquifer.shouldScheduleFluidUpdate());
    }

    @Test
    void stoppingInterpolationDropsTheTransientCache() throws ReflectiveOperationException {
        NoiseChunk noiseChunk = new NoiseChunk(4, RANDOM_STATE, 32, -16, -64, 384, (x, y, z) -> WATER);
        Aquifer aquifer = noiseChunk.aquifer();
        // The cache field is added to the aquifer's class and read by reflection.
        var candidates = aquifer.getClass().getDeclaredField("noiseBoost$candidateCacheIndices");
        candidates.setAccessible(true);
        aquifer.computeSubstance(new DensityFunction.SinglePointContext(40, 0, -10), -0.5);
        // One lookup fills the cache, so the later null shows that stopping cleared it.
        assertNotNull(candidates.get(aquifer));

        noiseChunk.initializeForFirstCellX();
        noiseChunk.stopInterpolation();
        assertNull(candidates.get(aquifer));
    }
}
