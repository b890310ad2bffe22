/*
 * Replaces the biome lookup of a multi-noise source with FastBiomeGen, which is given the source's
 * parameter list and the quart coordinates unchanged.
 */
package cn.renralia.noise_boost.mixin.perf.noise;

import cn.renralia.noise_boost.noise.FastBiomeGen;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(MultiNoiseBiomeSource.class)
public abstract class MultiNoiseBiomeSourceMixin {
    /**
     * The shadow binds the source's own parameters() so the overwrite can read the list.
     */
    @Shadow
    protected abstract Climate.ParameterList<Holder<Biome>> parameters();

    /**
     * @author noise_boost
     * @reason Samples the climate into a reused context and searches without a TargetPoint.
     */
    @Overwrite
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        return FastBiomeGen.getNoiseBiome(this.parameters(), sampler, x, y, z);
    }
}
