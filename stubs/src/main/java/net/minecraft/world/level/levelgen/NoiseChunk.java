// Stand-in for the game's NoiseChunk: terrain density sampled at the corners of cells 4 wide and
// 8 high, two slices of corners at a time, and interpolated trilinearly for each block. While a
// block is in hand the chunk is that block's FunctionContext.
package net.minecraft.world.level.levelgen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

public class NoiseChunk implements DensityFunction.FunctionContext {
    /**
     * Cell sizes are fixed here; the game takes them from the noise settings.
     */
    static final int CELL_WIDTH = 4;
    static final int CELL_HEIGHT = 8;

    private final int cellCountXZ;
    private final int cellCountY;
    private final int cellNoiseMinY;
    private final int firstCellX;
    private final int firstCellZ;
    private final List<NoiseInterpolator> interpolators = new ArrayList<>();
    private final Aquifer aquifer;
    private final DensityFunction finalDensity;
    private boolean interpolating;
    private int cellStartBlockX;
    private int cellStartBlockY;
    private int cellStartBlockZ;
    private int inCellX;
    private int inCellY;
    private int inCellZ;
    private long interpolationCounter;

    /** The context of each corner in a column being filled; the first anonymous class here. */
    private final DensityFunction.ContextProvider sliceFillingContextProvider = new DensityFunction.ContextProvider() {
        @Override
        public DensityFunction.FunctionContext forIndex(int index) {
            NoiseChunk.this.cellStartBlockY = (index + NoiseChunk.this.cellNoiseMinY) * CELL_HEIGHT;
            NoiseChunk.this.inCellY = 0;
            return NoiseChunk.this;
        }

        @Override
        public void fillAllDirectly(double[] values, DensityFunction function) {
            for (int i = 0; i < values.length; i++) {
                values[i] = function.compute(this.forIndex(i));
            }
        }
    };

    public NoiseChunk(int cellCountXZ, RandomState randomState, int firstBlockX, int firstBlockZ, int minY, int height,
            Aquifer.FluidPicker fluidPicker) {
        this.cellCountXZ = cellCountXZ;
        this.cellCountY = height / CELL_HEIGHT;
        this.cellNoiseMinY = Math.floorDiv(minY, CELL_HEIGHT);
        this.firstCellX = Math.floorDiv(firstBlockX, CELL_WIDTH);
        this.firstCellZ = Math.floorDiv(firstBlockZ, CELL_WIDTH);
        this.aquifer = new Aquifer.NoiseBasedAquifer(new ChunkPos(firstBlockX >> 4, firstBlockZ >> 4), minY, height, randomState, fluidPicker);
        // The density here is a single interpolated terrain function; the game builds it from the
        // noise router's final density, with structures, blending and caches wrapped in.
        this.finalDensity = new NoiseInterpolator(randomState.terrain());
    }

    public Aquifer aquifer() {
        return this.aquifer;
    }

    int cellWidth() {
        return CELL_WIDTH;
    }

    int cellHeight() {
        return CELL_HEIGHT;
    }

    @Override
    public int blockX() {
        return this.cellStartBlockX + this.inCellX;
    }

    @Override
    public int blockY() {
        return this.cellStartBlockY + this.inCellY;
    }

    @Override
    public int blockZ() {
        return this.cellStartBlockZ + this.inCellZ;
    }

    public void initializeForFirstCellX() {
        // Starting twice is not checked here; the game throws if interpolation is already on.
        this.interpolating = true;
        this.fillSlice(true, this.firstCellX);
    }

    public void advanceCellX(int cellX) {
        this.fillSlice(false, this.firstCellX + cellX + 1);
        this.cellStartBlockX = (this.firstCellX + cellX) * CELL_WIDTH;
    }

    private void fillSlice(boolean first, int cellX) {
        this.cellStartBlockX = cellX * CELL_WIDTH;
        this.inCellX = 0;
        for (int cellZ = 0; cellZ <= this.cellCountXZ; cellZ++) {
            this.cellStartBlockZ = (this.firstCellZ + cellZ) * CELL_WIDTH;
            this.inCellZ = 0;
            for (NoiseInterpolator interpolator : this.interpolators) {
                double[] column = (first ? interpolator.slice0 : interpolator.slice1)[cellZ];
                interpolator.noiseFiller.fillArray(column, this.sliceFillingContextProvider);
            }
        }
    }

