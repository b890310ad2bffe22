// Stand-in for the game's BlockState: the one state of a block.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public boolean is(Block block) {
        return this.block == block;
    }

    public FluidState getFluidState() {
        // Every fluid block gives a source here; the game gives flowing states for lower levels.
        return this.block.isFluid() ? FluidState.SOURCE : FluidState.EMPTY;
    }

    @Override
    public String toString() {
        return this.block.toString();
    }
}
