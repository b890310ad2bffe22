/*
 * Replaces a chunk's biome fill at its start, so the normal fill never runs. The chunk and sampler
 * go to one of two FastWorldgen.populateBiomes overloads, chosen by the kind of resolver.
 */
package cn.renralia.noise_boost.mixin.perf.noise;

import cn.renralia.noise_boost.mixin.access.MultiNoiseBiomeSourceInvoker;
import cn.renralia.noise_boost.noise.FastWorldgen;

import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fills every section's biomes through FastWorldgen instead of one resolver call per entry.
 */
@Mixin(ChunkAccess.class)
public abstract class ChunkAccessMixin {
    /**
     * HEAD together with ci.cancel() means none of the original method body runs, so FastWorldgen
     * must fill every section itself.
     */
    @Inject(method = "fillBiomesFromNoise", at = @At("HEAD"), cancellable = true)
    private void noiseBoost$populateBiomes(BiomeResolver resolver, Climate.Sampler sampler, CallbackInfo ci) {
        // The double cast is needed because the compiler sees this mixin class, not ChunkAccess.
        ChunkAccess chunk = (ChunkAccess) (Object) this;
        // A multi-noise source is searched directly, skipping its getNoiseBiome per position.
        if (resolver instanceof MultiNoiseBiomeSource biomeSource) {
            FastWorldgen.populateBiomes(chunk, ((MultiNoiseBiomeSourceInvoker) biomeSource).noiseBoost$invokeParameters(), sampler);
        } else {
            // Any other resolver, such as a lambda, still goes through FastWorldgen, which is
            // given the resolver itself.
            FastWorldgen.populateBiomes(chunk, resolver, sampler);
        }
        ci.cancel();
    }
}
