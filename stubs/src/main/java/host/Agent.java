// Stand-in for the mod loader's part (a java agent that applies Mixin); not part of the mod.
package host;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Enumeration;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public class Agent {
    /** Set once the mod's mixins are in place, so a start without the agent can refuse to run. */
    public static boolean started;

    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        addModConfigs();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);

        // gotoPhase is package-private; without DEFAULT no mixin is applied and nothing is logged.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, Phase.INIT);
        gotoPhase.invoke(null, Phase.DEFAULT);

        IMixinTransformer transformer = ((Service) MixinService.getService()).transformerFactory().createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined,
                    ProtectionDomain domain, byte[] bytes) {
                if (name == null || !(name.startsWith("net/minecraft/") || name.startsWith("cn/renralia/"))) {
                    return null;
                }
                try {
                    String dotted = name.replace('/', '.');
                    return transformer.transformClassBytes(dotted, dotted, bytes);
                } catch (Throwable t) {
                    // The JVM would swallow this and load the class unpatched: fail the whole run.
                    System.err.println("Mixin failed on " + name + ":");
                    t.printStackTrace();
                    System.err.flush();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
        started = true;
    }

    /** Adds the mixin configs each fabric.mod.json on the class path names, as Fabric would. */
    private static void addModConfigs() throws Exception {
        Enumeration<URL> mods = ClassLoader.getSystemResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            try (Reader in = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = new JsonParser().parse(in).getAsJsonObject();
                if (!mod.has("mixins")) {
                    continue;
                }
                for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                    // An entry is a config name, or an object with a "config" (and an "environment").
                    String config = entry.isJsonObject()
                            ? entry.getAsJsonObject().get("config").getAsString()
                            : entry.getAsString();
                    Mixins.addConfiguration(config);
                }
            }
        }
    }
}
