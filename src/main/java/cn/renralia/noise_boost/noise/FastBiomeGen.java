/*
 * Fills a chunk section's 4×4×4 biome grid and writes it straight into the section's biome
 * container. Each cell's biome comes either from a BiomeResolver or from evaluating the sampler's
 * six climate density functions, quantizing them and searching the parameter list through
 * ClimateParameterListAccess. Both populateBiomes variants collect distinct biomes by reference
 * into the caller's biomes array and record each cell's local index in storage. storeBiomes then
 * builds a palette sized for that count and replaces the container's data. getNoiseBiome uses
 * per-thread lookup state, while the second populateBiomes takes its context and search state from
 * the caller.
 */
package cn.renralia.noise_boost.noise;

import cn.renralia.noise_boost.mixin.access.PalettedContainerAccessor;

import net.minecraft.core.Holder;
import net.minecraft.core.IdMap;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.Palette;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.levelgen.DensityFunction;

public final class FastBiomeGen {
    /**
     * Each thread reuses one climate context and search state across getNoiseBiome calls.
     */
    private static final ThreadLocal<LookupState> LOOKUP_STATE = ThreadLocal.withInitial(LookupState::new);

    private FastBiomeGen() {
        throw new IllegalStateException("Utility class");
    }

    public static Holder<Biome> getNoiseBiome(
            Climate.ParameterList<Holder<Biome>> parameters,
            Climate.Sampler sampler,
            int quartX,
            int quartY,
            int quartZ
    ) {
        LookupState requestedState = LOOKUP_STATE.get();
        // A nested call on the same thread gets a new state, so the outer call's position and
        // search are not overwritten.
        LookupState state = requestedState.inUse ? new LookupState() : requestedState;
        state.inUse = true;

        try {
            state.context.setQuartPosition(quartX, quartY, quartZ);
            ClimateParameterListAccess<Holder<Biome>> parameterList = (ClimateParameterListAccess<Holder<Biome>>) parameters;
            return parameterList.noiseBoost$findValue(
                    Climate.quantizeCoord((float) sampler.temperature().compute(state.context)),
                    Climate.quantizeCoord((float) sampler.humidity().compute(state.context)),
                    Climate.quantizeCoord((float) sampler.continentalness().compute(state.context)),
                    Climate.quantizeCoord((float) sampler.erosion().compute(state.context)),
                    Climate.quantizeCoord((float) sampler.depth().compute(state.context)),
                    Climate.quantizeCoord((float) sampler.weirdness().compute(state.context)),
                    state.searchState
            );
        } finally {
            state.inUse = false;
        }
    }

    public static void populateBiomes(
            LevelChunkSection section,
            BiomeResolver biomeResolver,
            Climate.Sampler sampler,
            int x,
            int y,
            int z,
            Holder<Biome>[] biomes,
            byte[] storage
    ) {
        int size = 0;

        for (int localX = 0; localX < 4; localX++) {
            for (int localY = 0; localY < 4; localY++) {
                for (int localZ = 0; localZ < 4; localZ++) {
                    Holder<Biome> biome = biomeResolver.getNoiseBiome(x + localX, y + localY, z + localZ, sampler);
                    int biomeIndex = -1;

                    // A linear scan by reference identity; biomes must have room for every
                    // distinct biome, up to 64, and storage must hold at least 64 bytes.
                    for (int i = 0; i < size; i++) {
                        if (biomes[i] == biome) {
                            biomeIndex = i;
                            break;
                        }
                    }

                    if (biomeIndex == -1) {
                        biomeIndex = size++;
                        biomes[biomeIndex] = biome;
                    }

                    // The index packs y into bits 4–5, z into bits 2–3 and x into bits 0–1; for
                    // example localX 1, localY 2, localZ 3 gives (2<<2|3)<<2|1 = 45.
                    storage[(localY << 2 | localZ) << 2 | localX] = (byte) biomeIndex;
                }
            }
        }

        storeBiomes(section, biomes, storage, size);
    }

