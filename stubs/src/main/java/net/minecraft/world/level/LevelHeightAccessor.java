// Stand-in for the game's LevelHeightAccessor: the vertical extent of a level or chunk.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinBuildHeight();

    int getHeight();
}
