/*
 * Replaces the noise-based aquifer's substance computation with a version that keeps its working
 * data between calls on the same instance. For the current grid Y layer it caches the twelve
 * candidate aquifer locations of up to four (gridX, gridZ) cells. It also keeps the squared
 * distances from the last queried block to those candidates and updates them cheaply when the next
 * query moves along one axis. computeSubstance picks the three nearest candidates, loads their
 * fluid statuses lazily through getAquiferStatus, and combines distance similarities with
 * calculatePressure to choose a block state or null and to set shouldScheduleFluidUpdate.
 * noiseBoost$clearTransientCache drops all of this state, and the next computeSubstance call
 * rebuilds it.
 */
package cn.renralia.noise_boost.mixin.perf.noise;

import cn.renralia.noise_boost.noise.AquiferTransientCache;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(Aquifer.NoiseBasedAquifer.class)
public abstract class NoiseBasedAquiferMixin implements AquiferTransientCache {
    /**
     * Twelve candidates are the 2 x 3 x 2 neighbouring grid cells that getCandidateOffset visits
     * (offsetX 0..1, offsetY -1..1, offsetZ 0..1).
     */
    @Unique private static final int NOISE_BOOST_CANDIDATE_COUNT = 12;

    /**
     * Slots are chosen by the low bit of gridX and of gridZ, so four cells of one grid Y layer can
     * be cached side by side.
     */
    @Unique private static final int NOISE_BOOST_CANDIDATE_SLOT_COUNT = 4;

    /**
     * When the nearest candidate dominates (similarity12 <= 0), a fluid update is still scheduled
     * if similarity12 is at least this value, which means a distance gap of at most 44.
     */
    @Unique private static final double NOISE_BOOST_FLOWING_UPDATE_SIMILARITY = -0.76;

    @Shadow @Final private Aquifer.FluidPicker globalFluidPicker;
    @Shadow @Final private PositionalRandomFactory positionalRandomFactory;
    @Shadow @Final protected Aquifer.FluidStatus[] aquiferCache;
    @Shadow @Final protected long[] aquiferLocationCache;
    @Shadow @Final protected DensityFunction barrierNoise;
    @Shadow protected boolean shouldScheduleFluidUpdate;

    /**
     * Every slot belongs to this grid Y; a query in another layer clears all slots.
     */
    @Unique private int noiseBoost$cachedGridY;
    /**
     * Bit s is set when slot s holds complete candidates for cachedGridXs[s] and cachedGridZs[s].
     */
    @Unique private int noiseBoost$validCandidateSlots;
    @Unique private int[] noiseBoost$cachedGridXs;
    @Unique private int[] noiseBoost$cachedGridZs;
    /**
     * Indexed by slot * 12 + candidate; each value is an index into aquiferCache and
     * aquiferLocationCache.
     */
    @Unique private int[] noiseBoost$candidateCacheIndices;
    /**
     * Holds x, y, z triplets starting at (slot * 12 + candidate) * 3.
     */
    @Unique private int[] noiseBoost$candidateCoordinates;
    /**
     * Squared distances indexed by candidate 0..11 only, not by slot, so they are valid only for
     * the cell stored in distanceGridX/Y/Z.
     */
    @Unique private int[] noiseBoost$candidateDistances;
    /**
     * Per candidate, the growth of its squared distance when z rises by one, i.e. 1 - 2 * dz where
     * dz is the candidate z minus the query z.
     */
    @Unique private int[] noiseBoost$candidateDistanceDeltas;

    /**
     * Grid cell and block of the last query whose distances are held in candidateDistances.
     */
    @Unique private int noiseBoost$distanceGridX;
    @Unique private int noiseBoost$distanceGridY;
    @Unique private int noiseBoost$distanceGridZ;
    @Unique private int noiseBoost$distanceBlockX;
    @Unique private int noiseBoost$distanceBlockY;
    @Unique private int noiseBoost$distanceBlockZ;
    @Unique private boolean noiseBoost$distanceCacheValid;
    /**
     * Candidate indices 0..11 of the three nearest candidates at the last query, used to seed the
     * next selection.
     */
    @Unique private int noiseBoost$topCandidate1;
    @Unique private int noiseBoost$topCandidate2;
    @Unique private int noiseBoost$topCandidate3;
    @Unique private boolean noiseBoost$topCandidatesValid;

