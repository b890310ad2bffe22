// Stand-in for the game's MultiNoiseBiomeSource: the biome whose climate point is nearest to the
// sampled climate.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public class MultiNoiseBiomeSource implements BiomeResolver {
    private final Climate.ParameterList<Holder<Biome>> parameters;

    public MultiNoiseBiomeSource(Climate.ParameterList<Holder<Biome>> parameters) {
        this.parameters = parameters;
    }

    protected Climate.ParameterList<Holder<Biome>> parameters() {
        return this.parameters;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        return this.parameters().findValue(sampler.sample(x, y, z));
    }
}
