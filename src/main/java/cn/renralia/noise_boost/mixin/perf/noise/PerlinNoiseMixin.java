/*
 * Speeds up PerlinNoise.getValue by building, once construction finishes, compact arrays that hold
 * only the non-null octave levels, together with each level's amplitude, input factor and value
 * factor. The overwritten getValue then loops over these arrays and never tests for null. The
 * input factor doubles and the value factor halves at every octave slot, including empty ones.
 * Each kept octave therefore carries the same factors it would have had at its original position,
 * and the summed result follows the same arithmetic over the same octaves.
 */
package cn.renralia.noise_boost.mixin.perf.noise;

import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.doubles.DoubleList;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.synth.ImprovedNoise;
import net.minecraft.world.level.levelgen.synth.PerlinNoise;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PerlinNoise.class)
public abstract class PerlinNoiseMixin {
    @Shadow @Final private ImprovedNoise[] noiseLevels;
    @Shadow @Final private DoubleList amplitudes;
    @Shadow @Final private double lowestFreqValueFactor;
    @Shadow @Final private double lowestFreqInputFactor;

    @Unique private ImprovedNoise[] noiseBoost$activeNoiseLevels;
    @Unique private double[] noiseBoost$activeAmplitudes;
    @Unique private double[] noiseBoost$activeInputFactors;
    @Unique private double[] noiseBoost$activeValueFactors;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void noiseBoost$buildActiveOctavePlan(
            RandomSource random,
            Pair<Integer, DoubleList> octaveData,
            boolean useLegacyInitialization,
            CallbackInfo callback
    ) {
        // The first pass only counts levels, so the four arrays can be sized exactly before the
        // second pass fills them.
        int activeCount = 0;
        for (ImprovedNoise noiseLevel : this.noiseLevels) {
            if (noiseLevel != null) {
                activeCount++;
            }
        }

        ImprovedNoise[] activeNoiseLevels = new ImprovedNoise[activeCount];
        double[] activeAmplitudes = new double[activeCount];
        double[] activeInputFactors = new double[activeCount];
        double[] activeValueFactors = new double[activeCount];

        double inputFactor = this.lowestFreqInputFactor;
        double valueFactor = this.lowestFreqValueFactor;
        int activeIndex = 0;

        for (int octave = 0; octave < this.noiseLevels.length; octave++) {
            ImprovedNoise noiseLevel = this.noiseLevels[octave];

            if (noiseLevel != null) {
                activeNoiseLevels[activeIndex] = noiseLevel;
                // Amplitudes are read by the original octave index, not by activeIndex, so they
                // stay aligned with their levels.
                activeAmplitudes[activeIndex] = this.amplitudes.getDouble(octave);
                activeInputFactors[activeIndex] = inputFactor;
                activeValueFactors[activeIndex] = valueFactor;
                activeIndex++;
            }

            // Factors advance even for null slots; for example, with starting factors 0.25 and 1.0
            // and octave 1 empty, octave 2 still gets 1.0 and 0.25.
            inputFactor *= 2.0;
            valueFactor /= 2.0;
        }

        this.noiseBoost$activeNoiseLevels = activeNoiseLevels;
        this.noiseBoost$activeAmplitudes = activeAmplitudes;
        this.noiseBoost$activeInputFactors = activeInputFactors;
        this.noiseBoost$activeValueFactors = activeValueFactors;
    }

    /**
     * @reason Execute only populated octave slots while preserving PerlinNoise octave arithmetic.
     */
    @Overwrite
    public double getValue(double x, double y, double z, double yScale, double yMax, boolean useOriginY) {
        double result = 0.0;

        ImprovedNoise[] levels = this.noiseBoost$activeNoiseLevels;
        double[] amplitudes = this.noiseBoost$activeAmplitudes;
        double[] inputFactors = this.noiseBoost$activeInputFactors;
        double[] valueFactors = this.noiseBoost$activeValueFactors;

        // With no active octaves the loop does not run and the result is 0.0.
        for (int octave = 0; octave < levels.length; octave++) {
            ImprovedNoise noise = levels[octave];
            double inputFactor = inputFactors[octave];
            // When useOriginY is set, y is replaced by the level's negated yo; x and z are always
            // scaled and wrapped, and yScale and yMax are scaled by the same input factor.
            double value = noise.noise(
                    PerlinNoise.wrap(x * inputFactor),
                    useOriginY ? -noise.yo : PerlinNoise.wrap(y * inputFactor),
                    PerlinNoise.wrap(z * inputFactor),
                    yScale * inputFactor,
                    yMax * inputFactor
            );
            result += amplitudes[octave] * value * valueFactors[octave];
        }

        return result;
    }
}
