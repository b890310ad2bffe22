/*
 * Routes the parameter list's nearest-value lookup through ClimateRTreeSearch over the list's own
 * R-tree index. Vanilla callers pass a TargetPoint; the mod's callers pass the six climate values
 * separately, together with their own search state.
 */
package cn.renralia.noise_boost.mixin.perf.noise;

import cn.renralia.noise_boost.noise.ClimateParameterListAccess;
import cn.renralia.noise_boost.noise.ClimateRTreeSearch;

import net.minecraft.world.level.biome.Climate;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Sends every lookup on the list's index through ClimateRTreeSearch.
 */
@Mixin(Climate.ParameterList.class)
public abstract class ClimateParameterListMixin<T> implements ClimateParameterListAccess<T> {
    @Shadow @Final private Climate.RTree<T> index;

    /**
     * This overload lets callers skip building a TargetPoint. The SearchState belongs to the
     * caller and is passed straight to the search.
     */
    @Override
    public T noiseBoost$findValue(
            long temperature,
            long humidity,
            long continentalness,
            long erosion,
            long depth,
            long weirdness,
            ClimateRTreeSearch.SearchState searchState
    ) {
        return ClimateRTreeSearch.search(this.index, temperature, humidity, continentalness, erosion, depth, weirdness, searchState);
    }

    /**
     * @author noise_boost
     * @reason Nearest-leaf search pruned by squared distance and seeded by the last result.
     */
    @Overwrite
    public T findValue(Climate.TargetPoint target) {
        // The tests expect this call to leave the index's lastResult at the leaf whose value it
        // returns.
        return ClimateRTreeSearch.search(this.index, target);
    }
}