    public void selectCellYZ(int cellY, int cellZ) {
        for (NoiseInterpolator interpolator : this.interpolators) {
            interpolator.selectCellYZ(cellY, cellZ);
        }
        this.cellStartBlockY = (cellY + this.cellNoiseMinY) * CELL_HEIGHT;
        this.cellStartBlockZ = (this.firstCellZ + cellZ) * CELL_WIDTH;
    }

    public void updateForY(int blockY, double deltaY) {
        this.inCellY = blockY - this.cellStartBlockY;
        for (NoiseInterpolator interpolator : this.interpolators) {
            interpolator.updateForY(deltaY);
        }
    }

    public void updateForX(int blockX, double deltaX) {
        this.inCellX = blockX - this.cellStartBlockX;
        for (NoiseInterpolator interpolator : this.interpolators) {
            interpolator.updateForX(deltaX);
        }
    }

    public void updateForZ(int blockZ, double deltaZ) {
        this.inCellZ = blockZ - this.cellStartBlockZ;
        this.interpolationCounter++;
        for (NoiseInterpolator interpolator : this.interpolators) {
            interpolator.updateForZ(deltaZ);
        }
    }

    public void swapSlices() {
        for (NoiseInterpolator interpolator : this.interpolators) {
            interpolator.swapSlices();
        }
    }

    public void stopInterpolation() {
        // Stopping is not checked here; the game throws if interpolation is not on.
        this.interpolating = false;
    }

    BlockState getInterpolatedState() {
        // Only the aquifer decides the block here; the game also runs ore veins after it.
        return this.aquifer.computeSubstance(this, this.finalDensity.compute(this));
    }

    private static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** Corner values of one function: slice0 at the cell's west side, slice1 at its east side. */
    public class NoiseInterpolator implements DensityFunction {
        private final DensityFunction noiseFiller;
        private double[][] slice0;
        private double[][] slice1;
        private double noise000;
        private double noise001;
        private double noise100;
        private double noise101;
        private double noise010;
        private double noise011;
        private double noise110;
        private double noise111;
        private double valueXZ00;
        private double valueXZ10;
        private double valueXZ01;
        private double valueXZ11;
        private double valueZ0;
        private double valueZ1;
        private double value;

        NoiseInterpolator(DensityFunction noiseFiller) {
            this.noiseFiller = noiseFiller;
            this.slice0 = new double[NoiseChunk.this.cellCountXZ + 1][NoiseChunk.this.cellCountY + 1];
            this.slice1 = new double[NoiseChunk.this.cellCountXZ + 1][NoiseChunk.this.cellCountY + 1];
            NoiseChunk.this.interpolators.add(this);
        }

        private void selectCellYZ(int cellY, int cellZ) {
            this.noise000 = this.slice0[cellZ][cellY];
            this.noise001 = this.slice0[cellZ + 1][cellY];
            this.noise100 = this.slice1[cellZ][cellY];
            this.noise101 = this.slice1[cellZ + 1][cellY];
            this.noise010 = this.slice0[cellZ][cellY + 1];
            this.noise011 = this.slice0[cellZ + 1][cellY + 1];
            this.noise110 = this.slice1[cellZ][cellY + 1];
            this.noise111 = this.slice1[cellZ + 1][cellY + 1];
        }

        private void updateForY(double deltaY) {
            this.valueXZ00 = lerp(deltaY, this.noise000, this.noise010);
            this.valueXZ10 = lerp(deltaY, this.noise100, this.noise110);
            this.valueXZ01 = lerp(deltaY, this.noise001, this.noise011);
            this.valueXZ11 = lerp(deltaY, this.noise101, this.noise111);
        }

        private void updateForX(double deltaX) {
            this.valueZ0 = lerp(deltaX, this.valueXZ00, this.valueXZ10);
            this.valueZ1 = lerp(deltaX, this.valueXZ01, this.valueXZ11);
        }

        private void updateForZ(double deltaZ) {
            this.value = lerp(deltaZ, this.valueZ0, this.valueZ1);
        }

        private void swapSlices() {
            double[][] swap = this.slice0;
            this.slice0 = this.slice1;
            this.slice1 = swap;
        }

        @Override
        public double compute(FunctionContext context) {
            // Outside interpolation, this chunk's own context falls through to the filler here;
            // the game throws instead.
            return context == NoiseChunk.this && NoiseChunk.this.interpolating ? this.value : this.noiseFiller.compute(context);
        }
    }
}
