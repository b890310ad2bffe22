/*
 * Supplies nested, depth-counted double scratch buffers, where each acquire must be matched by one
 * release.
 */
package cn.renralia.noise_boost.noise;

public interface DensityScratchProvider {
    double[] noiseBoost$acquireScratch(int length);

    void noiseBoost$releaseScratch(double[] scratch);

    void noiseBoost$clearScratch();
}
