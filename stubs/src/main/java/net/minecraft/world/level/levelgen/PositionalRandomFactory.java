// Stand-in for the game's PositionalRandomFactory: a random source seeded by a position.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class PositionalRandomFactory {
    private final long seed;

    public PositionalRandomFactory(long seed) {
        this.seed = seed;
    }

    public RandomSource at(int x, int y, int z) {
        return new RandomSource(this.seed ^ (x * 0x9E3779B97F4A7C15L + y * 0xC2B2AE3D27D4EB4FL + z * 0x165667B19E3779F9L));
    }
}
