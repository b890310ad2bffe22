/*
 * Extends NoiseChunk with a per-chunk stack of reusable double scratch buffers and an array
 * snapshot of its interpolator list, and drives the interpolators' Y, X and Z updates through that
 * snapshot. The snapshot must be prepared before any updateFor call, or those calls throw
 * IllegalStateException. Scratch buffers are handed out by nesting depth: each acquire raises the
 * depth and each release lowers it, so calls must be paired in last-in, first-out order. At the
 * tail of stopInterpolation, the scratch pool, the snapshot and any transient aquifer cache are
 * all dropped.
 */
package cn.renralia.noise_boost.mixin.perf.noise;

import cn.renralia.noise_boost.mixin.access.NoiseInterpolatorInvoker;
import cn.renralia.noise_boost.noise.AquiferTransientCache;
import cn.renralia.noise_boost.noise.DensityScratchProvider;
import cn.renralia.noise_boost.noise.NoiseInterpolatorDispatch;

import java.util.List;

import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.NoiseChunk;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NoiseChunk.class)
public abstract class NoiseChunkMixin implements DensityScratchProvider, NoiseInterpolatorDispatch {
    /**
     * Only depths 0 to 7 get pooled slots; an acquire at depth 8 or deeper receives a new array
     * that is not kept.
     */
    @Unique
    private static final int NOISE_BOOST_MAX_SCRATCH_DEPTH = 8;

    /**
     * Requests longer than 128 doubles always get a new, unpooled array.
     */
    @Unique
    private static final int NOISE_BOOST_MAX_RETAINED_LENGTH = 128;

    /**
     * Allocated on first pooled acquire; slot i holds the buffer last handed out at nesting depth
     * i.
     */
    @Unique
    private double[][] noiseBoost$scratchPool;

    /**
     * Counts outstanding acquires, including unpooled ones, so that every release balances its
     * acquire.
     */
    @Unique
    private int noiseBoost$scratchDepth;

    @Unique
    private NoiseChunk.NoiseInterpolator[] noiseBoost$interpolatorSnapshot;

    @Shadow @Final private List<NoiseChunk.NoiseInterpolator> interpolators;
    @Shadow @Final private Aquifer aquifer;
    @Shadow private int cellStartBlockX;
    @Shadow private int cellStartBlockY;
    @Shadow private int cellStartBlockZ;
    @Shadow private int inCellX;
    @Shadow private int inCellY;
    @Shadow private int inCellZ;
    @Shadow private long interpolationCounter;

    @Override
    public void noiseBoost$prepareInterpolatorSnapshot() {
        // Copies the list as it is now, so interpolators added later are not updated until this is
        // called again.
        this.noiseBoost$interpolatorSnapshot = this.interpolators.toArray(new NoiseChunk.NoiseInterpolator[this.interpolators.size()]);
    }

    @Override
    public void noiseBoost$updateForY(int blockY, double progress) {
        // Cell offsets are stored relative to the cell start, for example blockY 67 with
        // cellStartBlockY 64 gives inCellY 3.
        this.inCellY = blockY - this.cellStartBlockY;

        for (NoiseChunk.NoiseInterpolator interpolator : this.noiseBoost$getInterpolatorSnapshot()) {
            ((NoiseInterpolatorInvoker) interpolator).noiseBoost$invokeUpdateForY(progress);
        }
    }

    @Override
    public void noiseBoost$updateForX(int blockX, double progress) {
        this.inCellX = blockX - this.cellStartBlockX;

        for (NoiseChunk.NoiseInterpolator interpolator : this.noiseBoost$getInterpolatorSnapshot()) {
            ((NoiseInterpolatorInvoker) interpolator).noiseBoost$invokeUpdateForX(progress);
        }
    }

    @Override
    public void noiseBoost$updateForZ(int blockZ, double progress) {
        this.inCellZ = blockZ - this.cellStartBlockZ;
        // Only the Z update advances interpolationCounter; X and Y updates leave it unchanged.
        this.interpolationCounter += 1L;

        for (NoiseChunk.NoiseInterpolator interpolator : this.noiseBoost$getInterpolatorSnapshot()) {
            ((NoiseInterpolatorInvoker) interpolator).noiseBoost$invokeUpdateForZ(progress);
        }
    }

    @Unique
    private NoiseChunk.NoiseInterpolator[] noiseBoost$getInterpolatorSnapshot() {
        NoiseChunk.NoiseInterpolator[] snapshot = this.noiseBoost$interpolatorSnapshot;
        // Reached when prepare was never called, or after stopInterpolation has cleared the
        // snapshot.
        if (snapshot == null) {
            throw new IllegalStateException("Noise interpolator snapshot is not prepared");
        }

        return snapshot;
    }

    @Override
    public void noiseBoost$clearInterpolatorSnapshot() {
        this.noiseBoost$interpolatorSnapshot = null;
    }

    @Override
    public double[] noiseBoost$acquireScratch(int length) {
        // Post-increment gives the depth before this call, so the first outstanding acquire uses
        // slot 0 and a nested one uses slot 1.
        int slot = this.noiseBoost$scratchDepth++;

        // Too deep or too large to retain: hand out a throwaway buffer.
        if (slot >= NOISE_BOOST_MAX_SCRATCH_DEPTH || length > NOISE_BOOST_MAX_RETAINED_LENGTH) {
            return new double[length];
        }

        if (this.noiseBoost$scratchPool == null) {
            this.noiseBoost$scratchPool = new double[NOISE_BOOST_MAX_SCRATCH_DEPTH][];
        }

        double[] scratch = this.noiseBoost$scratchPool[slot];

        // A slot keeps one array, and asking for another length replaces it; a reused array is not
        // zeroed and still holds earlier values.
        if (scratch == null || scratch.length != length) {
            scratch = new double[length];
            this.noiseBoost$scratchPool[slot] = scratch;
        }

        return scratch;
    }

    @Override
    public void noiseBoost$releaseScratch(double[] scratch) {
        // The array passed in is not examined; only the depth count is checked and lowered.
        if (this.noiseBoost$scratchDepth <= 0) {
            throw new IllegalStateException("Density scratch pool released out of order");
        }

        this.noiseBoost$scratchDepth--;
    }

    @Override
    public void noiseBoost$clearScratch() {
        // The next pooled acquire allocates a new pool array and new buffers.
        this.noiseBoost$scratchPool = null;
        this.noiseBoost$scratchDepth = 0;
    }

    @Inject(method = "stopInterpolation", at = @At("TAIL"))
    private void noiseBoost$clearTransientState(CallbackInfo callback) {
        this.noiseBoost$clearScratch();
        this.noiseBoost$clearInterpolatorSnapshot();

        // The aquifer's cache is cleared only when the aquifer implements AquiferTransientCache.
        if (this.aquifer instanceof AquiferTransientCache transientCache) {
            transientCache.noiseBoost$clearTransientCache();
        }
    }
}
