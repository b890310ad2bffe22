// Stand-in for the game's start: makes a world from a seed and generates the chunks named on the
// command line, printing what they hold. Run it with the agent, which applies the mod. Not part of
// the mod.
package host;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;

public class Generate {
    public static void main(String[] args) {
        if (!Agent.started) {
            throw new IllegalStateException("Start with -javaagent:stubs/target/stubs.jar so the mod is loaded");
        }
        if (args.length < 2) {
            System.err.println("usage: Generate <seed> <chunkX,chunkZ>...");
            System.exit(2);
        }
        World world = new World(Long.parseLong(args[0]));
        for (int i = 1; i < args.length; i++) {
            String[] xz = args[i].split(",");
            // Only the biome and noise steps run here, while the game goes on to later steps such
            // as surface rules, carvers and features, so the printed counts reflect raw noise
            // terrain.
            ChunkAccess chunk = world.generate(world.generator, world.newChunk(Integer.parseInt(xz[0]), Integer.parseInt(xz[1])));
            Map<String, Integer> blocks = new TreeMap<>();
            Map<String, Integer> biomes = new TreeMap<>();
            for (int y = chunk.getMinBuildHeight(); y < chunk.getMinBuildHeight() + chunk.getHeight(); y++) {
                for (int column = 0; column < 256; column++) {
                    blocks.merge(chunk.getBlockState(column & 15, y, column >> 4).toString(), 1, Integer::sum);
                }
            }
            for (LevelChunkSection section : chunk.getSections()) {
                for (int quart = 0; quart < 64; quart++) {
                    biomes.merge(section.getBiomes().get(quart & 3, quart >> 4, quart >> 2 & 3).value().name(), 1, Integer::sum);
                }
            }
            StringBuilder line = new StringBuilder("chunk " + args[i] + ": blocks " + blocks + ", fluid updates " + chunk.getPostProcessing().size());
            for (Heightmap.Types type : Heightmap.Types.values()) {
                Heightmap heightmap = chunk.getOrCreateHeightmapUnprimed(type);
                int min = Integer.MAX_VALUE;
                int max = Integer.MIN_VALUE;
                for (int column = 0; column < 256; column++) {
                    int height = heightmap.getFirstAvailable(column & 15, column >> 4);
                    min = Math.min(min, height);
                    max = Math.max(max, height);
                }
                line.append(", ").append(type).append(' ').append(min).append("..").append(max);
            }
            System.out.println(line);
            System.out.println("  biomes " + biomes);
        }
    }
}
