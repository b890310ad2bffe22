// Stand-in for the game's server side of world generation: one world from a seed, with its noises,
// a multi-noise biome source over twelve biomes and the noise generator. Not part of the mod.
package host;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.IdMap;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

public class World {
    private static final String[] BIOME_NAMES = {
            "frozen_ocean", "cold_ocean", "snowy_plains", "snowy_taiga",
            "ocean", "lukewarm_ocean", "plains", "forest",
            "warm_ocean", "deep_warm_ocean", "desert", "jungle"};

    public final RandomState randomState;
    public final IdMap<Holder<Biome>> biomes;
    public final MultiNoiseBiomeSource biomeSource;
    public final NoiseBasedChunkGenerator generator;

    public World(long seed) {
        this.randomState = new RandomState(seed);
        // Three temperature bands, two humidity bands, sea and land; the other axes span everything.
        List<Pair<Climate.ParameterPoint, Holder<Biome>>> points = new ArrayList<>();
        List<Holder<Biome>> holders = new ArrayList<>();
        Climate.Parameter all = Climate.Parameter.span(-1.0F, 1.0F);
        for (int i = 0; i < BIOME_NAMES.length; i++) {
            Holder<Biome> biome = Holder.direct(new Biome(BIOME_NAMES[i]));
            float temperature = -1.0F + 2.0F / 3.0F * (i >> 2);
            float humidity = (i >> 1 & 1) - 1.0F;
            float continentalness = (i & 1) == 0 ? -1.0F : -0.1F;
            points.add(Pair.of(new Climate.ParameterPoint(Climate.Parameter.span(temperature, temperature + 2.0F / 3.0F),
                    Climate.Parameter.span(humidity, humidity + 1.0F), Climate.Parameter.span(continentalness, continentalness + 0.9F + (i & 1) * 0.2F),
                    all, all, all, 0L), biome));
            holders.add(biome);
        }
        this.biomes = new IdMap<>(holders);
        this.biomeSource = new MultiNoiseBiomeSource(new Climate.ParameterList<>(points));
        this.generator = new NoiseBasedChunkGenerator(this.biomeSource, Holder.direct(new NoiseGeneratorSettings(Blocks.STONE.defaultBlockState())));
    }

    public ChunkAccess newChunk(int x, int z) {
        return new ChunkAccess(new ChunkPos(x, z), this.biomes, false);
    }

    /** The biome step, then the noise step, as the game runs them for a new chunk. */
    public ChunkAccess generate(NoiseBasedChunkGenerator generator, ChunkAccess chunk) {
        generator.createBiomes(this.randomState, chunk);
        return generator.fillFromNoise(new Blender(), this.randomState, new StructureManager(), chunk);
    }
}
