/*
 * Exposes the private fluid level of an Aquifer.FluidStatus so code outside the class can compare
 * heights against it.
 */
package cn.renralia.noise_boost.mixin.perf.noise;

import net.minecraft.world.level.levelgen.Aquifer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Aquifer.FluidStatus.class)
public interface AquiferFluidStatusAccessor {
    @Accessor("fluidLevel")
    int noiseBoost$getFluidLevel();
}