    @Shadow protected abstract int getIndex(int x, int y, int z);

    /**
     * The body never runs; Mixin binds this shadow to the target's own computeFluid.
     */
    @Shadow private Aquifer.FluidStatus computeFluid(int x, int y, int z) {
        throw new AssertionError();
    }

    /**
     * Returns null with no update for positive substance, lava when the global picker gives lava
     * at y, and otherwise a state chosen from the three nearest candidate aquifers, with barrier
     * pressure able to turn it into null.
     */
    @Overwrite
    @Nullable
    public BlockState computeSubstance(DensityFunction.FunctionContext pos, double substance) {
        int x = pos.blockX();
        int y = pos.blockY();
        int z = pos.blockZ();
        if (substance > 0.0) {
            this.shouldScheduleFluidUpdate = false;
            return null;
        }

        Aquifer.FluidStatus globalStatus = this.globalFluidPicker.computeFluid(x, y, z);
        if (globalStatus.at(y).is(Blocks.LAVA)) {
            this.shouldScheduleFluidUpdate = false;
            return Blocks.LAVA.defaultBlockState();
        }

        // Cells are 16 blocks wide in x and z with an offset of 5, and 12 tall with an offset of
        // 1; x = 20 gives 15 >> 4 = 0 and x = 21 gives 1, y = -1 gives 0 and y = -2 gives
        // floorDiv(-1, 12) = -1.
        int gridX = x - 5 >> 4;
        int gridY = Math.floorDiv(y + 1, 12);
        int gridZ = z - 5 >> 4;
        // Must run before the distance step, because it may fill the slot whose coordinates that
        // step reads.
        int candidateOffset = noiseBoost$getCandidateOffset(gridX, gridY, gridZ);

        // Counts how many coordinates differ from the block whose distances are stored.
        int changedAxes = 0;
        if (x != noiseBoost$distanceBlockX) {
            changedAxes++;
        }
        if (y != noiseBoost$distanceBlockY) {
            changedAxes++;
        }
        if (z != noiseBoost$distanceBlockZ) {
            changedAxes++;
        }

        // The distance array is shared by all slots, so old values are reusable only when the grid
        // cell is the same.
        boolean sameCandidateSet = noiseBoost$distanceCacheValid
                && gridX == noiseBoost$distanceGridX
                && gridY == noiseBoost$distanceGridY
                && gridZ == noiseBoost$distanceGridZ;
        // 0: unchanged position, 1: one step along +Z, 2: move along a single axis, 3: full recompute
        int distanceMode;
        int step = 0;
        int axis = 0;
        int previousAxisCoordinate = 0;
        if (!sameCandidateSet || changedAxes != 0) {
            // A move of exactly +1 in z reuses the stored deltas and needs no coordinate reads.
            if (sameCandidateSet
                    && x == noiseBoost$distanceBlockX
                    && y == noiseBoost$distanceBlockY
                    && z == noiseBoost$distanceBlockZ + 1) {
                distanceMode = 1;
            } else if (!sameCandidateSet || changedAxes != 1) {
                distanceMode = 3;
            } else {
                distanceMode = 2;
                // Exactly one axis changed; step may be any size, positive or negative.
                if (x != noiseBoost$distanceBlockX) {
                    step = x - noiseBoost$distanceBlockX;
                    axis = 0;
                    previousAxisCoordinate = noiseBoost$distanceBlockX;
                } else if (y != noiseBoost$distanceBlockY) {
                    step = y - noiseBoost$distanceBlockY;
                    axis = 1;
                    previousAxisCoordinate = noiseBoost$distanceBlockY;
                } else {
                    step = z - noiseBoost$distanceBlockZ;
                    axis = 2;
                    previousAxisCoordinate = noiseBoost$distanceBlockZ;
                }
            }
        } else {
            distanceMode = 0;
        }

        // Moving by s along an axis turns (c - p)^2 into (c - p - s)^2 = (c - p)^2 + s^2 - 2s(c -
        // p); for c - p = 3 and s = 1 this gives 9 + 1 - 6 = 4.
        int stepSquared = step * step;
        int doubledStep = step + step;
        int[] distances = this.noiseBoost$candidateDistances;
        int[] distanceDeltas = this.noiseBoost$candidateDistanceDeltas;
        for (int candidate = 0; candidate < NOISE_BOOST_CANDIDATE_COUNT; candidate++) {
            int cachedCandidate = candidateOffset + candidate;
            // Mode 0 leaves every distance as it is.
            if (distanceMode == 0) {
                continue;
            }
            if (distanceMode == 1) {
                // For dz = 3 the distance 9 plus delta -5 gives 4, and the delta becomes -3, which
                // gives 1 on the next +z step.
                distances[candidate] += distanceDeltas[candidate];
                distanceDeltas[candidate] += 2;
                continue;
            }
            if (distanceMode == 2) {
                int coordinateIndex = cachedCandidate * 3 + axis;
                int axisOffset = this.noiseBoost$candidateCoordinates[coordinateIndex] - previousAxisCoordinate;
                distances[candidate] += stepSquared - doubledStep * axisOffset;
                // Only a z move changes dz, so only then must the deltas be rebuilt; x and y moves
                // leave them valid.
                if (axis == 2) {
                    distanceDeltas[candidate] = 1 - 2 * (
                            this.noiseBoost$candidateCoordinates[coordinateIndex] - z
                    );
                }
                continue;
            }

            // A full recompute also resets each delta, so a later mode 1 step can rely on it.
            int coordinateIndex = cachedCandidate * 3;
            int dx = this.noiseBoost$candidateCoordinates[coordinateIndex] - x;
            int dy = this.noiseBoost$candidateCoordinates[coordinateIndex + 1] - y;
            int dz = this.noiseBoost$candidateCoordinates[coordinateIndex + 2] - z;
            distances[candidate] = dx * dx + dy * dy + dz * dz;
            distanceDeltas[candidate] = 1 - 2 * dz;
        }

        // Index -1 with MAX_VALUE distance marks an empty place, so any real candidate beats it.
        int candidate1 = -1;
        int candidate2 = -1;
        int candidate3 = -1;
        int distance1 = Integer.MAX_VALUE;
        int distance2 = Integer.MAX_VALUE;
        int distance3 = Integer.MAX_VALUE;
        // The previous top three are reordered by their new distances with three compare-and-swap
        // steps, which sort any three values.
        if (sameCandidateSet && this.noiseBoost$topCandidatesValid) {
            candidate1 = this.noiseBoost$topCandidate1;
            candidate2 = this.noiseBoost$topCandidate2;
            candidate3 = this.noiseBoost$topCandidate3;
            distance1 = distances[candidate1];
            distance2 = distances[candidate2];
            distance3 = distances[candidate3];

            if (noiseBoost$isBetter(candidate2, distance2, candidate1, distance1)) {
                int swapCandidate = candidate1;
                candidate1 = candidate2;
                candidate2 = swapCandidate;
                int swapDistance = distance1;
                distance1 = distance2;
                distance2 = swapDistance;
            }
            if (noiseBoost$isBetter(candidate3, distance3, candidate2, distance2)) {
                int swapCandidate = candidate2;
                candidate2 = candidate3;
                candidate3 = swapCandidate;
                int swapDistance = distance2;
                distance2 = distance3;
                distance3 = swapDistance;
            }
            if (noiseBoost$isBetter(candidate2, distance2, candidate1, distance1)) {
                int swapCandidate = candidate1;
                candidate1 = candidate2;
                candidate2 = swapCandidate;
                int swapDistance = distance1;
                distance1 = distance2;
                distance2 = swapDistance;
            }
        }

        // The seeds are skipped in the scan below, so none can enter the top three twice.
        int seededCandidate1 = candidate1;
        int seededCandidate2 = candidate2;
        int seededCandidate3 = candidate3;
        // Each remaining candidate is inserted into the sorted top three; ties on distance go to
        // the higher candidate index.
        for (int candidate = 0; candidate < NOISE_BOOST_CANDIDATE_COUNT; candidate++) {
            if (candidate == seededCandidate1 || candidate == seededCandidate2 || candidate == seededCandidate3) {
                continue;
            }
            int distance = distances[candidate];
            // A candidate that does not beat the current third place is ignored.
            if (!noiseBoost$isBetter(candidate, distance, candidate3, distance3)) {
                continue;
            }
            if (noiseBoost$isBetter(candidate, distance, candidate2, distance2)) {
                if (noiseBoost$isBetter(candidate, distance, candidate1, distance1)) {
                    candidate3 = candidate2;
                    distance3 = distance2;
                    candidate2 = candidate1;
                    distance2 = distance1;
                    candidate1 = candidate;
                    distance1 = distance;
                } else {
                    candidate3 = candidate2;
                    distance3 = distance2;
                    candidate2 = candidate;
                    distance2 = distance;
                }
            } else {
                candidate3 = candidate;
                distance3 = distance;
            }
        }

        // Stores the top three and the query position so the next call can seed and step from
        // them.
        this.noiseBoost$topCandidate1 = candidate1;
        this.noiseBoost$topCandidate2 = candidate2;
        this.noiseBoost$topCandidate3 = candidate3;
        this.noiseBoost$topCandidatesValid = true;
        this.noiseBoost$distanceGridX = gridX;
        this.noiseBoost$distanceGridY = gridY;
        this.noiseBoost$distanceGridZ = gridZ;
        this.noiseBoost$distanceBlockX = x;
        this.noiseBoost$distanceBlockY = y;
        this.noiseBoost$distanceBlockZ = z;
        this.noiseBoost$distanceCacheValid = true;

        Aquifer.FluidStatus status1 = noiseBoost$getAquiferStatus(candidateOffset + candidate1);
        // Similarity is 1 - (d2 - d1) / 25; with d1 = 10 and d2 = 20 it is 0.6, and it is 0 or
        // below once the gap reaches 25.
        double similarity12 = noiseBoost$similarity(distance1, distance2);
        BlockState state = status1.at(y);
        // The nearest aquifer dominates, so its state is returned without reading the other
        // statuses.
        if (similarity12 <= 0.0) {
            this.shouldScheduleFluidUpdate =
                    similarity12 >= NOISE_BOOST_FLOWING_UPDATE_SIMILARITY;
            return state;
        }
        // Water directly above global lava is returned as is, with an update scheduled.
        if (state.is(Blocks.WATER)
                && this.globalFluidPicker.computeFluid(x, y - 1, z).at(y - 1).is(Blocks.LAVA)) {
            this.shouldScheduleFluidUpdate = true;
            return state;
        }

        // NaN marks the barrier noise as not yet computed, so the up to three pressure calls below
        // compute it at most once.
        this.noiseBoost$barrierNoiseValue = Double.NaN;
        Aquifer.FluidStatus status2 = noiseBoost$getAquiferStatus(candidateOffset + candidate2);
        // A positive sum of substance and weighted pressure turns the block into null.
        double pressure12 = similarity12 * noiseBoost$calculatePressure(pos, status1, status2);
        if (substance + pressure12 > 0.0) {
            this.shouldScheduleFluidUpdate = false;
            return null;
        }

        Aquifer.FluidStatus status3 = noiseBoost$getAquiferStatus(candidateOffset + candidate3);
        double similarity13 = noiseBoost$similarity(distance1, distance3);
        // The first-third and second-third pairs count only when their similarity is positive.
        if (similarity13 > 0.0 && substance + similarity12 * similarity13
                * noiseBoost$calculatePressure(pos, status1, status3) > 0.0) {
            this.shouldScheduleFluidUpdate = false;
            return null;
        }

        double similarity23 = noiseBoost$similarity(distance2, distance3);
        if (similarity23 > 0.0 && substance + similarity12 * similarity23
                * noiseBoost$calculatePressure(pos, status2, status3) > 0.0) {
            this.shouldScheduleFluidUpdate = false;
            return null;
        }

        // No pressure check returned null, so the nearest aquifer's state is used and an update is
        // scheduled.
        this.shouldScheduleFluidUpdate = true;
        return state;
    }

