// Stand-in for the game's Mth: the one helper the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    // Bits that tell the given number of ids apart: 1 gives 0, 2 gives 1, 5 gives 3, 64 gives 6.
    public static int ceillog2(int value) {
        return 32 - Integer.numberOfLeadingZeros(value - 1);
    }
}
