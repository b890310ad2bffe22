/*
 * Writes block states quickly into a chunk section. At construction it replaces the section's
 * state container with a new one using 4 bits per entry, then ORs palette ids directly into that
 * container's raw long array. A local table maps up to 16 distinct states, by reference, to their
 * palette ids, with air registered first. Each position must be written at most once, because
 * writes OR into the slot instead of replacing it. Block counts are not kept up to date while
 * writing; recalculateCounts asks the section to recount them.
 */
package cn.renralia.noise_boost.noise;

import cn.renralia.noise_boost.mixin.access.PalettedContainerAccessor;

import net.minecraft.core.IdMap;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.Palette;
import net.minecraft.world.level.chunk.PalettedContainer;

public final class FastChunkSection {
    private final LevelChunkSection section;
    private final long[] storage;
    private final Palette<BlockState> palette;
    private final BlockState[] states;
    private final int[] stateIds;
    private int stateCount;
    private int defaultIndex;

    public FastChunkSection(LevelChunkSection section) {
        this.section = section;
        this.states = new BlockState[16];
        // These are parallel tables of states and their palette ids; 16 entries match the 16
        // values that 4 bits can hold.
        this.stateIds = new int[16];

        // Replace the section's states with a fresh 4-bit container that is written directly.
        PalettedContainer<BlockState> container = section.getStates();
        PalettedContainerAccessor<BlockState> containerAccess = (PalettedContainerAccessor<BlockState>) container;
        IdMap<BlockState> registry = containerAccess.noiseBoost$getRegistry();
        PalettedContainer.Configuration<BlockState> configuration = PalettedContainer.Strategy.SECTION_STATES.getConfiguration(registry, 4);
        PalettedContainer.Data<BlockState> data = configuration.createData(registry, container, 4096);
        this.palette = data.palette();
        // The raw long array belongs to the new container, so writes here change the section
        // directly.
        this.storage = data.storage().getRaw();
        this.states[0] = FastWorldgen.AIR;
        this.stateIds[0] = this.palette.idFor(FastWorldgen.AIR);
        this.stateCount = 1;
        containerAccess.noiseBoost$setData(data);
    }

    public void setDefaultBlockState(int x, int y, int z, BlockState state) {
        // A defaultIndex of 0 means no default has been registered yet; the default state is
        // appended once, and its id is reused afterwards.
        if (this.defaultIndex == 0) {
            this.defaultIndex = appendState(state);
        }

        setBlockState(x, y, z, this.defaultIndex);
    }

    private int getIndex(BlockState state) {
        for (int i = 0; i < this.stateCount; i++) {
            // States are compared by reference; a match returns the cached palette id without
            // asking the palette.
            if (this.states[i] == state) {
                return this.stateIds[i];
            }
        }

        return appendState(state);
    }

    private int appendState(BlockState state) {
        // A 17th distinct state throws instead of growing beyond 4 bits.
        if (this.stateCount == this.states.length) {
            throw new IllegalStateException("Fast chunk palette exceeded 16 states");
        }

        int paletteId = this.palette.idFor(state);
        this.states[this.stateCount] = state;
        this.stateIds[this.stateCount++] = paletteId;
        return paletteId;
    }

    public void setBlockState(int x, int y, int z, BlockState state) {
        setBlockState(x, y, z, getIndex(state));
    }

    // Each long holds one row of 16 four-bit entries along x; assumes the slot is still zero.
    private void setBlockState(int x, int y, int z, long value) {
        // For example, x 3, y 2, z 5 selects long (2<<4|5) = 37 and shifts the id by 12 bits into
        // the fourth nibble.
        this.storage[y << 4 | z] |= value << (x << 2);
    }

    public void recalculateCounts() {
        // Delegates to the section to recount, since the direct writes above bypass its own
        // counting.
        this.section.recalcBlockCounts();
    }
}
