package net.fabricmc.loader.api.metadata;

/**
 * Stand-in for Fabric's ModDependency: one entry of a mod's depends, breaks or conflicts.
 */
public class ModDependency {

    /**
     * Each kind is read from the fabric.mod.json key of its lower-case name.
     */
    public enum Kind { DEPENDS, BREAKS, CONFLICTS }

    /**
     * Unlike Fabric's, no version range is kept, only the kind and the id.
     */
    private final Kind kind;
    private final String modId;

    public ModDependency(Kind kind, String modId) {
        this.kind = kind;
        this.modId = modId;
    }

    public Kind getKind() {
        return kind;
    }

    public String getModId() {
        return modId;
    }
}
