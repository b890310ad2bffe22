/*
 * Looks up a value in a climate parameter list from six quantized coordinates, reusing a search
 * state supplied by the caller.
 */
package cn.renralia.noise_boost.noise;

public interface ClimateParameterListAccess<T> {
    T noiseBoost$findValue(
            long temperature,
            long humidity,
            long continentalness,
            long erosion,
            long depth,
            long weirdness,
            ClimateRTreeSearch.SearchState searchState
    );
}
