/*
 * Exposes the private parameters() of a multi-noise biome source, so its climate parameter list
 * can be handed to FastWorldgen or read by tests.
 */
package cn.renralia.noise_boost.mixin.access;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(MultiNoiseBiomeSource.class)
public interface MultiNoiseBiomeSourceInvoker {
    @Invoker("parameters")
    Climate.ParameterList<Holder<Biome>> noiseBoost$invokeParameters();
}
