// Stand-in for the game's FluidState: whether a block state holds a fluid.
package net.minecraft.world.level.material;

public enum FluidState {
    EMPTY,
    SOURCE;

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
