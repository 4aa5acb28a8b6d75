/*
 * Names the kinds of mod conflict that can be reported, each paired with a fixed human-readable
 * description.
 */
package com.belvera.conflict;

public enum ConflictType {
    MULTIPLE_MIXINS_SAME_TARGET("Multiple mixins targeting same class"),
    MULTIPLE_MIXINS_SAME_METHOD("Multiple mixins targeting same method"),
    OVERWRITE_CONFLICT("Mixin overwrite conflict"),
    KNOWN_INCOMPATIBLE("Known incompatible mods"),
    VERSION_MISMATCH("Version mismatch detected"),
    DUPLICATE_MOD("Duplicate mod detected"),
    MISSING_DEPENDENCY("Missing dependency");

    /**
     * Set once by the constructor and returned unchanged by getDescription.
     */
    private final String description;

    ConflictType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
