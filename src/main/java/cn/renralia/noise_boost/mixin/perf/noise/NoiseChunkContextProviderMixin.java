/*
 * Gives the anonymous NoiseChunk$1 class the scratch-buffer interface by storing the NoiseChunk
 * passed to its constructor. All three interface calls are forwarded to that owner through a cast
 * to DensityScratchProvider, so buffers are acquired, released and cleared on the owner's state.
 */
package cn.renralia.noise_boost.mixin.perf.noise;

import cn.renralia.noise_boost.noise.DensityScratchProvider;

import net.minecraft.world.level.levelgen.NoiseChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.world.level.levelgen.NoiseChunk$1")
public abstract class NoiseChunkContextProviderMixin implements DensityScratchProvider {
    @Unique private NoiseChunk noiseBoost$owner;

    /**
     * The owner is captured when the constructor returns, so the forwarding methods rely on this
     * field being set.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void noiseBoost$captureOwner(NoiseChunk owner, CallbackInfo ci) {
        this.noiseBoost$owner = owner;
    }

    @Override
    public double[] noiseBoost$acquireScratch(int length) {
        return ((DensityScratchProvider) this.noiseBoost$owner).noiseBoost$acquireScratch(length);
    }

    @Override
    public void noiseBoost$releaseScratch(double[] buffer) {
        ((DensityScratchProvider) this.noiseBoost$owner).noiseBoost$releaseScratch(buffer);
    }

    @Override
    public void noiseBoost$clearScratch() {
        ((DensityScratchProvider) this.noiseBoost$owner).noiseBoost$clearScratch();
    }
}
