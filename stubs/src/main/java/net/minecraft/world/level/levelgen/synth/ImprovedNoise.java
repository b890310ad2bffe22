// Stand-in for the game's ImprovedNoise: gradient noise over a shuffled permutation table, shifted
// by a random origin (xo, yo, zo).
package net.minecraft.world.level.levelgen.synth;

import net.minecraft.util.RandomSource;

public class ImprovedNoise {
    private final int[] permutation = new int[512];
    public final double xo;
    public final double yo;
    public final double zo;

    public ImprovedNoise(RandomSource random) {
        this.xo = random.nextDouble() * 256.0;
        this.yo = random.nextDouble() * 256.0;
        this.zo = random.nextDouble() * 256.0;
        for (int i = 0; i < 256; i++) {
            this.permutation[i] = i;
        }
        // The game's ImprovedNoise shuffles upward, swapping each slot with a random later one;
        // this stub shuffles downward, so one random source gives a different table here.
        for (int i = 255; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int swap = this.permutation[i];
            this.permutation[i] = this.permutation[j];
            this.permutation[j] = swap;
        }
        System.arraycopy(this.permutation, 0, this.permutation, 256, 256);
    }

    /** A non-zero yScale flattens the noise along y in steps of yScale, up to yMax. */
    public double noise(double x, double y, double z, double yScale, double yMax) {
        x += this.xo;
        y += this.yo;
        z += this.zo;
        int cellX = (int) Math.floor(x);
        int cellY = (int) Math.floor(y);
        int cellZ = (int) Math.floor(z);
        x -= cellX;
        y -= cellY;
        z -= cellZ;
        // The game adds a tiny epsilon before flooring the y quotient; this stub floors the exact
        // quotient.
        double sampleY = yScale == 0.0 ? y : y - yScale * Math.floor(Math.min(y, yMax) / yScale);
        int[] p = this.permutation;
        int a = p[cellX & 255] + (cellY & 255);
        int b = p[cellX + 1 & 255] + (cellY & 255);
        int aa = p[a] + (cellZ & 255);
        int ab = p[a + 1] + (cellZ & 255);
        int ba = p[b] + (cellZ & 255);
        int bb = p[b + 1] + (cellZ & 255);
        double u = fade(x);
        double v = fade(y);
        double w = fade(z);
        return lerp(w,
                lerp(v, lerp(u, grad(p[aa], x, sampleY, z), grad(p[ba], x - 1, sampleY, z)),
                        lerp(u, grad(p[ab], x, sampleY - 1, z), grad(p[bb], x - 1, sampleY - 1, z))),
                lerp(v, lerp(u, grad(p[aa + 1], x, sampleY, z - 1), grad(p[ba + 1], x - 1, sampleY, z - 1)),
                        lerp(u, grad(p[ab + 1], x, sampleY - 1, z - 1), grad(p[bb + 1], x - 1, sampleY - 1, z - 1))));
    }

    private static double fade(double t) {
        return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    // One of twelve edge directions, picked by the low bits of the hash.
    private static double grad(int hash, double x, double y, double z) {
        int h = hash & 15;
        double u = h < 8 ? x : y;
        double v = h < 4 ? y : h == 12 || h == 14 ? x : z;
        return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
    }
}
