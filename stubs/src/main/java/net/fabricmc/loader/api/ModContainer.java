package net.fabricmc.loader.api;

import com.google.gson.JsonObject;

import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * Stand-in for Fabric's ModContainer: one loaded mod and its fabric.mod.json.
 */
public class ModContainer {
    final JsonObject json;
    private final ModMetadata metadata;

    ModContainer(JsonObject json) {
        this.json = json;
        this.metadata = new ModMetadata(json);
    }

    public ModMetadata getMetadata() {
        return metadata;
    }
}
