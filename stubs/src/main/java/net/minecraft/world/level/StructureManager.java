// Stand-in for the game's StructureManager: the stand-in world has no structures.
package net.minecraft.world.level;

public class StructureManager {
}
