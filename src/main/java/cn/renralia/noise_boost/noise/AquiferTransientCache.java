/*
 * Implemented by aquifers whose transient cache NoiseChunk clears when interpolation stops.
 */
package cn.renralia.noise_boost.noise;

public interface AquiferTransientCache {
    void noiseBoost$clearTransientCache();
}
