/*
 * Finds the nearest leaf of a Climate.RTree to a target point, using the squared distance over
 * seven parameter axes, the seventh target coordinate being fixed at 0. Each thread reuses one
 * SearchState. The search seeds its bound with the tree's last result and then descends
 * depth-first, skipping any child that is not strictly closer than the best so far. The winning
 * leaf is written back to lastResult. A nested call on the same thread gets a new state, so the
 * outer search's bound and best leaf are not overwritten.
 */
package cn.renralia.noise_boost.noise;

import net.minecraft.world.level.biome.Climate;

public final class ClimateRTreeSearch {
    /**
     * Six climate axes plus a seventh whose target coordinate setTarget always sets to 0.
     */
    private static final int DIMENSIONS = 7;
    private static final ThreadLocal<SearchState> SEARCH_STATE = ThreadLocal.withInitial(SearchState::new);

    private ClimateRTreeSearch() {
    }

    public static <T> T search(Climate.RTree<T> tree, Climate.TargetPoint target) {
        return search(
                tree,
                target.temperature(),
                target.humidity(),
                target.continentalness(),
                target.erosion(),
                target.depth(),
                target.weirdness(),
                SEARCH_STATE.get()
        );
    }

    public static <T> T search(
            Climate.RTree<T> tree,
            long temperature,
            long humidity,
            long continentalness,
            long erosion,
            long depth,
            long weirdness,
            SearchState requestedState
    ) {
        // Re-entrant calls get a fresh state instead of clobbering the one in use.
        SearchState state = requestedState.inUse ? new SearchState() : requestedState;
        state.inUse = true;

        try {
            state.setTarget(temperature, humidity, continentalness, erosion, depth, weirdness);

            Climate.RTree.Node<T> root = tree.root;
            // A root leaf is returned directly, without computing any distance.
            if (root instanceof Climate.RTree.Leaf<T> rootLeaf) {
                tree.lastResult.set(rootLeaf);
                return rootLeaf.value;
            }

            // Seed the search bound with the previous result to prune more subtrees.
            Climate.RTree.Leaf<T> previous = tree.lastResult.get();
            state.bestLeaf = previous;
            // The previous result's distance becomes the starting bound; later candidates must
            // beat it strictly, so on a tie the previous leaf is kept.
            state.bestDistance = previous == null
                    ? Long.MAX_VALUE
                    : distance(previous, state.coordinates, Long.MAX_VALUE);

            searchSubTree((Climate.RTree.SubTree<T>) root, state);

            Climate.RTree.Leaf<T> result = (Climate.RTree.Leaf<T>) state.bestLeaf;
            tree.lastResult.set(result);
            return result.value;
        } finally {
            // Resetting in finally drops the leaf reference and frees the state even when the
            // search throws.
            state.bestLeaf = null;
            state.bestDistance = Long.MAX_VALUE;
            state.inUse = false;
        }
    }

    private static <T> void searchSubTree(Climate.RTree.SubTree<T> subTree, SearchState state) {
        for (Climate.RTree.Node<T> child : subTree.children) {
            long childDistance = distance(child, state.coordinates, state.bestDistance);
            // Equal distances never replace the best, so among ties the first found in traversal
            // order wins.
            if (childDistance >= state.bestDistance) {
                continue;
            }

            // Leaves update the bound at once, which tightens pruning for the siblings still to be
            // visited.
            if (child instanceof Climate.RTree.Leaf<?> childLeaf) {
                state.bestDistance = childDistance;
                state.bestLeaf = childLeaf;
            } else {
                searchSubTree((Climate.RTree.SubTree<T>) child, state);
            }
        }
    }

    // Squared distance, cut off early once it reaches the limit.
    private static long distance(Climate.RTree.Node<?> node, long[] coordinates, long limit) {
        long sum = 0L;
        Climate.Parameter[] parameterSpace = node.parameterSpace;
        for (int dimension = 0; dimension < DIMENSIONS; dimension++) {
            long axisDistance = parameterSpace[dimension].distance(coordinates[dimension]);
            sum += axisDistance * axisDistance;
            // Returns the limit itself once the partial sum reaches it; for example, with limit 20
            // and axis distances 3 then 4, the sum 9 then 25 stops and returns 20, which callers
            // treat as pruned.
            if (sum >= limit) {
                return limit;
            }
        }

        return sum;
    }

    /**
     * Reusable scratch for one search at a time: target coordinates, the best leaf and distance so
     * far, and an in-use flag.
     */
    public static final class SearchState {
        private final long[] coordinates = new long[DIMENSIONS];
        private Climate.RTree.Leaf<?> bestLeaf;
        private long bestDistance = Long.MAX_VALUE;
        private boolean inUse;

        private void setTarget(
                long temperature,
                long humidity,
                long continentalness,
                long erosion,
                long depth,
                long weirdness
        ) {
            coordinates[0] = temperature;
            coordinates[1] = humidity;
            coordinates[2] = continentalness;
            coordinates[3] = erosion;
            coordinates[4] = depth;
            coordinates[5] = weirdness;
            coordinates[6] = 0L;
        }
    }
}
