package cn.renralia.noise_boost.noise;

import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * A climate sampling position that is moved instead of allocated for every lookup.
 */
public final class MutableClimateContext implements DensityFunction.FunctionContext {
    private int blockX;
    private int blockY;
    private int blockZ;

    /**
     * Climate is sampled at the block of a quart position: quart 3 is block 12.
     */
    public void setQuartPosition(int quartX, int quartY, int quartZ) {
        this.blockX = quartX << 2;
        this.blockY = quartY << 2;
        this.blockZ = quartZ << 2;
    }

    @Override
    public int blockX() {
        return this.blockX;
    }

    @Override
    public int blockY() {
        return this.blockY;
    }

    @Override
    public int blockZ() {
        return this.blockZ;
    }
}
