/*
 * Categories a snapshot is tagged with, each carrying a readable label; SnapshotManager itself
 * uses AUTO, CONFIG and SYSTEM.
 */
package com.belvera.snapshot;

public enum SnapshotType {
    MANUAL("Manual Snapshot"),
    AUTO("Automatic Snapshot"),
    CONFIG("Configuration Backup"),
    SYSTEM("System State Backup"),
    PRE_RELOAD("Pre-Reload Backup"),
    RECOVERY("Recovery Point");
    
    private final String displayName;
    
    SnapshotType(String displayName) {
        this.displayName = displayName;
    }
    
    public String getDisplayName() {
        return displayName;
    }
}
