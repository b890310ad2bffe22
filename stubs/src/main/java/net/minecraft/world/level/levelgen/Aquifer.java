// Stand-in for the game's Aquifer: what fills a position whose density is not solid.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public interface Aquifer {
    /** Null means solid: the generator's default block. */
    BlockState computeSubstance(DensityFunction.FunctionContext context, double substance);

    boolean shouldScheduleFluidUpdate();

    interface FluidPicker {
        FluidStatus computeFluid(int x, int y, int z);
    }

    class FluidStatus {
        private final int fluidLevel;
        private final BlockState fluidType;

        public FluidStatus(int fluidLevel, BlockState fluidType) {
            this.fluidLevel = fluidLevel;
            this.fluidType = fluidType;
        }

        /** The fluid below its level, air at and above it. */
        public BlockState at(int y) {
            return y < this.fluidLevel ? this.fluidType : Blocks.AIR.defaultBlockState();
        }
    }

    /**
     * Aquifers sit at random points of a grid of cells 16 wide and 12 high. The stand-in's own
     * substance rule only asks the global picker; the candidate grid is there for the mod.
     */
    class NoiseBasedAquifer implements Aquifer {
        private final FluidPicker globalFluidPicker;
        private final PositionalRandomFactory positionalRandomFactory;
        protected final FluidStatus[] aquiferCache;
        protected final long[] aquiferLocationCache;
        protected final DensityFunction barrierNoise;
        protected boolean shouldScheduleFluidUpdate;
        private final int minGridX;
        private final int minGridY;
        private final int minGridZ;
        private final int gridSizeX;
        private final int gridSizeZ;

        public NoiseBasedAquifer(ChunkPos chunk, int minY, int height, RandomState randomState, FluidPicker globalFluidPicker) {
            this.globalFluidPicker = globalFluidPicker;
            this.positionalRandomFactory = randomState.aquiferRandom();
            this.barrierNoise = randomState.barrierNoise();
            // A position's cell is ((x - 5) >> 4, floorDiv(y + 1, 12), (z - 5) >> 4); lookups reach
            // one cell east, south, up and down of it.
            this.minGridX = chunk.getMinBlockX() - 5 >> 4;
            this.minGridZ = chunk.getMinBlockZ() - 5 >> 4;
            this.minGridY = Math.floorDiv(minY + 1, 12) - 1;
            this.gridSizeX = (chunk.getMinBlockX() + 10 >> 4) + 2 - this.minGridX;
            this.gridSizeZ = (chunk.getMinBlockZ() + 10 >> 4) + 2 - this.minGridZ;
            int gridSizeY = Math.floorDiv(minY + height, 12) + 2 - this.minGridY;
            int size = this.gridSizeX * gridSizeY * this.gridSizeZ;
            this.aquiferCache = new FluidStatus[size];
            this.aquiferLocationCache = new long[size];
            Arrays.fill(this.aquiferLocationCache, Long.MAX_VALUE);
        }

        protected int getIndex(int gridX, int gridY, int gridZ) {
            return ((gridY - this.minGridY) * this.gridSizeZ + gridZ - this.minGridZ) * this.gridSizeX + gridX - this.minGridX;
        }

        // Near and above the surface an aquifer holds the global fluid. Deeper, at random, it holds
        // that or its own level: water, lava deep down, or none.
        private FluidStatus computeFluid(int x, int y, int z) {
            RandomSource random = this.positionalRandomFactory.at(x, y, z);
            int kind = random.nextInt(4);
            if (kind == 0 || y > 30) {
                return this.globalFluidPicker.computeFluid(x, y, z);
            }
            int level = kind == 3 ? Integer.MIN_VALUE : y - 4 + random.nextInt(12);
            Block fluid = kind == 2 && y < -20 ? Blocks.LAVA : Blocks.WATER;
            return new FluidStatus(level, fluid.defaultBlockState());
        }

        @Override
        public BlockState computeSubstance(DensityFunction.FunctionContext context, double substance) {
            this.shouldScheduleFluidUpdate = false;
            return substance > 0.0 ? null : this.globalFluidPicker.computeFluid(context.blockX(), context.blockY(), context.blockZ()).at(context.blockY());
        }

        @Override
        public boolean shouldScheduleFluidUpdate() {
            return this.shouldScheduleFluidUpdate;
        }
    }
}
