// Stand-in for the game's Blocks: the blocks that generation writes.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.IdMap;
import net.minecraft.world.level.block.state.BlockState;

public final class Blocks {
    public static final Block AIR = new Block("air", false);
    public static final Block STONE = new Block("stone", false);
    public static final Block WATER = new Block("water", true);
    public static final Block LAVA = new Block("lava", true);

    /** Air is id 0, so a new section holds only air. */
    public static final IdMap<BlockState> STATE_REGISTRY = new IdMap<>(List.of(
            AIR.defaultBlockState(), STONE.defaultBlockState(), WATER.defaultBlockState(), LAVA.defaultBlockState()));

    private Blocks() {
    }
}