    /**
     * Returns the offset slot * 12 of the slot holding this cell's twelve candidates, allocating
     * the arrays on first use or after a clear and filling the slot when it is missing or holds
     * another cell.
     */
    @Unique
    private int noiseBoost$getCandidateOffset(int gridX, int gridY, int gridZ) {
        // The arrays are null at first use and after noiseBoost$clearTransientCache.
        if (this.noiseBoost$candidateCacheIndices == null) {
            this.noiseBoost$cachedGridXs = new int[NOISE_BOOST_CANDIDATE_SLOT_COUNT];
            this.noiseBoost$cachedGridZs = new int[NOISE_BOOST_CANDIDATE_SLOT_COUNT];
            this.noiseBoost$candidateCacheIndices =
                    new int[NOISE_BOOST_CANDIDATE_SLOT_COUNT * NOISE_BOOST_CANDIDATE_COUNT];
            this.noiseBoost$candidateCoordinates =
                    new int[NOISE_BOOST_CANDIDATE_SLOT_COUNT * NOISE_BOOST_CANDIDATE_COUNT * 3];
            this.noiseBoost$candidateDistances = new int[NOISE_BOOST_CANDIDATE_COUNT];
            this.noiseBoost$candidateDistanceDeltas = new int[NOISE_BOOST_CANDIDATE_COUNT];
            this.noiseBoost$cachedGridY = gridY;
        } else if (gridY != this.noiseBoost$cachedGridY) {
            this.noiseBoost$cachedGridY = gridY;
            this.noiseBoost$validCandidateSlots = 0;
        }

        // The slot comes from parity bits: gridX = 3 and gridZ = -2 give (1 << 1) | 0 = 2; cells
        // with the same parities share a slot, so the stored coordinates are checked too.
        int slot = ((gridX & 1) << 1) | (gridZ & 1);
        int slotMask = 1 << slot;
        int candidateOffset = slot * NOISE_BOOST_CANDIDATE_COUNT;
        if (((this.noiseBoost$validCandidateSlots & slotMask) != 0)
                && this.noiseBoost$cachedGridXs[slot] == gridX
                && this.noiseBoost$cachedGridZs[slot] == gridZ) {
            return candidateOffset;
        }

        // Candidate index = offsetX * 6 + (offsetY + 1) * 2 + offsetZ, and the tie-break in
        // isBetter depends on this order.
        int candidate = 0;
        for (int offsetX = 0; offsetX <= 1; offsetX++) {
            for (int offsetY = -1; offsetY <= 1; offsetY++) {
                for (int offsetZ = 0; offsetZ <= 1; offsetZ++) {
                int candidateGridX = gridX + offsetX;
                int candidateGridY = gridY + offsetY;
                int candidateGridZ = gridZ + offsetZ;
                int cacheIndex = this.getIndex(candidateGridX, candidateGridY, candidateGridZ);
                long location = this.aquiferLocationCache[cacheIndex];
                // Long.MAX_VALUE marks an empty entry; the location is drawn from the positional
                // random at x in gridX * 16 + [0, 10), y in gridY * 12 + [0, 9), z in gridZ * 16 +
                // [0, 10), then written to the shared cache.
                if (location == Long.MAX_VALUE) {
                    RandomSource random = this.positionalRandomFactory.at(
                            candidateGridX, candidateGridY, candidateGridZ);
                    location = BlockPos.asLong(
                            candidateGridX * 16 + random.nextInt(10),
                            candidateGridY * 12 + random.nextInt(9),
                            candidateGridZ * 16 + random.nextInt(10)
                    );
                    this.aquiferLocationCache[cacheIndex] = location;
                }

                int cachedCandidate = candidateOffset + candidate;
                this.noiseBoost$candidateCacheIndices[cachedCandidate] = cacheIndex;
                int coordinateIndex = cachedCandidate * 3;
                this.noiseBoost$candidateCoordinates[coordinateIndex] = BlockPos.getX(location);
                this.noiseBoost$candidateCoordinates[coordinateIndex + 1] = BlockPos.getY(location);
                this.noiseBoost$candidateCoordinates[coordinateIndex + 2] = BlockPos.getZ(location);
                candidate++;
                }
            }
        }

        // The slot is marked valid only after all twelve entries are written.
        this.noiseBoost$cachedGridXs[slot] = gridX;
        this.noiseBoost$cachedGridZs[slot] = gridZ;
        this.noiseBoost$validCandidateSlots |= slotMask;
        return candidateOffset;
    }

