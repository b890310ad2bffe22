/*
 * Calls the three private update steps of a NoiseChunk interpolator from outside the class, each
 * given the delta along one axis.
 */
package cn.renralia.noise_boost.mixin.access;

import net.minecraft.world.level.levelgen.NoiseChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(NoiseChunk.NoiseInterpolator.class)
public interface NoiseInterpolatorInvoker {
    @Invoker("updateForY")
    void noiseBoost$invokeUpdateForY(double deltaY);

    @Invoker("updateForX")
    void noiseBoost$invokeUpdateForX(double deltaX);

    @Invoker("updateForZ")
    void noiseBoost$invokeUpdateForZ(double deltaZ);
}
