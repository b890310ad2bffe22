// Stand-in for the game's ChunkAccess: a chunk in generation, 24 sections from Y -64, with its
// postprocessing marks, heightmaps and noise chunk.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.IdMap;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseChunk;

public class ChunkAccess implements LevelHeightAccessor {
    private final ChunkPos pos;
    private final boolean upgrading;
    private final LevelChunkSection[] sections = new LevelChunkSection[24];
    private final Set<Long> postProcessing = new HashSet<>();
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    private NoiseChunk noiseChunk;

    public ChunkAccess(ChunkPos pos, IdMap<Holder<Biome>> biomeRegistry, boolean upgrading) {
        this.pos = pos;
        this.upgrading = upgrading;
        for (int i = 0; i < this.sections.length; i++) {
            this.sections[i] = new LevelChunkSection(biomeRegistry);
        }
    }

    public ChunkPos getPos() {
        return this.pos;
    }

    public boolean isUpgrading() {
        return this.upgrading;
    }

    public LevelChunkSection[] getSections() {
        return this.sections;
    }

    @Override
    public int getMinBuildHeight() {
        // The bottom and height are fixed here; the game's chunks take both from their level.
        return -64;
    }

    @Override
    public int getHeight() {
        return 384;
    }

    public LevelHeightAccessor getHeightAccessorForGeneration() {
        return this;
    }

    public BlockState getBlockState(int x, int y, int z) {
        // There is no range check, so a y outside -64 to 319 throws here, while the game's proto
        // chunk returns void air.
        return this.sections[y - this.getMinBuildHeight() >> 4].getBlockState(x & 15, y & 15, z & 15);
    }

    public NoiseChunk getOrCreateNoiseChunk(Function<ChunkAccess, NoiseChunk> factory) {
        if (this.noiseChunk == null) {
            this.noiseChunk = factory.apply(this);
        }
        return this.noiseChunk;
    }

    public void markPosForPostprocessing(BlockPos pos) {
        // Positions are kept as packed longs here; the game keeps a list of packed in-section
        // offsets for each section.
        this.postProcessing.add(pos.asLong());
    }

    public Set<Long> getPostProcessing() {
        return this.postProcessing;
    }

    public Heightmap getOrCreateHeightmapUnprimed(Heightmap.Types type) {
        return this.heightmaps.computeIfAbsent(type, t -> new Heightmap());
    }

    public void fillBiomesFromNoise(BiomeResolver resolver, Climate.Sampler sampler) {
        int quartY = this.getMinBuildHeight() >> 2;
        for (int i = 0; i < this.sections.length; i++) {
            this.sections[i].fillBiomesFromNoise(resolver, sampler, this.pos.x << 2, quartY + i * 4, this.pos.z << 2);
        }
    }
}
