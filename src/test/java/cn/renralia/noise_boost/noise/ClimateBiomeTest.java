/*
 * Checks three climate paths against brute force: the R-tree search, the biome a multi-noise
 * source gives for a position, and the biomes a chunk fill writes into its sections. Search
 * results are compared by squared distance with a scan of every leaf, so ties between leaves still
 * pass. The tree's lastResult is read to see which leaf the search stopped on. The two biome tests
 * share one World built from a fixed seed.
 */
package cn.renralia.noise_boost.noise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.renralia.noise_boost.mixin.access.MultiNoiseBiomeSourceInvoker;
import cn.renralia.noise_boost.mixin.access.PalettedContainerAccessor;

import com.mojang.datafixers.util.Pair;

import host.World;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.SingleValuePalette;

import org.junit.jupiter.api.Test;

/**
 * Jobs 5, 6 and 7: the climate search, the biome at a position and a chunk's biome fill.
 */
class ClimateBiomeTest {
    private static final World WORLD = new World(12345L);

    /**
     * Reads the private index field by reflection so the tests can inspect its root and
     * lastResult.
     */
    private static <T> Climate.RTree<T> index(Climate.ParameterList<T> parameters) throws ReflectiveOperationException {
        Field field = Climate.ParameterList.class.getDeclaredField("index");
        field.setAccessible(true);
        return (Climate.RTree<T>) field.get(parameters);
    }

    private static <T> void collectLeaves(Climate.RTree.Node<T> node, List<Climate.RTree.Leaf<T>> leaves) {
        if (node instanceof Climate.RTree.Leaf<T> leaf) {
            leaves.add(leaf);
        } else {
            // A node that is not a leaf is taken to be a SubTree, and the recursion goes as deep
            // as the tree.
            for (Climate.RTree.Node<T> child : ((Climate.RTree.SubTree<T>) node).children) {
                collectLeaves(child, leaves);
            }
        }
    }

    private static long distance(Climate.RTree.Node<?> node, Climate.TargetPoint target) {
        // The seventh axis is the offset. A target has none, so 0 is measured against each leaf's
        // offset: a leaf with offset 1000 adds 1000 × 1000 = 1,000,000.
        long[] coordinates = {target.temperature(), target.humidity(), target.continentalness(), target.erosion(), target.depth(), target.weirdness(), 0L};
        long sum = 0L;
        for (int axis = 0; axis < 7; axis++) {
            long axisDistance = node.parameterSpace[axis].distance(coordinates[axis]);
            sum += axisDistance * axisDistance;
        }
        return sum;
    }

    // The nearest distance found by a scan of every leaf.
    private static long nearest(Climate.RTree<?> tree, Climate.TargetPoint target) {
        List<Climate.RTree.Leaf<Object>> leaves = new ArrayList<>();
        // Casting the root to Object lets one helper scan a tree of any value type.
        collectLeaves((Climate.RTree.Node<Object>) tree.root, leaves);
        return leaves.stream().mapToLong(leaf -> distance(leaf, target)).min().orElseThrow();
    }

    /**
     * A random range starting in [-1, 1) and up to 0.3 wide, so ranges can pass 1 and overlap each
     * other.
     */
    private static Climate.Parameter span(Random random) {
        float min = random.nextFloat() * 2.0F - 1.0F;
        return Climate.Parameter.span(min, min + random.nextFloat() * 0.3F);
    }

    /**
     * Targets range over [-1.2, 1.2), a little beyond the spans, so some lie outside every leaf
     * and the search must still find the nearest one.
     */
    private static Climate.TargetPoint target(Random random) {
        long[] axes = new long[6];
        for (int axis = 0; axis < 6; axis++) {
            axes[axis] = Climate.quantizeCoord(random.nextFloat() * 2.4F - 1.2F);
        }
        return new Climate.TargetPoint(axes[0], axes[1], axes[2], axes[3], axes[4], axes[5]);
    }

