// Part of the stand-in host: stands in for Fabric Loader's Mixin bootstrap and Knot's class
// transformation hook, as a java.lang.instrument agent (java -javaagent:valraria-host.jar).
package host;

import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.Arrays;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class HostAgent implements ClassFileTransformer {
    private static final String DEFAULT_CONFIG = "valraria.mixins.json";
    private static final String[] SKIPPED = {"java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "org.objectweb.asm.", "com.google.", "org.slf4j.", "org.junit.",
            "org.apache.maven.", "host."};

    private final IMixinTransformer transformer;
    private final ThreadLocal<Boolean> busy = ThreadLocal.withInitial(() -> false);

    private HostAgent(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    public static void premain(String args, Instrumentation inst) throws Exception {
        // The agent argument is ignored, only this one fixed config is added and the side is
        // always CLIENT; Fabric Loader instead adds the mixin configs that each mod's
        // fabric.mod.json lists and takes the side from the running environment.
        String config = DEFAULT_CONFIG;
        // Mixin logs INFO to stdout, which is surefire's channel before the test JVM starts up.
        PrintStream out = System.out;
        System.setOut(System.err);
        IMixinTransformer transformer;
        try {
            MixinBootstrap.init();
            Mixins.addConfiguration(config);
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            HostMixinService service = (HostMixinService) MixinService.getService();
            service.enterDefaultPhase();
            transformer = service.createTransformer();
        } finally {
            System.setOut(out);
        }
        inst.addTransformer(new HostAgent(transformer));
        System.err.println("[host] mixins ready: " + config);
    }

    @Override
    public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined,
            ProtectionDomain domain, byte[] bytes) {
        if (loader == null || internalName == null || redefined != null) {
            return null;
        }
        String name = internalName.replace('/', '.');
        for (String prefix : SKIPPED) {
            if (name.startsWith(prefix)) {
                return null;
            }
        }
        if (busy.get()) {
            System.err.println("[host] WARNING: " + name + " loaded while Mixin was transforming"
                    + " another class; it is left untransformed");
            return null;
        }
        busy.set(true);
        try {
            byte[] result = transformer.transformClassBytes(name, name, bytes);
            if (result == null || result == bytes || Arrays.equals(result, bytes)) {
                return null;
            }
            return result;
        } catch (Throwable error) {
            // The JVM silently drops a transformer's exception, so it is printed here.
            System.err.println("[host] MIXIN FAILURE while transforming " + name + ": " + error);
            error.printStackTrace();
            return null;
        } finally {
            busy.set(false);
        }
    }
}
