// Stand-in for the game's PaletteResize: called by a full palette to widen its container.
package net.minecraft.world.level.chunk;

public interface PaletteResize<T> {
    /** Returns the value's id in the container's new palette. */
    int onResize(int bits, T value);
}
