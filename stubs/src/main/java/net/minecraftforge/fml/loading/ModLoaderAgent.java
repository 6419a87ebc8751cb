/*
 * Stand-in for Forge's mod loader, run as a java agent: it finds every META-INF/mods.toml on the
 * class path, hands each [[mixins]] config to Mixin, weaves the mixins into classes as they load,
 * and then constructs every class of those mods that carries @Mod. A mixin that cannot be applied
 * fails its target class loudly.
 */
package net.minecraftforge.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class ModLoaderAgent {
    private static final String MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod;";

    private ModLoaderAgent() {}

    public static void premain(String arguments, Instrumentation instrumentation) throws Exception {
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        MixinBootstrap.init();
        List<URL> tomls = Collections.list(ClassLoader.getSystemResources("META-INF/mods.toml"));
        for (URL toml : tomls) for (String config : mixinConfigs(toml)) Mixins.addConfiguration(config);
        // Client and server run in one process, so the configs' client mixins apply too.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        IMixinTransformer transformer = StandInMixinService.startDefaultPhase();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (name == null || redefined != null || name.startsWith("java/") || name.startsWith("jdk/") || name.startsWith("sun/")
                        || name.startsWith("org/spongepowered/") || name.startsWith("org/objectweb/")
                        || name.startsWith("net/minecraftforge/fml/loading/")) return null;
                try {
                    String className = name.replace('/', '.');
                    return transformer.transformClassBytes(className, className, bytes);
                } catch (Throwable failure) {
                    // The JVM ignores a transformer's exception, so an unloadable class is returned instead.
                    failure.printStackTrace();
                    return new byte[]{1};
                }
            }
        });
        for (URL toml : tomls) for (String mod : modClasses(toml)) Class.forName(mod).getDeclaredConstructor().newInstance();
    }

    /** The config of every [[mixins]] table of a mods.toml. */
    static List<String> mixinConfigs(URL toml) throws IOException {
        List<String> configs = new ArrayList<>();
        String table = "";
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                line = line.trim();
                if (line.startsWith("[")) table = line;
                else if (table.equals("[[mixins]]") && line.matches("config\\s*=\\s*\".*\""))
                    configs.add(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
            }
        }
        return configs;
    }

    /** The classes annotated @Mod in the jar or folder that holds a mods.toml. */
    static List<String> modClasses(URL toml) throws Exception {
        List<String> mods = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    if (!entry.getName().endsWith(".class")) continue;
                    try (InputStream in = jar.getInputStream(entry)) { addIfMod(in.readAllBytes(), mods); }
                }
            }
        } else {
            Path root = new File(toml.toURI()).toPath().getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator)
                    addIfMod(Files.readAllBytes(file), mods);
            }
        }
        return mods;
    }

    private static void addIfMod(byte[] bytes, List<String> mods) {
        ClassReader reader = new ClassReader(bytes);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.equals(MOD_ANNOTATION)) mods.add(reader.getClassName().replace('/', '.'));
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
