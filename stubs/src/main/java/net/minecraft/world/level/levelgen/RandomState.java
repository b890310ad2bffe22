// Stand-in for the game's RandomState: the seeded noises of a world, all built on PerlinNoise.
package net.minecraft.world.level.levelgen;

import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.synth.PerlinNoise;

public class RandomState {
    private final DensityFunction terrain;
    private final DensityFunction barrierNoise;
    private final Climate.Sampler sampler;
    private final PositionalRandomFactory aquiferRandom;

    /**
     * The game's RandomState is built from noise settings and noise parameters as well as the
     * seed, and reads its noises from them; this stub takes only the seed and builds its terrain,
     * barrier and climate noises from fixed formulas.
     */
    public RandomState(long seed) {
        RandomSource random = new RandomSource(seed);
        PerlinNoise hills = noise(random, -7, 1.0, 0.5, 0.0, 0.25);
        PerlinNoise caves = noise(random, -5, 1.0, 0.5);
        PerlinNoise barrier = noise(random, -3, 1.0);
        // Solid below about Y 64, with hills and seas, and open caves where the cave noise is high.
        this.terrain = at -> Math.min(1.0, (64 - at.blockY()) / 24.0) + 1.5 * hills.getValue(at.blockX(), at.blockY() * 0.5, at.blockZ())
                - 10.0 * Math.max(0.0, Math.abs(caves.getValue(at.blockX(), at.blockY(), at.blockZ())) - 0.2);
        this.barrierNoise = at -> barrier.getValue(at.blockX(), at.blockY() * 0.5, at.blockZ());
        this.sampler = new Climate.Sampler(climate(random), climate(random), climate(random), climate(random),
                climate(random), climate(random));
        this.aquiferRandom = new PositionalRandomFactory(random.nextLong());
    }

    private static PerlinNoise noise(RandomSource random, int firstOctave, double... amplitudes) {
        return new PerlinNoise(new RandomSource(random.nextLong()), Pair.of(firstOctave, DoubleArrayList.wrap(amplitudes)), false);
    }

    private static DensityFunction climate(RandomSource random) {
        PerlinNoise noise = noise(random, -9, 1.0, 1.0, 0.0, 0.5);
        return at -> 2.0 * noise.getValue(at.blockX(), at.blockY() * 0.25, at.blockZ());
    }

    public DensityFunction terrain() {
        return this.terrain;
    }

    public DensityFunction barrierNoise() {
        return this.barrierNoise;
    }

    public Climate.Sampler sampler() {
        return this.sampler;
    }

    public PositionalRandomFactory aquiferRandom() {
        return this.aquiferRandom;
    }
}
