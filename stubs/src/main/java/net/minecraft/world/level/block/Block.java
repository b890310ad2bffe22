// Stand-in for the game's Block: a named block with a single state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String name;
    private final boolean fluid;
    private final BlockState defaultState;

    public Block(String name, boolean fluid) {
        this.name = name;
        this.fluid = fluid;
        // Each block has only one state here, while a block in the game may have many.
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() {
        return this.defaultState;
    }

    public boolean isFluid() {
        return this.fluid;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
