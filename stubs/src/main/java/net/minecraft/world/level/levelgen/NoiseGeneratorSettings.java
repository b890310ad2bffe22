// Stand-in for the game's NoiseGeneratorSettings: the block that solid terrain is made of.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public record NoiseGeneratorSettings(BlockState defaultBlock) {
}
