package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.mixin.transformer.MixinTransformer;

/**
 * Stand-in for Fabric's Knot launcher, and the main class of the game jar: loads the mods, then
 * starts the game's main class through a class loader that weaves the mixins into each class as
 * it loads. The game, the mods and any other class are defined by that loader; Java, the loader
 * and Mixin stand-ins and their libraries stay with the parent, so both sides share them.
 */
public final class Knot extends ClassLoader {
    private static final String[] PARENT_ONLY = {"java.", "javax.", "jdk.", "sun.", "com.sun.",
        "org.objectweb.asm.", "com.google.gson.", "org.slf4j.", "net.fabricmc.", "org.spongepowered."};

    private Knot(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null && !isParentOnly(name)) {
                try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    if (in != null) {
                        byte[] bytes = MixinTransformer.transform(name, in.readAllBytes());
                        loaded = defineClass(name, bytes, 0, bytes.length);
                    }
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
            return loaded != null ? loaded : super.loadClass(name, resolve);
        }
    }

    private static boolean isParentOnly(String name) {
        for (String prefix : PARENT_ONLY) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }

    public static void main(String[] args) throws Throwable {
        Knot loader = new Knot(Knot.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        // Reads the mods and registers their mixin configs before any game class loads.
        FabricLoader.getInstance();
        try {
            // The game's main class is fixed here, while Fabric's Knot gets it from its game
            // provider.
            Class.forName("net.minecraft.client.main.Main", true, loader)
                .getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
