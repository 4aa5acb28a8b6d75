/*
 * A serializable saved state holding an id, description, type, game tick, an epoch-millisecond
 * timestamp, two string maps of captured config and system values, and a stable flag;
 * getFormattedTimestamp turns the timestamp into local date and time.
 */
package com.belvera.snapshot;

import java.io.Serializable;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

/**
 * One saved state; SnapshotManager serializes each into belvera-data/snapshots/&lt;id&gt;.dat.
 */
public class StateSnapshot implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Static, so it is not serialized with a snapshot; the zone is the system default when the
     * class loads, so the same snapshot reads differently on machines in other zones.
     */
    private static final DateTimeFormatter FORMAT =
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    private String id;
    private long timestamp;
    private String description;
    private SnapshotType type;
    private long tick;
    /**
     * The getters hand out the live maps, so callers fill them in place; the setters replace the
     * reference, not the contents.
     */
    private Map<String, String> configState = new HashMap<>();
    private Map<String, String> systemState = new HashMap<>();
    private boolean stable;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public void setType(SnapshotType type) { this.type = type; }

    public void setTick(long tick) { this.tick = tick; }

    public Map<String, String> getConfigState() { return configState; }
    public void setConfigState(Map<String, String> configState) { this.configState = configState; }

    public Map<String, String> getSystemState() { return systemState; }
    public void setSystemState(Map<String, String> systemState) { this.systemState = systemState; }

    public boolean isStable() { return stable; }
    public void setStable(boolean stable) { this.stable = stable; }

    /**
     * Local date and time of the snapshot, for example "2026-12-12 06:14:07".
     */
    public String getFormattedTimestamp() {
        // The timestamp is read as milliseconds since the epoch, so 0 with a UTC system zone gives
        // 1970-01-01 00:00:00.
        return FORMAT.format(Instant.ofEpochMilli(timestamp));
    }
}
