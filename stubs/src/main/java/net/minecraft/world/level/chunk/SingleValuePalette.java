// Stand-in for the game's SingleValuePalette: one value at id 0.
package net.minecraft.world.level.chunk;

public class SingleValuePalette<T> implements Palette<T> {
    private final PaletteResize<T> resize;
    private T value;

    public SingleValuePalette(PaletteResize<T> resize) {
        this.resize = resize;
    }

    @Override
    public int idFor(T value) {
        if (this.value == null || this.value == value) {
            this.value = value;
            return 0;
        }
        return this.resize.onResize(1, value);
    }

    @Override
    public T valueFor(int id) {
        // Any id gives the value here, even null; the game throws instead.
        return this.value;
    }
}
