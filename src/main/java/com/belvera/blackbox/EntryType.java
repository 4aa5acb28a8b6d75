/*
 * Kinds of black-box entry, each with a readable display name; the manager's record methods set
 * six of them, and CrashState.getRecentActions filters on ACTION, ERROR and CRASH.
 */
package com.belvera.blackbox;

public enum EntryType {
    TICK("Tick"),
    ACTION("Action"),
    ERROR("Error"),
    CRASH("Crash"),
    CONFIG_CHANGE("Config Change"),
    MOD_ACTIVITY("Mod Activity"),
    DIMENSION_CHANGE("Dimension Change"),
    WORLD_LOAD("World Load"),
    WORLD_SAVE("World Save"),
    ENTITY_SPAWN("Entity Spawn"),
    BLOCK_CHANGE("Block Change"),
    MIXIN_APPLY("Mixin Apply"),
    CONFLICT_DETECTED("Conflict Detected");

    private final String displayName;

    EntryType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
