// Part of the stand-in host: stands in for Fabric Loader's Mixin bootstrap and Knot's class
// transformation hook, as a java.lang.instrument agent (java -javaagent:valraria-host.jar[=config]).
package host;

import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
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
    /** Mixin's generated classes (e.g. @ModifyArgs holders) live here and have no bytes on disk. */
    private static final String SYNTHETIC = "org/spongepowered/asm/synthetic/";

    private final IMixinTransformer transformer;
    private final Method defineClass;
    private final ThreadLocal<Boolean> busy = ThreadLocal.withInitial(() -> false);
    private final Set<String> synthetics = ConcurrentHashMap.newKeySet();

    private HostAgent(IMixinTransformer transformer, Method defineClass) {
        this.transformer = transformer;
        this.defineClass = defineClass;
    }

    /** The agent argument, if given, replaces the mod's config name (used by scratch tests). */
    public static void premain(String args, Instrumentation inst) throws Exception {
        String config = args == null || args.isBlank() ? DEFAULT_CONFIG : args.trim();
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
        // Synthetic classes must be defined by hand, so java.lang is opened to this agent.
        inst.redefineModule(Object.class.getModule(), Set.of(), Map.of(),
                Map.of("java.lang", Set.of(HostAgent.class.getModule())), Set.of(), Map.of());
        Method define = ClassLoader.class.getDeclaredMethod("defineClass",
                String.class, byte[].class, int.class, int.class, ProtectionDomain.class);
        define.setAccessible(true);
        inst.addTransformer(new HostAgent(transformer, define));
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
            defineSynthetics(loader, result);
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

    /** Defines, in the target's loader, each Mixin synthetic class the transformed class uses. */
    private void defineSynthetics(ClassLoader loader, byte[] classBytes) throws Exception {
        ClassReader reader = new ClassReader(classBytes);
        char[] buffer = new char[reader.getMaxStringLength()];
        for (int i = 1; i < reader.getItemCount(); i++) {
            int offset = reader.getItem(i);
            if (offset <= 0 || classBytes[offset - 1] != 7) { // 7 is CONSTANT_Class
                continue;
            }
            String ref = reader.readUTF8(offset, buffer);
            if (ref.startsWith(SYNTHETIC) && synthetics.add(ref)) {
                String dotted = ref.replace('/', '.');
                byte[] generated = transformer.generateClass(
                        MixinEnvironment.getCurrentEnvironment(), dotted);
                if (generated == null) {
                    throw new IllegalStateException("Mixin did not generate " + dotted);
                }
                defineClass.invoke(loader, dotted, generated, 0, generated.length, null);
            }
        }
    }
}
