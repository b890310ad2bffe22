// Stand-in for the game's DensityFunction: a value at a block position.
package net.minecraft.world.level.levelgen;

public interface DensityFunction {
    double compute(FunctionContext context);

    default void fillArray(double[] values, ContextProvider provider) {
        provider.fillAllDirectly(values, this);
    }

    interface FunctionContext {
        int blockX();

        int blockY();

        int blockZ();
    }

    /** Hands out the context for each index of an array being filled. */
    interface ContextProvider {
        FunctionContext forIndex(int index);

        void fillAllDirectly(double[] values, DensityFunction function);
    }

    record SinglePointContext(int blockX, int blockY, int blockZ) implements FunctionContext {
    }
}
