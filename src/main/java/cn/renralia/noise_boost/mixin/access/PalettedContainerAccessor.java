package cn.renralia.noise_boost.mixin.access;

import net.minecraft.core.IdMap;
import net.minecraft.world.level.chunk.PalettedContainer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Lets the fast paths read a container's registry and data, and swap in data they wrote directly.
 */
@Mixin(PalettedContainer.class)
public interface PalettedContainerAccessor<T> {
    @Accessor("registry")
    IdMap<T> noiseBoost$getRegistry();

    @Accessor("data")
    PalettedContainer.Data<T> noiseBoost$getData();

    @Accessor("data")
    void noiseBoost$setData(PalettedContainer.Data<T> data);
}
