/*
 * Lists three built-in ids plus every fabric.mod.json on the class path, registers their mixin
 * configs, and creates entrypoints from declared class names.
 */
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.MixinTransformer;

/**
 * Stand-in for Fabric Loader: reads every fabric.mod.json on the class path, reports those mods
 * beside the built-in java, minecraft and fabricloader, hands each mod's mixin configs to the
 * Mixin stand-in and creates the entrypoints.
 */
public final class FabricLoader {
    private static FabricLoader instance;

    private final List<ModContainer> mods = new ArrayList<>();

    private FabricLoader() {
        for (String builtin : new String[] {"java", "minecraft", "fabricloader"}) {
            JsonObject json = new JsonObject();
            json.addProperty("id", builtin);
            mods.add(new ModContainer(json));
        }
        try {
            Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    // Each file is added without checks; the real Fabric Loader refuses to launch
                    // with an unmet depends or a loaded breaks, which here reach getAllMods.
                    mods.add(new ModContainer(json));
                    if (json.has("mixins")) {
                        for (JsonElement config : json.getAsJsonArray("mixins")) {
                            MixinTransformer.addConfiguration(config.getAsString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) {
            instance = new FabricLoader();
        }
        return instance;
    }

    public Collection<ModContainer> getAllMods() {
        return mods;
    }

    /**
     * Creates the entrypoints of every mod under the key, loading their classes through the
     * context class loader (the launcher's, which weaves the mixins).
     */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (ModContainer mod : mods) {
            JsonObject declared = mod.json.getAsJsonObject("entrypoints");
            if (declared == null || !declared.has(key)) continue;
            for (JsonElement name : declared.getAsJsonArray(key)) {
                try {
                    Class<?> entrypoint = Class.forName(name.getAsString(), true, Thread.currentThread().getContextClassLoader());
                    entrypoints.add(type.cast(entrypoint.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Could not create entrypoint " + name.getAsString(), e);
                }
            }
        }
        return entrypoints;
    }
}
