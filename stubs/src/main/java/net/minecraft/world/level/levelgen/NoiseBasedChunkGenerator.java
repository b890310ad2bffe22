// Stand-in for the game's NoiseBasedChunkGenerator: biomes from the biome source, then terrain
// from the noise chunk, solid where the aquifer says so, with water up to the sea level and lava
// deep down.
package net.minecraft.world.level.levelgen;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.blending.Blender;

public class NoiseBasedChunkGenerator {
    /**
     * The sea level and water are fixed here; the game reads the sea level and default fluid from
     * the noise settings.
     */
    private static final int SEA_LEVEL = 63;
    private static final int LAVA_LEVEL = -54;

    private final BiomeResolver biomeSource;
    private final Holder<NoiseGeneratorSettings> settings;
    private final Aquifer.FluidPicker globalFluidPicker;

    public NoiseBasedChunkGenerator(BiomeResolver biomeSource, Holder<NoiseGeneratorSettings> settings) {
        this.biomeSource = biomeSource;
        this.settings = settings;
        Aquifer.FluidStatus lava = new Aquifer.FluidStatus(LAVA_LEVEL, Blocks.LAVA.defaultBlockState());
        Aquifer.FluidStatus water = new Aquifer.FluidStatus(SEA_LEVEL, Blocks.WATER.defaultBlockState());
        this.globalFluidPicker = (x, y, z) -> y < LAVA_LEVEL ? lava : water;
    }

    public void createBiomes(RandomState randomState, ChunkAccess chunk) {
        // This runs synchronously here, without the blender's resolver; the game returns a future.
        chunk.fillBiomesFromNoise(this.biomeSource, randomState.sampler());
    }

    private NoiseChunk createNoiseChunk(ChunkAccess chunk, StructureManager structureManager, Blender blender, RandomState randomState) {
        // Structures and blending are ignored here; the game adds structure beards and blending to
        // the density.
        return new NoiseChunk(16 / NoiseChunk.CELL_WIDTH, randomState, chunk.getPos().getMinBlockX(), chunk.getPos().getMinBlockZ(),
                chunk.getMinBuildHeight(), chunk.getHeight(), this.globalFluidPicker);
    }

    /**
     * This runs at once and returns the chunk; the game returns a future, clamps the cell range to
     * its noise settings and locks the sections.
     */
    public ChunkAccess fillFromNoise(Blender blender, RandomState randomState, StructureManager structureManager, ChunkAccess chunk) {
        int minCellY = Math.floorDiv(chunk.getMinBuildHeight(), NoiseChunk.CELL_HEIGHT);
        return this.doFill(blender, structureManager, randomState, chunk, minCellY, chunk.getHeight() / NoiseChunk.CELL_HEIGHT);
    }

    // The normal fill: cell by cell along X, then Z, then down Y, writing each block through its section.
    private ChunkAccess doFill(Blender blender, StructureManager structureManager, RandomState randomState, ChunkAccess chunk,
            int minCellY, int cellCountY) {
        NoiseChunk noiseChunk = chunk.getOrCreateNoiseChunk(target -> this.createNoiseChunk(target, structureManager, blender, randomState));
        BlockState defaultBlock = this.settings.value().defaultBlock();
        Aquifer aquifer = noiseChunk.aquifer();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int width = noiseChunk.cellWidth();
        int height = noiseChunk.cellHeight();
        int startX = chunk.getPos().getMinBlockX();
        int startZ = chunk.getPos().getMinBlockZ();
        noiseChunk.initializeForFirstCellX();
        for (int cellX = 0; cellX < 16 / width; cellX++) {
            noiseChunk.advanceCellX(cellX);
            for (int cellZ = 0; cellZ < 16 / width; cellZ++) {
                for (int cellY = cellCountY - 1; cellY >= 0; cellY--) {
                    noiseChunk.selectCellYZ(cellY, cellZ);
                    for (int inY = height - 1; inY >= 0; inY--) {
                        int y = (minCellY + cellY) * height + inY;
                        noiseChunk.updateForY(y, (double) inY / height);
                        LevelChunkSection section = chunk.getSections()[y - chunk.getMinBuildHeight() >> 4];
                        for (int inX = 0; inX < width; inX++) {
                            int x = startX + cellX * width + inX;
                            noiseChunk.updateForX(x, (double) inX / width);
                            for (int inZ = 0; inZ < width; inZ++) {
                                int z = startZ + cellZ * width + inZ;
                                noiseChunk.updateForZ(z, (double) inZ / width);
                                BlockState state = noiseChunk.getInterpolatedState();
                                if (state == null) {
                                    state = defaultBlock;
                                }
                                if (state.is(Blocks.AIR)) {
                                    continue;
                                }
                                section.setBlockState(x & 15, y & 15, z & 15, state);
                                if (aquifer.shouldScheduleFluidUpdate() && !state.getFluidState().isEmpty()) {
                                    chunk.markPosForPostprocessing(pos.set(x, y, z));
                                }
                            }
                        }
                    }
                }
            }
            noiseChunk.swapSlices();
        }
        noiseChunk.stopInterpolation();
        // The heightmaps are primed once at the end here; the game updates both as it sets each
        // block.
        Heightmap.primeHeightmaps(chunk, EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
        return chunk;
    }
}
