/*
 * Fills a chunk's block sections from a NoiseChunk by walking its interpolation cells and writing
 * each non-air state into a lazily created FastChunkSection wrapper, then recounts those wrappers
 * and primes the worldgen heightmaps. It also fills biome sections one at a time using shared
 * scratch arrays, and checks whether every section holds only air. In populateNoise the
 * interpolator snapshot is prepared before initializeForFirstCellX. Its finally block stops
 * interpolation and clears the snapshot, scratch and aquifer caches even when generation throws.
 */
package cn.renralia.noise_boost.noise;

import cn.renralia.noise_boost.mixin.access.NoiseChunkInvoker;
import cn.renralia.noise_boost.mixin.access.PalettedContainerAccessor;

import it.unimi.dsi.fastutil.objects.ObjectArraySet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.chunk.SingleValuePalette;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseChunk;

/**
 * 快速世界生成
 */
public final class FastWorldgen {

    /**
     * Compared by reference with !=, so only this exact default air instance counts as air; other
     * air states are written like solid blocks.
     */
    public static final BlockState AIR = Blocks.AIR.defaultBlockState();

    private FastWorldgen() {
        //Utility class
        throw new IllegalStateException("Utility class");
    }

    /**
     * 判断块是否为空
     * @param chunk 区块
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public static boolean isEmpty(ChunkAccess chunk) {
        // An empty sections array yields true. A section counts as empty only if its container is
        // exactly PalettedContainer and its palette is single-valued with AIR. A subclass or a
        // multi-value palette returns false even if every block is air.
        for (LevelChunkSection section : chunk.getSections()) {
            final PalettedContainer<BlockState> states = section.getStates();
            final var statesAccess = (PalettedContainerAccessor<BlockState>) states;
            if (states.getClass() != PalettedContainer.class || !(statesAccess.noiseBoost$getData().palette() instanceof SingleValuePalette<?> palette) || palette.valueFor(0) != AIR) {
                return false;
            }
        }

        return true;
    }

    /**
     * 填充噪声
     *
     * @param noiseChunk 噪声块
     * @param defaultBlockState 默认方块状态
     * @param chunk 区块
     * @param minimumCellY 最小单元格Y
     * @param verticalCellCount 纵向单元格数
     * @param fastSections 快速段
     * @param minimumY 最低 Y 坐标
     */
    public static void populateNoise(NoiseChunk noiseChunk, BlockState defaultBlockState, ChunkAccess chunk, final int minimumCellY, final int verticalCellCount, FastChunkSection[] fastSections, int minimumY) {
        final ChunkPos chunkPos = chunk.getPos();
        final int chunkStartX = chunkPos.getMinBlockX();
        final int chunkStartZ = chunkPos.getMinBlockZ();
        final Aquifer aquifer = noiseChunk.aquifer();
        final var dispatch = (NoiseInterpolatorDispatch) noiseChunk;
        final var noiseChunkInvoker = (NoiseChunkInvoker) noiseChunk;
        // This guards the finally block, so stopInterpolation runs only after
        // initializeForFirstCellX has returned normally.
        boolean interpolationStarted = false;
        try {
            // 准备插值器快照
            dispatch.noiseBoost$prepareInterpolatorSnapshot();

            noiseChunk.initializeForFirstCellX();
            interpolationStarted = true;

            final BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
            final int horizontalCellBlockCount = noiseChunkInvoker.noiseBoost$invokeCellWidth();
            final int verticalCellBlockCount = noiseChunkInvoker.noiseBoost$invokeCellHeight();
            // With a cell width of 4, this gives 4 cells across the chunk's 16 blocks.
            final int horizontalCellCount = 16 / horizontalCellBlockCount;

            final LevelChunkSection[] sections = chunk.getSections();

            for (int cellX = 0; cellX < horizontalCellCount; cellX++) {
                noiseChunk.advanceCellX(cellX);

                for (int cellZ = 0; cellZ < horizontalCellCount; cellZ++) {
                    // Cells and the blocks inside them are visited top-down in Y. The X and Z
                    // progress values run from 0 up to, but not including, 1.
                    for (int cellY = verticalCellCount - 1; cellY >= 0; cellY--) {
                        noiseChunk.selectCellYZ(cellY, cellZ);

                        for (int verticalCellBlock = verticalCellBlockCount - 1; verticalCellBlock >= 0; verticalCellBlock--) {
                            // Example with cell height 8 and minimumCellY -8: cellY 0 and
                            // verticalCellBlock 7 give blockY -57. Then -57 & 15 is 7, and with
                            // minimumY -64, (-57+64)>>4 gives section 0.
                            final int blockY = (minimumCellY + cellY) * verticalCellBlockCount + verticalCellBlock;
                            final int blockYInSection = blockY & 15;    // 段内 Y 坐标
                            // Example: block 3 of a cell 8 blocks high gives 0.375, the fraction
                            // passed to the Y update below.
                            final double verticalCellProgress = (double) verticalCellBlock / verticalCellBlockCount;
                            dispatch.noiseBoost$updateForY(blockY, verticalCellProgress);
                            final int sectionIndex = (blockY - minimumY) >> 4;  // 所在段索引

                            for (int cellBlockX = 0; cellBlockX < horizontalCellBlockCount; cellBlockX++) {
                                final int blockX = chunkStartX + cellX * horizontalCellBlockCount + cellBlockX;
                                final int blockXInSection = blockX & 15;    // 段内 X 坐标
                                final double cellXProgress = (double) cellBlockX / horizontalCellBlockCount;
                                dispatch.noiseBoost$updateForX(blockX, cellXProgress);

                                for (int cellBlockZ = 0; cellBlockZ < horizontalCellBlockCount; cellBlockZ++) {
                                    final int blockZ = chunkStartZ + cellZ * horizontalCellBlockCount + cellBlockZ;
                                    final int blockZInSection = blockZ & 15;    // 段内 Z 坐标
                                    final double cellZProgress = (double) cellBlockZ / horizontalCellBlockCount;
                                    dispatch.noiseBoost$updateForZ(blockZ, cellZProgress);

                                    // A null result stands for the caller's defaultBlockState. AIR
                                    // is skipped entirely, so a section that receives only air
                                    // never gets a wrapper and keeps its existing contents.
                                    final BlockState state = noiseChunkInvoker.noiseBoost$invokeGetInterpolatedState();

                                    if (state != AIR) {
                                        // Wrappers are created once per section, on its first
                                        // non-air write, and cached in the caller's array for the
                                        // recount pass below.
                                        FastChunkSection fastSection = fastSections[sectionIndex];
                                        if (fastSection == null)
                                            fastSection = fastSections[sectionIndex] = new FastChunkSection(sections[sectionIndex]);

                                        if (state == null) {
                                            fastSection.setDefaultBlockState(blockXInSection, blockYInSection, blockZInSection, defaultBlockState);
                                        } else {
                                            fastSection.setBlockState(blockXInSection, blockYInSection, blockZInSection, state);

                                            // Only non-empty fluid states are marked for
                                            // postprocessing, and only while the aquifer asks for
                                            // fluid updates. The mutable position is reused to
                                            // avoid allocating per block.
                                            if (aquifer.shouldScheduleFluidUpdate() && !state.getFluidState().isEmpty()) {
                                                // 标记需要流体更新的位置
                                                mutable.set(blockX, blockY, blockZ);
                                                chunk.markPosForPostprocessing(mutable);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
                // swapSlices 在 noiseChunk.advanceCellX 后调用
                noiseChunk.swapSlices();
            }
        } finally {
            // 只有在 initialize 至少执行过一次的情况下才停止插值器
            try {
                // This is nested in its own try so the snapshot, scratch and cache cleanup below
                // still runs if stopInterpolation throws.
                if (interpolationStarted) {
                    noiseChunk.stopInterpolation();
                }
            } finally {
                // 清除插值器快照
                dispatch.noiseBoost$clearInterpolatorSnapshot();
                // 清除 Scratch 资源
                ((DensityScratchProvider) noiseChunk).noiseBoost$clearScratch();

                // 清除含水层的临时缓存
                if (aquifer instanceof AquiferTransientCache transientCache) {
                    // Only aquifers that implement this interface hold a cache to clear; any other
                    // aquifer is left alone.
                    transientCache.noiseBoost$clearTransientCache();
                }
            }
        }

        // Counts are recalculated once, after all writes; null slots belong to sections that were
        // never touched.
        for (FastChunkSection section : fastSections) {
            if (section != null) {
                section.recalculateCounts();
            }
        }

        // This runs after the recount so both worldgen heightmaps see the finished blocks.
        Heightmap.primeHeightmaps(chunk, ObjectArraySet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
    }

    public static void populateBiomes(ChunkAccess chunk, BiomeResolver resolver, Climate.Sampler sampler) {
        ChunkPos chunkPos = chunk.getPos();
        LevelHeightAccessor world = chunk.getHeightAccessorForGeneration();
        // Biome coordinates are in 4-block units, so chunk x 3 becomes 12. With a minimum build
        // height of -64, y starts at -16.
        final int x = chunkPos.x * 4;
        int y = world.getMinBuildHeight() >> 2;
        final int z = chunkPos.z * 4;
        // With a height of 384 this gives 24 sections. Each step raises y by 4, because 16 blocks
        // equal 4 biome units.
        final int maxIndex = world.getHeight() >> 4;
        final LevelChunkSection[] sections = chunk.getSections();

        // Reusable scratch space to avoid per-section allocations
        final Holder<Biome>[] biomes = new Holder[64];
        // 64 entries cover the 4×4×4 biome cells of one section. The arrays are overwritten for
        // every section.
        final byte[] storage = new byte[64];

        for (int i = 0; i < maxIndex; i++) {
            FastBiomeGen.populateBiomes(sections[i], resolver, sampler, x, y, z, biomes, storage);
            y += 4;
        }
    }

    /**
     * This does the same walk as the resolver overload, but resolves biomes from a parameter list.
     * It reuses one climate context and one search state across all sections.
     */
    public static void populateBiomes(ChunkAccess chunk, Climate.ParameterList<Holder<Biome>> parameters, Climate.Sampler sampler) {
        ChunkPos chunkPos = chunk.getPos();
        LevelHeightAccessor world = chunk.getHeightAccessorForGeneration();
        final int x = chunkPos.x * 4;
        int y = world.getMinBuildHeight() >> 2;
        final int z = chunkPos.z * 4;
        final int maxIndex = world.getHeight() >> 4;
        final LevelChunkSection[] sections = chunk.getSections();

        // Reusable scratch space to avoid per-section allocations
        final Holder<Biome>[] biomes = new Holder[64];
        final byte[] storage = new byte[64];
        
        // Reusable objects to avoid allocations
        final MutableClimateContext context = new MutableClimateContext();
        final ClimateRTreeSearch.SearchState searchState = new ClimateRTreeSearch.SearchState();

        for (int i = 0; i < maxIndex; i++) {
            FastBiomeGen.populateBiomes(sections[i], parameters, sampler, x, y, z, context, searchState, biomes, storage);
            y += 4;
        }
    }
}