    private static Climate.ParameterList<Integer> randomList(Random random, int size) {
        List<Pair<Climate.ParameterPoint, Integer>> values = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // The offset is 0, 1000 or 2000, so leaves also differ on the seventh axis. The value
            // is the entry's index.
            values.add(Pair.of(new Climate.ParameterPoint(span(random), span(random), span(random), span(random), span(random), span(random),
                    random.nextInt(3) * 1000L), i));
        }
        return new Climate.ParameterList<>(values);
    }

    @Test
    void searchFindsTheNearestLeafSeededOrNot() throws ReflectiveOperationException {
        Random random = new Random(11L);
        Climate.ParameterList<Integer> parameters = randomList(random, 80);
        Climate.RTree<Integer> tree = index(parameters);
        // Eighty entries put a SubTree as the root's first child, so the search has to descend
        // more than one level.
        assertInstanceOf(Climate.RTree.SubTree.class, ((Climate.RTree.SubTree<Integer>) tree.root).children[0]);
        for (int i = 0; i < 2000; i++) {
            Climate.TargetPoint target = target(random);
            if (i % 2 == 0) {
                // Clearing lastResult on even steps runs half the searches with no seed and half
                // seeded by the previous target's leaf.
                tree.lastResult.remove();
            }
            Integer value = parameters.findValue(target);
            assertSame(tree.lastResult.get().value, value);
            assertEquals(nearest(tree, target), distance(tree.lastResult.get(), target));
        }

        // With one entry the returned value is 0, and lastResult must still be set afterwards.
        Climate.ParameterList<Integer> single = randomList(random, 1);
        assertEquals(0, single.findValue(target(random)));
        assertNotNull(index(single).lastResult.get());
    }

    @Test
    void noiseBiomeIsTheNearestToTheSampledClimateEvenReentrant() throws ReflectiveOperationException {
        Climate.ParameterList<Holder<Biome>> parameters = ((MultiNoiseBiomeSourceInvoker) WORLD.biomeSource).noiseBoost$invokeParameters();
        Climate.RTree<Holder<Biome>> tree = index(parameters);
        Climate.Sampler sampler = WORLD.randomState.sampler();
        // A climate that itself looks up a biome, as a density function may.
        Climate.Sampler nesting = new Climate.Sampler(at -> {
            // Each quart coordinate comes back from the sampled block position by >> 2. The inner
            // lookup moves one quart along z, so it lands on a different position than the outer
            // one.
            int x = at.blockX() >> 2;
            int y = at.blockY() >> 2;
            int z = (at.blockZ() >> 2) + 1;
            Holder<Biome> inner = WORLD.biomeSource.getNoiseBiome(x, y, z, sampler);
            // The inner search runs while the outer lookup is still sampling its climate, so
            // whatever the lookup reuses between calls must survive a nested call. The outer
            // result is checked again after it returns.
            assertSame(tree.lastResult.get().value, inner);
            assertEquals(nearest(tree, sampler.sample(x, y, z)), distance(tree.lastResult.get(), sampler.sample(x, y, z)));
            // Returning the plain sampler's temperature keeps the nesting climate equal to the
            // plain one, so both samplers must give the same biome.
            return sampler.temperature().compute(at);
        }, sampler.humidity(), sampler.continentalness(), sampler.erosion(), sampler.depth(), sampler.weirdness());
        Random random = new Random(5L);
        for (int i = 0; i < 300; i++) {
            int x = random.nextInt(4000) - 2000;
            // Quart y from -16 to 79, blocks -64 to 316, with x and z within ±2000 quarts.
            int y = random.nextInt(96) - 16;
            int z = random.nextInt(4000) - 2000;
            // The nesting climate samples the same values as the plain one.
            Holder<Biome> biome = WORLD.biomeSource.getNoiseBiome(x, y, z, i % 2 == 0 ? sampler : nesting);
            assertSame(tree.lastResult.get().value, biome);
            assertEquals(nearest(tree, sampler.sample(x, y, z)), distance(tree.lastResult.get(), sampler.sample(x, y, z)));
        }
    }

    private static void assertBiomes(ChunkAccess chunk, BiomeResolver resolver, Climate.Sampler sampler) {
        for (int i = 0; i < chunk.getSections().length; i++) {
            for (int quart = 0; quart < 64; quart++) {
                // The quart index packs x in bits 0-1, z in bits 2-3 and y above them: quart 37 is
                // x 1, z 1, y 2.
                int x = quart & 3;
                int y = quart >> 4;
                int z = quart >> 2 & 3;
                // Section i holds quart heights from -16 + 4i, so section 0 starts at quart -16,
                // which is block -64.
                assertSame(resolver.getNoiseBiome(chunk.getPos().x * 4 + x, -16 + i * 4 + y, chunk.getPos().z * 4 + z, sampler),
                        chunk.getSections()[i].getBiomes().get(x, y, z));
            }
        }
    }

    @Test
    void chunkBiomesMatchTheBiomeAtEachQuartPosition() {
        Climate.Sampler sampler = WORLD.randomState.sampler();
        ChunkAccess multiNoise = WORLD.newChunk(-100, 300);
        // The generator's biome step fills the first chunk. The second chunk calls
        // fillBiomesFromNoise directly with a lambda, so the branch for other resolvers runs.
        WORLD.generator.createBiomes(WORLD.randomState, multiNoise);
        assertBiomes(multiNoise, WORLD.biomeSource, sampler);

        // Another kind of resolver: a pattern of two biomes in the lower half, one above.
        Holder<Biome> low = Holder.direct(new Biome("low"));
        Holder<Biome> high = Holder.direct(new Biome("high"));
        // At quart y 16 and above every entry is high. Below that, ((x + 2y + 3z) & 3) == 0 picks
        // low, so (1, 0, 1) gives 4 & 3 = 0, low. Other positions get the registry's biome with id
        // 0.
        BiomeResolver checkerboard = (x, y, z, climate) -> y >= 16 ? high : (x + 2 * y + 3 * z & 3) == 0 ? low : WORLD.biomes.byId(0);
        ChunkAccess other = WORLD.newChunk(3, 4);
        other.fillBiomesFromNoise(checkerboard, sampler);
        assertBiomes(other, checkerboard, sampler);
        // Section 23 covers quart heights 76 to 79, all high, so its biome container is expected
        // to use a single-value palette.
        LevelChunkSection top = other.getSections()[23];
        assertTrue(((PalettedContainerAccessor<Holder<Biome>>) top.getBiomes()).noiseBoost$getData().palette() instanceof SingleValuePalette);
    }
}
