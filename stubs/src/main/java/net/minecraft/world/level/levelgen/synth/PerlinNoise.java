// Stand-in for the game's PerlinNoise: octaves of ImprovedNoise from a first octave upward, each
// at twice the input frequency and half the weight of the one before.
package net.minecraft.world.level.levelgen.synth;

import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.doubles.DoubleList;

import net.minecraft.util.RandomSource;

public class PerlinNoise {
    /** Wrapping keeps far coordinates precise. */
    private static final double WRAP_PERIOD = 1 << 24;

    private final ImprovedNoise[] noiseLevels;
    private final DoubleList amplitudes;
    private final double lowestFreqValueFactor;
    private final double lowestFreqInputFactor;

    /** An amplitude of 0 leaves its octave slot empty. The stand-in draws every octave from one source, legacy or not. */
    public PerlinNoise(RandomSource random, Pair<Integer, DoubleList> octaves, boolean useLegacyInitialization) {
        this.amplitudes = octaves.getSecond();
        this.noiseLevels = new ImprovedNoise[this.amplitudes.size()];
        for (int i = 0; i < this.noiseLevels.length; i++) {
            // Drawn for every slot, so each octave's noise does not depend on which others are empty.
            ImprovedNoise noise = new ImprovedNoise(random);
            if (this.amplitudes.getDouble(i) != 0.0) {
                this.noiseLevels[i] = noise;
            }
        }
        this.lowestFreqInputFactor = Math.pow(2.0, octaves.getFirst());
        this.lowestFreqValueFactor = Math.pow(2.0, this.noiseLevels.length - 1) / (Math.pow(2.0, this.noiseLevels.length) - 1.0);
    }

    public double getValue(double x, double y, double z) {
        return this.getValue(x, y, z, 0.0, 0.0, false);
    }

    public double getValue(double x, double y, double z, double yScale, double yMax, boolean useOriginY) {
        double result = 0.0;
        double inputFactor = this.lowestFreqInputFactor;
        double valueFactor = this.lowestFreqValueFactor;
        for (int i = 0; i < this.noiseLevels.length; i++) {
            ImprovedNoise noise = this.noiseLevels[i];
            if (noise != null) {
                double value = noise.noise(wrap(x * inputFactor), useOriginY ? -noise.yo : wrap(y * inputFactor),
                        wrap(z * inputFactor), yScale * inputFactor, yMax * inputFactor);
                result += this.amplitudes.getDouble(i) * value * valueFactor;
            }
            inputFactor *= 2.0;
            valueFactor /= 2.0;
        }
        return result;
    }

    public static double wrap(double value) {
        return value - Math.floor(value / WRAP_PERIOD + 0.5) * WRAP_PERIOD;
    }
}
