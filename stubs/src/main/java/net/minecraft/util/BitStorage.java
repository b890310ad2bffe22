// Stand-in for the game's bit storage: fixed-width entries packed into longs, 64 / bits per long,
// entry i in long i / (64 / bits) at bit (i % (64 / bits)) * bits. Zero bits store nothing.
package net.minecraft.util;

public class BitStorage {
    private final int bits;
    private final int valuesPerLong;
    private final long mask;
    private final long[] data;

    public BitStorage(int bits, int size) {
        this.bits = bits;
        this.valuesPerLong = bits == 0 ? 1 : 64 / bits;
        this.mask = (1L << bits) - 1L;
        this.data = new long[bits == 0 ? 0 : (size + this.valuesPerLong - 1) / this.valuesPerLong];
    }

    public int get(int index) {
        return this.bits == 0 ? 0 : (int) (this.data[index / this.valuesPerLong] >>> index % this.valuesPerLong * this.bits & this.mask);
    }

    public void set(int index, int value) {
        if (this.bits == 0) {
            return;
        }
        int cell = index / this.valuesPerLong;
        int shift = index % this.valuesPerLong * this.bits;
        this.data[cell] = this.data[cell] & ~(this.mask << shift) | (value & this.mask) << shift;
    }

    public long[] getRaw() {
        return this.data;
    }
}
