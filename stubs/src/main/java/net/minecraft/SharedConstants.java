// Stand-in for the game's SharedConstants: only the debug switch the mod reads.
package net.minecraft;

import net.minecraft.world.level.ChunkPos;

public final class SharedConstants {
    /** A debug option of the game; runs and tests may turn it on. */
    public static boolean DEBUG_VOID_TERRAIN = false;

    private SharedConstants() {
    }

    public static boolean debugVoidTerrain(ChunkPos pos) {
        return DEBUG_VOID_TERRAIN;
    }
}