    public static void populateBiomes(
            LevelChunkSection section,
            Climate.ParameterList<Holder<Biome>> parameters,
            Climate.Sampler sampler,
            int x,
            int y,
            int z,
            MutableClimateContext context,
            ClimateRTreeSearch.SearchState searchState,
            Holder<Biome>[] biomes,
            byte[] storage
    ) {
        ClimateParameterListAccess<Holder<Biome>> parameterList = (ClimateParameterListAccess<Holder<Biome>>) parameters;
        // The six density functions are fetched once and reused for all 64 cells.
        DensityFunction temperature = sampler.temperature();
        DensityFunction humidity = sampler.humidity();
        DensityFunction continentalness = sampler.continentalness();
        DensityFunction erosion = sampler.erosion();
        DensityFunction depth = sampler.depth();
        DensityFunction weirdness = sampler.weirdness();
        int size = 0;

        for (int localX = 0; localX < 4; localX++) {
            for (int localY = 0; localY < 4; localY++) {
                for (int localZ = 0; localZ < 4; localZ++) {
                    // One context serves every cell; its quart position is overwritten before each
                    // set of computes.
                    context.setQuartPosition(x + localX, y + localY, z + localZ);
                    Holder<Biome> biome = parameterList.noiseBoost$findValue(
                            Climate.quantizeCoord((float) temperature.compute(context)),
                            Climate.quantizeCoord((float) humidity.compute(context)),
                            Climate.quantizeCoord((float) continentalness.compute(context)),
                            Climate.quantizeCoord((float) erosion.compute(context)),
                            Climate.quantizeCoord((float) depth.compute(context)),
                            Climate.quantizeCoord((float) weirdness.compute(context)),
                            searchState
                    );
                    int biomeIndex = -1;

                    for (int i = 0; i < size; i++) {
                        if (biomes[i] == biome) {
                            biomeIndex = i;
                            break;
                        }
                    }

                    if (biomeIndex == -1) {
                        biomeIndex = size++;
                        biomes[biomeIndex] = biome;
                    }

                    storage[(localY << 2 | localZ) << 2 | localX] = (byte) biomeIndex;
                }
            }
        }

        storeBiomes(section, biomes, storage, size);
    }

    // Builds a palette sized for the distinct biomes found and writes all 64 entries into it.
    private static void storeBiomes(LevelChunkSection section, Holder<Biome>[] biomes, byte[] storage, int size) {
        PalettedContainer<Holder<Biome>> container = (PalettedContainer<Holder<Biome>>) section.getBiomes();
        PalettedContainerAccessor<Holder<Biome>> containerAccess = (PalettedContainerAccessor<Holder<Biome>>) container;
        IdMap<Holder<Biome>> registry = containerAccess.noiseBoost$getRegistry();
        PalettedContainer.Configuration<Holder<Biome>> configuration = PalettedContainer.Strategy.SECTION_BIOMES.getConfiguration(
                registry,
                Mth.ceillog2(size)
        );
        // 64 entries, one per cell of the 4×4×4 grid.
        PalettedContainer.Data<Holder<Biome>> data = configuration.createData(registry, container, 64);
        Palette<Holder<Biome>> palette = data.palette();
        int[] paletteIds = new int[size];

        for (int i = 0; i < size; i++) {
            // Each distinct biome is turned into a palette id once, so the 64 writes below only
            // index an int array.
            paletteIds[i] = palette.idFor(biomes[i]);
        }

        for (int i = 0; i < 64; i++) {
            // Local indices are read as unsigned, so values up to 63 map back correctly.
            data.storage().set(i, paletteIds[Byte.toUnsignedInt(storage[i])]);
        }

        // Replaces the container's data as a whole; whatever the section held before is discarded.
        containerAccess.noiseBoost$setData(data);
    }

    private static final class LookupState {
        private final MutableClimateContext context = new MutableClimateContext();
        private final ClimateRTreeSearch.SearchState searchState = new ClimateRTreeSearch.SearchState();
        private boolean inUse;
    }
}