    /**
     * Takes a slot offset plus candidate index; it reads the shared aquiferCache, and on a miss
     * computes the status at the candidate's coordinates and stores it there.
     */
    @Unique
    private Aquifer.FluidStatus noiseBoost$getAquiferStatus(int candidate) {
        int cacheIndex = this.noiseBoost$candidateCacheIndices[candidate];
        Aquifer.FluidStatus status = this.aquiferCache[cacheIndex];
        if (status != null) {
            return status;
        }

        int coordinateIndex = candidate * 3;
        status = this.computeFluid(
                this.noiseBoost$candidateCoordinates[coordinateIndex],
                this.noiseBoost$candidateCoordinates[coordinateIndex + 1],
                this.noiseBoost$candidateCoordinates[coordinateIndex + 2]
        );
        this.aquiferCache[cacheIndex] = status;
        return status;
    }

    /**
     * Barrier noise for the current computeSubstance call; NaN means not yet computed.
     */
    @Unique private double noiseBoost$barrierNoiseValue = Double.NaN;

    /**
     * Returns 2.0 for a lava and water pair and 0.0 for equal levels; otherwise it shapes y
     * against the midpoint of the two levels, adds barrier noise when the shape lies in [-2, 2],
     * and doubles the sum.
     */
    @Unique
    private double noiseBoost$calculatePressure(
            DensityFunction.FunctionContext context,
            Aquifer.FluidStatus first,
            Aquifer.FluidStatus second
    ) {
        int y = context.blockY();
        BlockState firstState = first.at(y);
        BlockState secondState = second.at(y);
        if ((firstState.is(Blocks.LAVA) && secondState.is(Blocks.WATER))
                || (firstState.is(Blocks.WATER) && secondState.is(Blocks.LAVA))) {
            return 2.0;
        }

        int firstLevel = ((AquiferFluidStatusAccessor) (Object) first).noiseBoost$getFluidLevel();
        int secondLevel = ((AquiferFluidStatusAccessor) (Object) second).noiseBoost$getFluidLevel();
        int levelDifference = Math.abs(firstLevel - secondLevel);
        if (levelDifference == 0) {
            return 0.0;
        }

        // For levels 60 and 64 at y = 63 the midpoint is 62, the offset 1.5, the half difference
        // 2, so distanceToEdge is 0.5 and the shape is 0.5 / 1.5.
        double midpoint = 0.5 * (firstLevel + secondLevel);
        double distanceFromMidpoint = y + 0.5 - midpoint;
        double halfDifference = levelDifference / 2.0;
        double distanceToEdge = halfDifference - Math.abs(distanceFromMidpoint);
        double pressureShape;
        if (distanceFromMidpoint > 0.0) {
            pressureShape = distanceToEdge > 0.0
                    ? distanceToEdge / 1.5
                    : distanceToEdge / 2.5;
        } else {
            // At or below the midpoint the edge distance is shifted by 3 before scaling.
            double shiftedDistance = 3.0 + distanceToEdge;
            pressureShape = shiftedDistance > 0.0
                    ? shiftedDistance / 3.0
                    : shiftedDistance / 10.0;
        }

        double barrier;
        // Outside [-2, 2] the barrier noise is never evaluated.
        if (pressureShape < -2.0 || pressureShape > 2.0) {
            barrier = 0.0;
        } else {
            barrier = this.noiseBoost$barrierNoiseValue;
            if (Double.isNaN(barrier)) {
                barrier = this.barrierNoise.compute(context);
                this.noiseBoost$barrierNoiseValue = barrier;
            }
        }
        return 2.0 * (barrier + pressureShape);
    }

