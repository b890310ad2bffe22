// Stand-in for the game's Climate: six quantized climate axes, biome points as ranges on them,
// and an R-tree over those points for the nearest-point search.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.level.levelgen.DensityFunction;

public final class Climate {
    private Climate() {
    }

    public static long quantizeCoord(float value) {
        return (long) (value * 10000.0F);
    }

    public record Parameter(long min, long max) {
        public static Parameter span(float min, float max) {
            // This stub builds a reversed range without any check when min is greater than max,
            // unlike the game's Climate.Parameter.span, which throws an IllegalArgumentException.
            return new Parameter(quantizeCoord(min), quantizeCoord(max));
        }

        /** How far the value lies outside the range; 0 inside it. */
        public long distance(long value) {
            return value < this.min ? this.min - value : value > this.max ? value - this.max : 0L;
        }
    }

    /** The offset is a seventh axis, on which every target sits at 0. */
    public record ParameterPoint(Parameter temperature, Parameter humidity, Parameter continentalness, Parameter erosion,
            Parameter depth, Parameter weirdness, long offset) {
        Parameter[] parameterSpace() {
            return new Parameter[] {this.temperature, this.humidity, this.continentalness, this.erosion, this.depth, this.weirdness,
                    new Parameter(this.offset, this.offset)};
        }
    }

    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth, long weirdness) {
        long[] coordinates() {
            return new long[] {this.temperature, this.humidity, this.continentalness, this.erosion, this.depth, this.weirdness, 0L};
        }
    }

    public record Sampler(DensityFunction temperature, DensityFunction humidity, DensityFunction continentalness,
            DensityFunction erosion, DensityFunction depth, DensityFunction weirdness) {
        /** Samples at the block of a quart position, each value narrowed to float and quantized. */
        public TargetPoint sample(int quartX, int quartY, int quartZ) {
            DensityFunction.FunctionContext at = new DensityFunction.SinglePointContext(quartX << 2, quartY << 2, quartZ << 2);
            return new TargetPoint(quantizeCoord((float) this.temperature.compute(at)), quantizeCoord((float) this.humidity.compute(at)),
                    quantizeCoord((float) this.continentalness.compute(at)), quantizeCoord((float) this.erosion.compute(at)),
                    quantizeCoord((float) this.depth.compute(at)), quantizeCoord((float) this.weirdness.compute(at)));
        }
    }

    public static class ParameterList<T> {
        private final List<Pair<ParameterPoint, T>> values;
        private final RTree<T> index;

        public ParameterList(List<Pair<ParameterPoint, T>> values) {
            this.values = List.copyOf(values);
            this.index = RTree.create(this.values);
        }

        /** The value whose point is nearest to the target, the first one on a tie, by a scan of all values. */
        public T findValue(TargetPoint target) {
            // This stub scans every value in list order and never reads the R-tree built in the
            // constructor or its lastResult cache, unlike the game, whose ParameterList finds the
            // value by searching that tree.
            long[] coordinates = target.coordinates();
            T best = null;
            long bestDistance = Long.MAX_VALUE;
            for (Pair<ParameterPoint, T> value : this.values) {
                long distance = 0L;
                Parameter[] space = value.getFirst().parameterSpace();
                for (int axis = 0; axis < space.length; axis++) {
                    long axisDistance = space[axis].distance(coordinates[axis]);
                    distance += axisDistance * axisDistance;
                }
                if (distance < bestDistance) {
                    best = value.getSecond();
                    bestDistance = distance;
                }
            }
            return best;
        }
    }

    /** Each node's parameter space spans all of its leaves. */
    public static class RTree<T> {
        private static final int CHILDREN_PER_NODE = 5;

        public final Node<T> root;
        public final ThreadLocal<Leaf<T>> lastResult = new ThreadLocal<>();

        private RTree(Node<T> root) {
            this.root = root;
        }

        // Built bottom-up: each level sorts its nodes along the next axis and groups them.
        static <T> RTree<T> create(List<Pair<ParameterPoint, T>> values) {
            // An empty list fails only at nodes.get(0) below, with an IndexOutOfBoundsException,
            // whereas the game's RTree.create rejects it up front with an
            // IllegalArgumentException.
            List<Node<T>> nodes = new ArrayList<>();
            for (Pair<ParameterPoint, T> value : values) {
                nodes.add(new Leaf<>(value.getFirst().parameterSpace(), value.getSecond()));
            }
            for (int axis = 0; nodes.size() > 1; axis = (axis + 1) % 7) {
                int sortAxis = axis;
                nodes.sort(Comparator.comparingLong(node -> node.parameterSpace[sortAxis].min() + node.parameterSpace[sortAxis].max()));
                List<Node<T>> parents = new ArrayList<>();
                for (int i = 0; i < nodes.size(); i += CHILDREN_PER_NODE) {
                    parents.add(new SubTree<>(nodes.subList(i, Math.min(i + CHILDREN_PER_NODE, nodes.size()))));
                }
                nodes = parents;
            }
            return new RTree<>(nodes.get(0));
        }

        public abstract static class Node<T> {
            public final Parameter[] parameterSpace;

            Node(Parameter[] parameterSpace) {
                this.parameterSpace = parameterSpace;
            }
        }

        public static class Leaf<T> extends Node<T> {
            public final T value;

            Leaf(Parameter[] parameterSpace, T value) {
                super(parameterSpace);
                this.value = value;
            }
        }

        public static class SubTree<T> extends Node<T> {
            public final Node<T>[] children;

            @SuppressWarnings("unchecked")
            SubTree(List<Node<T>> children) {
                super(span(children));
                this.children = children.toArray(new Node[0]);
            }

            private static Parameter[] span(List<? extends Node<?>> children) {
                Parameter[] space = children.get(0).parameterSpace.clone();
                for (Node<?> child : children) {
                    for (int axis = 0; axis < space.length; axis++) {
                        Parameter parameter = child.parameterSpace[axis];
                        space[axis] = new Parameter(Math.min(space[axis].min(), parameter.min()), Math.max(space[axis].max(), parameter.max()));
                    }
                }
                return space;
            }
        }
    }
}
