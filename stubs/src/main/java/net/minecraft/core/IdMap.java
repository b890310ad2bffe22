// Stand-in for the game's IdMap: the registry a container carries. The stand-in's palettes hold
// values directly, so it only gives new containers their first value, id 0.
package net.minecraft.core;

import java.util.List;

public class IdMap<T> {
    private final List<T> values;

    public IdMap(List<T> values) {
        this.values = List.copyOf(values);
    }

    public T byId(int id) {
        return this.values.get(id);
    }
}