    @Unique
    private static double noiseBoost$similarity(int nearestPositionDistance, int secondPositionDistance) {
        return 1.0 - (secondPositionDistance - nearestPositionDistance) / 25.0;
    }

    @Unique
    private static boolean noiseBoost$isBetter(
            int candidate,
            int distance,
            int currentCandidate,
            int currentDistance
    ) {
        // A smaller distance wins; equal distances go to the larger candidate index, so the
        // ranking stays fixed whatever the scan order.
        return distance < currentDistance
                || distance == currentDistance && candidate > currentCandidate;
    }

    /**
     * Drops the arrays and clears every validity flag, so no stale distance or top candidate is
     * read; getCandidateOffset reallocates on the next call.
     */
    @Override
    public void noiseBoost$clearTransientCache() {
        this.noiseBoost$cachedGridXs = null;
        this.noiseBoost$cachedGridZs = null;
        this.noiseBoost$candidateCacheIndices = null;
        this.noiseBoost$candidateCoordinates = null;
        this.noiseBoost$candidateDistances = null;
        this.noiseBoost$candidateDistanceDeltas = null;
        this.noiseBoost$validCandidateSlots = 0;
        this.noiseBoost$distanceCacheValid = false;
        this.noiseBoost$topCandidatesValid = false;
        this.noiseBoost$barrierNoiseValue = Double.NaN;
    }
}
