/*
 * Adds a check at the start of the noise-based generator's doFill that can take over filling a
 * chunk. It acts only on instances of exactly this class, returns the chunk untouched for debug
 * void terrain, and lets the original fill run when the default block is air, the chunk is
 * upgrading, or FastWorldgen.isEmpty reports the chunk as not empty. In the remaining cases it
 * gets or creates the chunk's NoiseChunk, passes it with the default block and section layout to
 * FastWorldgen.populateNoise, and returns the chunk, so the original body is skipped.
 */
package cn.renralia.noise_boost.mixin.perf.noise;

import cn.renralia.noise_boost.noise.FastChunkSection;
import cn.renralia.noise_boost.noise.FastWorldgen;

import net.minecraft.SharedConstants;
import net.minecraft.core.Holder;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fast populateNoise: fills empty, non-upgrading chunks of the vanilla generator
 * through FastWorldgen instead of the vanilla fill.
 */
@Mixin(NoiseBasedChunkGenerator.class)
public abstract class NoiseBasedChunkGeneratorMixin {
    @Shadow
    @Final
    private Holder<NoiseGeneratorSettings> settings;

    /**
     * The body never runs; Mixin binds this shadow to the generator's own createNoiseChunk.
     */
    @Shadow
    private NoiseChunk createNoiseChunk(ChunkAccess chunkAccess, StructureManager structureManager, Blender blender, RandomState randomState) {
        throw new AssertionError();
    }

    /**
     * Setting a return value on this cancellable head injection skips the rest of doFill.
     */
    @Inject(method = "doFill(Lnet/minecraft/world/level/levelgen/blending/Blender;Lnet/minecraft/world/level/StructureManager;Lnet/minecraft/world/level/levelgen/RandomState;Lnet/minecraft/world/level/chunk/ChunkAccess;II)Lnet/minecraft/world/level/chunk/ChunkAccess;", at = @At("HEAD"), cancellable = true)
    private void noiseBoost$populateNoise(
        Blender blender,
        StructureManager structureManager,
        RandomState randomState,
        ChunkAccess chunkAccess,
        int minimumCellY,
        int verticalCellCount,
        CallbackInfoReturnable<ChunkAccess> cir
    ) {
        // Subclasses are excluded by an exact class check and keep the original fill.
        if ((Object) this.getClass() != NoiseBasedChunkGenerator.class) return;
        if (SharedConstants.debugVoidTerrain(chunkAccess.getPos())) {
            cir.setReturnValue(chunkAccess);
            return;
        }

        BlockState defaultBlock = settings.value().defaultBlock();
        // Any of these cases returns without a value, so the original fill runs.
        if (defaultBlock == FastWorldgen.AIR || chunkAccess.isUpgrading() || !FastWorldgen.isEmpty(chunkAccess)) {
            return;
        }

        // One entry per chunk section; the array is passed to populateNoise with every entry null.
        FastChunkSection[] fastSections = new FastChunkSection[chunkAccess.getSections().length];
        // Reuses the chunk's NoiseChunk if it has one, otherwise creates it with this call's
        // structure manager, blender and random state.
        NoiseChunk noiseChunk = chunkAccess.getOrCreateNoiseChunk(target -> createNoiseChunk(target, structureManager, blender, randomState));
        FastWorldgen.populateNoise(noiseChunk, defaultBlock, chunkAccess, minimumCellY, verticalCellCount, fastSections, chunkAccess.getMinBuildHeight());
        cir.setReturnValue(chunkAccess);
    }
}
