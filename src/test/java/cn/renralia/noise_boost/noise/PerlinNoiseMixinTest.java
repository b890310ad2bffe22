/*
 * Checks that PerlinNoise.getValue, which visits only the populated octaves, returns exactly what
 * a loop over every octave slot gives. The reference loop uses per-slot input and value factors
 * read from the noise's private fields. The comparison is exact, so both must add the same terms
 * with the same factors in slot order.
 */
package cn.renralia.noise_boost.noise;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;
import it.unimi.dsi.fastutil.doubles.DoubleList;

import java.lang.reflect.Field;
import java.util.Random;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.synth.ImprovedNoise;
import net.minecraft.world.level.levelgen.synth.PerlinNoise;

import org.junit.jupiter.api.Test;

/**
 * Job 4: getValue over the populated octaves only, against a loop over every slot.
 */
class PerlinNoiseMixinTest {
    private static Object field(PerlinNoise noise, String name) throws ReflectiveOperationException {
        Field field = PerlinNoise.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(noise);
    }

    // Every slot in turn: an empty one adds nothing, but still doubles the input factor and halves the value factor.
    private static double allSlots(PerlinNoise noise, double x, double y, double z, double yScale, double yMax, boolean useOriginY)
            throws ReflectiveOperationException {
        // Private fields are read by reflection so the reference uses the noise's own levels,
        // amplitudes and lowest-octave factors.
        ImprovedNoise[] levels = (ImprovedNoise[]) field(noise, "noiseLevels");
        DoubleList amplitudes = (DoubleList) field(noise, "amplitudes");
        double inputFactor = (double) field(noise, "lowestFreqInputFactor");
        double valueFactor = (double) field(noise, "lowestFreqValueFactor");
        double result = 0.0;
        for (int i = 0; i < levels.length; i++) {
            if (levels[i] != null) {
                // With useOriginY, the y input is the level's negated yo instead of the wrapped y.
                result += amplitudes.getDouble(i) * levels[i].noise(PerlinNoise.wrap(x * inputFactor),
                        useOriginY ? -levels[i].yo : PerlinNoise.wrap(y * inputFactor), PerlinNoise.wrap(z * inputFactor),
                        yScale * inputFactor, yMax * inputFactor) * valueFactor;
            }
            inputFactor *= 2.0;
            valueFactor /= 2.0;
        }
        return result;
    }

    @Test
    void populatedOctavesGiveTheValueOfAllSlots() throws ReflectiveOperationException {
        // First octave -4 with seven amplitudes; the zeros at slots 0, 2, 3 and 6 mix gaps before,
        // between and after the populated slots.
        PerlinNoise noise = new PerlinNoise(new RandomSource(99L), Pair.of(-4, DoubleArrayList.wrap(new double[] {0.0, 1.0, 0.0, 0.0, 0.5, 0.25, 0.0})), false);
        Random random = new Random(3L);
        for (int i = 0; i < 200; i++) {
            // x and z reach ±500,000, enough to exercise wrap; y stays within ±256.
            double x = (random.nextDouble() - 0.5) * 1.0E6;
            double y = (random.nextDouble() - 0.5) * 512.0;
            double z = (random.nextDouble() - 0.5) * 1.0E6;
            // Every third sample uses origin y, and odd samples use a y scale of 0.3, all with
            // yMax 0.7.
            boolean useOriginY = i % 3 == 0;
            double yScale = i % 2 == 0 ? 0.0 : 0.3;
            assertEquals(allSlots(noise, x, y, z, yScale, 0.7, useOriginY), noise.getValue(x, y, z, yScale, 0.7, useOriginY));
        }
    }
}
