/*
 * Exposes hooks that snapshot interpolators and feed per-axis block coordinates and progress
 * during noise filling, then clear the snapshot.
 */
package cn.renralia.noise_boost.noise;

public interface NoiseInterpolatorDispatch {
    void noiseBoost$prepareInterpolatorSnapshot();

    void noiseBoost$updateForY(int y, double deltaY);

    void noiseBoost$updateForX(int x, double deltaX);

    void noiseBoost$updateForZ(int z, double deltaZ);

    void noiseBoost$clearInterpolatorSnapshot();
}
