// Stand-in for the game's list palette: up to 1 << bits values, found by a linear scan.
package net.minecraft.world.level.chunk;

public class LinearPalette<T> implements Palette<T> {
    private final PaletteResize<T> resize;
    private final int bits;
    private final Object[] values;
    private int size;

    public LinearPalette(int bits, PaletteResize<T> resize) {
        this.resize = resize;
        this.bits = bits;
        this.values = new Object[1 << bits];
    }

    @Override
    public int idFor(T value) {
        for (int id = 0; id < this.size; id++) {
            if (this.values[id] == value) {
                return id;
            }
        }
        if (this.size == this.values.length) {
            return this.resize.onResize(this.bits + 1, value);
        }
        this.values[this.size] = value;
        return this.size++;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T valueFor(int id) {
        // There is no range check, so an id at or above size gives null here, where the game
        // throws.
        return (T) this.values[id];
    }
}
