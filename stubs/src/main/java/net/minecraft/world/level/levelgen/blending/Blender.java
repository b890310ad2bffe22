// Stand-in for the game's Blender: the stand-in world has no old chunks to blend with.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
}
