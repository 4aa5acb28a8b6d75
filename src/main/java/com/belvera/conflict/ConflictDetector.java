package com.belvera.conflict;

import com.belvera.blackbox.BlackBoxManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModDependency;

/**
 * Looks for conflicts among the loaded mods and guesses which mods a crash came from.
 */
public class ConflictDetector {

    /**
     * Mods the loader reports that are the game, Java and the loader themselves, never suspects.
     */
    private static final Set<String> BUILTIN_MODS = Set.of("minecraft", "java", "fabricloader");

    /**
     * Created on first use and kept for the life of the JVM.
     */
    private static ConflictDetector instance;

    private ConflictDetector() {}

    public static synchronized ConflictDetector getInstance() {
        if (instance == null) {
            instance = new ConflictDetector();
        }
        return instance;
    }

    /**
     * Records each conflict found as mod activity of the mod concerned, naming the other mod: an
     * id loaded twice, a declared dependency that is not loaded, and a mod that another declares
     * it breaks or conflicts with, loaded all the same.
     */
    public void scanForConflicts() {
        // Every id is gathered before dependencies are checked, so a dependency on a mod listed
        // later still counts as present.
        Set<String> loaded = new HashSet<>();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            String modId = mod.getMetadata().getId();
            // add is false from the second sighting on, so an id listed three times records two
            // entries.
            if (!loaded.add(modId)) {
                record(modId, ConflictType.DUPLICATE_MOD, modId);
            }
        }
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            for (ModDependency dependency : mod.getMetadata().getDependencies()) {
                ModDependency.Kind kind = dependency.getKind();
                // Only the id is compared; declared version ranges and other kinds of dependency
                // are not checked.
                boolean present = loaded.contains(dependency.getModId());
                if (kind == ModDependency.Kind.DEPENDS && !present) {
                    record(mod.getMetadata().getId(), ConflictType.MISSING_DEPENDENCY, dependency.getModId());
                } else if ((kind == ModDependency.Kind.BREAKS || kind == ModDependency.Kind.CONFLICTS) && present) {
                    record(mod.getMetadata().getId(), ConflictType.KNOWN_INCOMPATIBLE, dependency.getModId());
                }
            }
        }
    }

    private void record(String modId, ConflictType type, String otherModId) {
        BlackBoxManager.getInstance().recordModActivity(modId, type.getDescription() + ": " + otherModId);
    }

    /**
     * Ids of loaded mods that stand as a package segment of a class in the trace's "at" lines,
     * each once, in order of first appearance. For example "at com.examplemod.Foo.bar(Foo.java:1)"
     * gives ["examplemod"] when a mod with that id is loaded.
     */
    public List<String> getSuspectedModsFromStackTrace(String stackTrace) {
        Set<String> modIds = new HashSet<>();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            modIds.add(mod.getMetadata().getId());
        }
        // Without this, "java" from "java.base/java.lang.Thread.run" or "minecraft" from
        // net.minecraft frames would become suspects.
        modIds.removeAll(BUILTIN_MODS);

        Set<String> suspects = new LinkedHashSet<>();
        // trim drops the leading tab and any trailing carriage return. An empty trace gives one
        // empty line and no suspects.
        for (String line : stackTrace.split("\n")) {
            line = line.trim();
            if (!line.startsWith("at ")) continue;
            // "at module/pkg.Class.method(File.java:1)": the package is what precedes the class name.
            String frame = line.substring(3).split("\\(")[0];
            // With no module prefix, indexOf gives -1 and the whole frame is kept.
            frame = frame.substring(frame.indexOf('/') + 1);
            String[] segments = frame.split("\\.");
            // The last two segments are the class and the method:
            // "com.belvera.core.BelveRaMod.onInitialize" checks only com, belvera and core.
            for (int i = 0; i < segments.length - 2; i++) {
                if (modIds.contains(segments[i])) {
                    suspects.add(segments[i]);
                }
            }
        }
        return new ArrayList<>(suspects);
    }
}
