// Stand-in for the game's PalettedContainer: a palette plus a bit storage of palette ids, widened
// through onResize when the palette is full.
package net.minecraft.world.level.chunk;

import net.minecraft.core.IdMap;
import net.minecraft.util.BitStorage;

public class PalettedContainer<T> implements PaletteResize<T> {
    private final IdMap<T> registry;
    private final Strategy strategy;
    private Data<T> data;

    public PalettedContainer(IdMap<T> registry, Strategy strategy) {
        this.registry = registry;
        this.strategy = strategy;
        this.data = strategy.getConfiguration(registry, 0).createData(registry, this, strategy.size);
        // The first registry entry is always the starting value here; the game's constructor is
        // given the starting value.
        this.data.palette().idFor(registry.byId(0));
    }

    public T get(int x, int y, int z) {
        return this.get(this.strategy.getIndex(x, y, z));
    }

    private T get(int index) {
        return this.data.palette().valueFor(this.data.storage().get(index));
    }

    public T getAndSet(int x, int y, int z, T value) {
        int index = this.strategy.getIndex(x, y, z);
        T previous = this.get(index);
        // idFor may resize, so the storage is read after it.
        int id = this.data.palette().idFor(value);
        this.data.storage().set(index, id);
        return previous;
    }

    @Override
    public int onResize(int bits, T value) {
        Data<T> previous = this.data;
        this.data = this.strategy.getConfiguration(this.registry, bits).createData(this.registry, this, this.strategy.size);
        for (int i = 0; i < this.strategy.size; i++) {
            this.data.storage().set(i, this.data.palette().idFor(previous.palette().valueFor(previous.storage().get(i))));
        }
        return this.data.palette().idFor(value);
    }

    public record Data<T>(BitStorage storage, Palette<T> palette) {
    }

    public record Configuration<T>(int bits) {
        public Data<T> createData(IdMap<T> registry, PaletteResize<T> resize, int size) {
            // Only single-value and linear palettes exist here; the game moves to hash-map and
            // then global palettes as the bits grow.
            Palette<T> palette = this.bits == 0 ? new SingleValuePalette<>(resize) : new LinearPalette<>(this.bits, resize);
            return new Data<>(new BitStorage(this.bits, size), palette);
        }
    }

    public static class Strategy {
        /** 16 x 16 x 16 block states, at (y << 4 | z) << 4 | x. */
        public static final Strategy SECTION_STATES = new Strategy(4);
        /** 4 x 4 x 4 biomes, at (y << 2 | z) << 2 | x. */
        public static final Strategy SECTION_BIOMES = new Strategy(2);

        private final int sizeBits;
        private final int size;

        private Strategy(int sizeBits) {
            this.sizeBits = sizeBits;
            this.size = 1 << sizeBits * 3;
        }

        public int getIndex(int x, int y, int z) {
            return (y << this.sizeBits | z) << this.sizeBits | x;
        }

        public <A> Configuration<A> getConfiguration(IdMap<A> registry, int bits) {
            // The registry is ignored here; the game uses its size when choosing bits and
            // palettes.
            return new Configuration<>(bits);
        }
    }
}
