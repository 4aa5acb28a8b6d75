package net.minecraft;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/**
 * Stand-in for the game's Text (class_2561): literal or translatable text. Translations come
 * from each loaded mod's assets/&lt;id&gt;/lang/en_us.json, as the game's resource loading gives them.
 */
public class class_2561 {
    private static Map<String, String> translations;

    private final String key;
    /** Null for literal text. */
    private final Object[] args;

    private class_2561(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    /** literal */
    public static class_2561 method_43470(String text) {
        return new class_2561(text, null);
    }

    /** translatable */
    public static class_2561 method_43471(String key) {
        return new class_2561(key, new Object[0]);
    }

    /** translatable, with arguments for its %s */
    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(key, args);
    }

    /**
     * The translation with its arguments filled in; the key where there is no translation.
     */
    public String getString() {
        if (args == null) return key;
        // Only en_us from each mod's assets is read here, while the game also reads its own and
        // the chosen language's files.
        String format = translations().get(key);
        return format == null ? key : String.format(format, args);
    }

    private static synchronized Map<String, String> translations() {
        if (translations == null) {
            translations = new HashMap<>();
            for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
                String file = "assets/" + mod.getMetadata().getId() + "/lang/en_us.json";
                try (InputStream in = class_2561.class.getClassLoader().getResourceAsStream(file)) {
                    if (in == null) continue;
                    JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                        .entrySet().forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return translations;
    }
}
