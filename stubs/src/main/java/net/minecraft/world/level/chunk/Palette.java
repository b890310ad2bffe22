// Stand-in for the game's Palette: maps a container's stored ids to values.
package net.minecraft.world.level.chunk;

public interface Palette<T> {
    /** The id of the value, added if new; a full palette resizes its container. */
    int idFor(T value);

    T valueFor(int id);
}
