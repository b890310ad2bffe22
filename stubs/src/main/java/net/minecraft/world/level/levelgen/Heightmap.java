// Stand-in for the game's Heightmap: per column, one above the highest block of the kind a type
// counts, or the chunk's bottom when there is none.
package net.minecraft.world.level.levelgen;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public class Heightmap {
    private final int[] heights = new int[256];

    public int getFirstAvailable(int x, int z) {
        // Unprimed columns read 0 here, while the game's heightmap gives the chunk's bottom.
        return this.heights[z << 4 | x];
    }

    public static void primeHeightmaps(ChunkAccess chunk, Set<Types> types) {
        int bottom = chunk.getMinBuildHeight();
        for (Types type : types) {
            Heightmap heightmap = chunk.getOrCreateHeightmapUnprimed(type);
            for (int column = 0; column < 256; column++) {
                int x = column & 15;
                int z = column >> 4;
                int y = bottom + chunk.getHeight();
                while (y > bottom && !type.counted.test(chunk.getBlockState(x, y - 1, z))) {
                    y--;
                }
                heightmap.heights[column] = y;
            }
        }
    }

    public enum Types {
        WORLD_SURFACE_WG(state -> !state.is(Blocks.AIR)),
        /**
         * Any block that is neither air nor fluid counts here; the game counts blocks that block
         * motion.
         */
        OCEAN_FLOOR_WG(state -> !state.is(Blocks.AIR) && state.getFluidState().isEmpty());

        private final Predicate<BlockState> counted;

        Types(Predicate<BlockState> counted) {
            this.counted = counted;
        }
    }
}
