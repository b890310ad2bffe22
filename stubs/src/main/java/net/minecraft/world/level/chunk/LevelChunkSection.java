// Stand-in for the game's LevelChunkSection: 16 x 16 x 16 block states, 4 x 4 x 4 biomes and the
// counts of non-air and fluid blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.core.IdMap;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final PalettedContainer<BlockState> states;
    private final PalettedContainer<Holder<Biome>> biomes;
    private int nonEmptyBlockCount;
    private int fluidCount;

    public LevelChunkSection(IdMap<Holder<Biome>> biomeRegistry) {
        this.states = new PalettedContainer<>(Blocks.STATE_REGISTRY, PalettedContainer.Strategy.SECTION_STATES);
        this.biomes = new PalettedContainer<>(biomeRegistry, PalettedContainer.Strategy.SECTION_BIOMES);
    }

    public BlockState getBlockState(int x, int y, int z) {
        return this.states.get(x, y, z);
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        BlockState previous = this.states.getAndSet(x, y, z, state);
        this.count(previous, -1);
        this.count(state, 1);
        return previous;
    }

    private void count(BlockState state, int delta) {
        // Only plain air counts as empty here; the game also treats cave air and void air as
        // empty.
        if (!state.is(Blocks.AIR)) {
            this.nonEmptyBlockCount += delta;
        }
        // Every fluid is counted here; the game's section counts only randomly ticking fluids and
        // also keeps a count of ticking blocks.
        if (!state.getFluidState().isEmpty()) {
            this.fluidCount += delta;
        }
    }

    public void recalcBlockCounts() {
        this.nonEmptyBlockCount = 0;
        this.fluidCount = 0;
        for (int i = 0; i < 4096; i++) {
            this.count(this.states.get(i & 15, i >> 8, i >> 4 & 15), 1);
        }
    }

    public int getNonEmptyBlockCount() {
        return this.nonEmptyBlockCount;
    }

    public int getFluidCount() {
        return this.fluidCount;
    }

    public PalettedContainer<BlockState> getStates() {
        return this.states;
    }

    public PalettedContainer<Holder<Biome>> getBiomes() {
        return this.biomes;
    }

    public void fillBiomesFromNoise(BiomeResolver resolver, Climate.Sampler sampler, int quartX, int quartY, int quartZ) {
        for (int i = 0; i < 64; i++) {
            int x = i & 3;
            int y = i >> 4;
            int z = i >> 2 & 3;
            this.biomes.getAndSet(x, y, z, resolver.getNoiseBiome(quartX + x, quartY + y, quartZ + z, sampler));
        }
    }
}
