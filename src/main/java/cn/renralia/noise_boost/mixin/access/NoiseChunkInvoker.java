/*
 * Calls three private NoiseChunk methods from outside the class: the cell width, the cell height
 * and getInterpolatedState, which gives the block state for the chunk's interpolated density.
 */
package cn.renralia.noise_boost.mixin.access;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.NoiseChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(NoiseChunk.class)
public interface NoiseChunkInvoker {
    @Invoker("cellWidth")
    int noiseBoost$invokeCellWidth();

    @Invoker("cellHeight")
    int noiseBoost$invokeCellHeight();

    /**
     * Null stands for the default block.
     */
    @Invoker("getInterpolatedState")
    BlockState noiseBoost$invokeGetInterpolatedState();
}
