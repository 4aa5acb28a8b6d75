package net.fabricmc.loader.api.metadata;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Fabric's ModMetadata: the id and declared dependencies of one fabric.mod.json.
 */
public class ModMetadata {
    private final String id;
    private final List<ModDependency> dependencies = new ArrayList<>();

    public ModMetadata(JsonObject json) {
        id = json.get("id").getAsString();
        // Only these three keys are read; Fabric also reads recommends and suggests.
        for (ModDependency.Kind kind : ModDependency.Kind.values()) {
            JsonObject declared = json.getAsJsonObject(kind.name().toLowerCase(Locale.ROOT));
            if (declared != null) {
                for (String modId : declared.keySet()) {
                    dependencies.add(new ModDependency(kind, modId));
                }
            }
        }
    }

    public String getId() {
        return id;
    }

    public Collection<ModDependency> getDependencies() {
        return dependencies;
    }
}
