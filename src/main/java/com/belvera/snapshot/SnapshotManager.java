/*
 * Keeps a bounded, ordered set of StateSnapshot records in memory and mirrors them to disk: one
 * Java-serialized .dat file per snapshot, plus index.properties listing ids in creation order and
 * the last stable id. initialize should run first to create the directory and reload the indexed
 * snapshots. createSnapshot stamps a new id, time and BlackBoxManager tick, trims the oldest
 * entries beyond maxSnapshots, then rewrites the file and the index. The config and system
 * captures build on it, saving the file again with their state attached.
 */
package com.belvera.snapshot;

import com.belvera.blackbox.BlackBoxManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Snapshot manager.
 * Captures and stores snapshots of the game state.
 * Supports config backups, system state backups and marking snapshots as stable.
 */
public class SnapshotManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("belvera-snapshot");
    private static final Path SNAPSHOT_DIR = Paths.get("belvera-data", "snapshots");
    private static final Path SNAPSHOT_INDEX = SNAPSHOT_DIR.resolve("index.properties");

    private static SnapshotManager instance;
    private final Map<String, StateSnapshot> activeSnapshots;
    /**
     * Ids oldest first; creation, loading and trimming each update this list and activeSnapshots
     * together, keeping both in step.
     */
    private final List<String> snapshotHistory;
    private int maxSnapshots = 10;
    /**
     * Can name a snapshot that has since been trimmed; getLastStableSnapshot then falls back to a
     * scan.
     */
    private String lastStableSnapshotId = null;

    private SnapshotManager() {
        this.activeSnapshots = new LinkedHashMap<>();
        this.snapshotHistory = new ArrayList<>();
    }

    /**
     * Synchronized so concurrent first calls share one instance; the other methods take no lock.
     */
    public static synchronized SnapshotManager getInstance() {
        if (instance == null) {
            instance = new SnapshotManager();
        }
        return instance;
    }

    /**
     * Failures are logged, not thrown, leaving the manager empty.
     */
    public void initialize() {
        try {
            Files.createDirectories(SNAPSHOT_DIR);
            loadSnapshotIndex();
            LOGGER.info("[BelveRa] Snapshot manager initialized with {} snapshots", snapshotHistory.size());
        } catch (IOException e) {
            LOGGER.error("[BelveRa] Failed to initialize snapshot manager", e);
        }
    }

    /**
     * With maxSnapshots at 0 the new id is trimmed immediately, so the capture methods find no
     * entry and skip attaching their state.
     */
    public String createSnapshot(String description, SnapshotType type) {
        String snapshotId = generateSnapshotId();
        StateSnapshot snapshot = new StateSnapshot();
        snapshot.setId(snapshotId);
        snapshot.setTimestamp(System.currentTimeMillis());
        snapshot.setDescription(description);
        snapshot.setType(type);
        snapshot.setTick(BlackBoxManager.getInstance().getCurrentTick());

        activeSnapshots.put(snapshotId, snapshot);
        snapshotHistory.add(snapshotId);

        // A loop because setMaxSnapshots can lower the cap: with 10 held and the cap set to 3, the
        // next create reaches 11 and removes 8.
        while (snapshotHistory.size() > maxSnapshots) {
            String oldId = snapshotHistory.remove(0);
            activeSnapshots.remove(oldId);
            deleteSnapshotFile(oldId);
        }

        saveSnapshot(snapshot);
        // Written after trimming, so the index lists only retained ids.
        saveSnapshotIndex();

        BlackBoxManager.getInstance().recordAction("Snapshot created: " + snapshotId + " - " + description);
        LOGGER.info("[BelveRa] Created snapshot: {} - {}", snapshotId, description);

        return snapshotId;
    }

    /**
     * The snapshot is written twice, first bare by createSnapshot, then with a copy of
     * configValues; a null map throws after the bare snapshot is stored.
     */
    public void captureConfigState(String configName, Map<String, String> configValues) {
        String snapshotId = createSnapshot("Config backup: " + configName, SnapshotType.CONFIG);
        StateSnapshot snapshot = activeSnapshots.get(snapshotId);
        if (snapshot != null) {
            snapshot.setConfigState(new HashMap<>(configValues));
            saveSnapshot(snapshot);
        }
    }

    public void captureSystemState(String systemName, Map<String, Object> systemState) {
        String snapshotId = createSnapshot("System backup: " + systemName, SnapshotType.SYSTEM);
        StateSnapshot snapshot = activeSnapshots.get(snapshotId);
        if (snapshot != null) {
            Map<String, String> stringState = new HashMap<>();
            for (Map.Entry<String, Object> entry : systemState.entrySet()) {
                // String.valueOf turns null into "null" and keeps only each object's toString
                // form.
                stringState.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            snapshot.setSystemState(stringState);
            saveSnapshot(snapshot);
        }
    }

    /**
     * Unknown ids are ignored. Otherwise the flag is written to the snapshot file and the id to
     * the index, so both survive a restart.
     */
    public void markAsStable(String snapshotId) {
        if (activeSnapshots.containsKey(snapshotId)) {
            lastStableSnapshotId = snapshotId;
            StateSnapshot snapshot = activeSnapshots.get(snapshotId);
            snapshot.setStable(true);
            saveSnapshot(snapshot);
            saveSnapshotIndex();

            BlackBoxManager.getInstance().recordAction("Marked snapshot as stable: " + snapshotId);
            LOGGER.info("[BelveRa] Marked snapshot as stable: {}", snapshotId);
        }
    }

    public void markCurrentAsStable() {
        if (!snapshotHistory.isEmpty()) {
            markAsStable(snapshotHistory.get(snapshotHistory.size() - 1));
        }
    }

    /**
     * Prefers the recorded stable id while it is still held, otherwise scans newest to oldest for
     * a stable flag; returns null if none is found.
     */
    public StateSnapshot getLastStableSnapshot() {
        if (lastStableSnapshotId != null && activeSnapshots.containsKey(lastStableSnapshotId)) {
            return activeSnapshots.get(lastStableSnapshotId);
        }

        for (int i = snapshotHistory.size() - 1; i >= 0; i--) {
            StateSnapshot snapshot = activeSnapshots.get(snapshotHistory.get(i));
            if (snapshot != null && snapshot.isStable()) {
                return snapshot;
            }
        }

        return null;
    }

    public StateSnapshot getSnapshot(String snapshotId) {
        return activeSnapshots.get(snapshotId);
    }

    /**
     * Returns a new list in creation order; changing it does not affect the manager.
     */
    public List<StateSnapshot> getAllSnapshots() {
        List<StateSnapshot> result = new ArrayList<>();
        for (String id : snapshotHistory) {
            StateSnapshot snapshot = activeSnapshots.get(id);
            if (snapshot != null) {
                result.add(snapshot);
            }
        }
        return result;
    }

    /**
     * Logs a warning and returns false for an unknown id; otherwise records the restore and
     * returns true.
     */
    public boolean restoreSnapshot(String snapshotId) {
        StateSnapshot snapshot = activeSnapshots.get(snapshotId);
        if (snapshot == null) {
            LOGGER.warn("[BelveRa] Snapshot not found: {}", snapshotId);
            return false;
        }

        BlackBoxManager.getInstance().recordAction("Restoring snapshot: " + snapshotId);
        LOGGER.info("[BelveRa] Restoring snapshot: {} - {}", snapshotId, snapshot.getDescription());

        return true;
    }

    public boolean restoreLastStable() {
        StateSnapshot stable = getLastStableSnapshot();
        if (stable != null) {
            return restoreSnapshot(stable.getId());
        }
        LOGGER.warn("[BelveRa] No stable snapshot available");
        return false;
    }

    public void saveCurrentState() {
        createSnapshot("Auto-save on shutdown", SnapshotType.AUTO);
        saveSnapshotIndex();
    }

    /**
     * The current millisecond plus the first 8 characters of a random UUID; neither contains a
     * comma, which the comma-joined index depends on.
     */
    private String generateSnapshotId() {
        return "snap_" + System.currentTimeMillis() + "_" +
               UUID.randomUUID().toString().substring(0, 8);
    }

    private void saveSnapshot(StateSnapshot snapshot) {
        try {
            Path snapshotFile = SNAPSHOT_DIR.resolve(snapshot.getId() + ".dat");
            try (ObjectOutputStream oos = new ObjectOutputStream(
                    Files.newOutputStream(snapshotFile))) {
                oos.writeObject(snapshot);
            }
        } catch (IOException e) {
            LOGGER.error("[BelveRa] Failed to save snapshot: {}", snapshot.getId(), e);
        }
    }

    /**
     * Any exception, including a failed cast, yields null, so one bad file does not abort the
     * index load.
     */
    private StateSnapshot loadSnapshot(String snapshotId) {
        try {
            Path snapshotFile = SNAPSHOT_DIR.resolve(snapshotId + ".dat");
            if (!Files.exists(snapshotFile)) {
                return null;
            }
            try (ObjectInputStream ois = new ObjectInputStream(
                    Files.newInputStream(snapshotFile))) {
                return (StateSnapshot) ois.readObject();
            }
        } catch (Exception e) {
            LOGGER.error("[BelveRa] Failed to load snapshot: {}", snapshotId, e);
            return null;
        }
    }

    private void deleteSnapshotFile(String snapshotId) {
        try {
            Path snapshotFile = SNAPSHOT_DIR.resolve(snapshotId + ".dat");
            Files.deleteIfExists(snapshotFile);
        } catch (IOException e) {
            LOGGER.error("[BelveRa] Failed to delete snapshot file: {}", snapshotId, e);
        }
    }

    /**
     * Rewrites the whole index; a null stable id is stored as an empty string, and loading reads
     * only snapshot_ids and last_stable.
     */
    private void saveSnapshotIndex() {
        try {
            Properties props = new Properties();
            props.setProperty("snapshot_count", String.valueOf(snapshotHistory.size()));
            props.setProperty("snapshot_ids", String.join(",", snapshotHistory));
            props.setProperty("last_stable", lastStableSnapshotId != null ? lastStableSnapshotId : "");
            props.setProperty("last_update", DateTimeFormatter.ISO_INSTANT.format(Instant.now()));

            try (OutputStream os = Files.newOutputStream(SNAPSHOT_INDEX)) {
                props.store(os, "BelveRa Snapshot Index");
            }
        } catch (IOException e) {
            LOGGER.error("[BelveRa] Failed to save snapshot index", e);
        }
    }

    private void loadSnapshotIndex() {
        try {
            if (Files.exists(SNAPSHOT_INDEX)) {
                Properties props = new Properties();
                try (InputStream is = Files.newInputStream(SNAPSHOT_INDEX)) {
                    props.load(is);
                }

                // Ids whose file is missing or unreadable are dropped while the stored order is
                // kept, so the loaded history can be shorter than the list.
                String ids = props.getProperty("snapshot_ids", "");
                if (!ids.isEmpty()) {
                    String[] idArray = ids.split(",");
                    for (String id : idArray) {
                        id = id.trim();
                        if (!id.isEmpty()) {
                            StateSnapshot snapshot = loadSnapshot(id);
                            if (snapshot != null) {
                                activeSnapshots.put(id, snapshot);
                                snapshotHistory.add(id);
                            }
                        }
                    }
                }

                // Empty maps back to null; the id is not checked against the loaded snapshots.
                lastStableSnapshotId = props.getProperty("last_stable", null);
                if (lastStableSnapshotId != null && lastStableSnapshotId.isEmpty()) {
                    lastStableSnapshotId = null;
                }
            }
        } catch (IOException e) {
            LOGGER.error("[BelveRa] Failed to load snapshot index", e);
        }
    }

    /**
     * No bounds check; a lower cap takes effect at the next createSnapshot.
     */
    public void setMaxSnapshots(int max) {
        this.maxSnapshots = max;
    }
}
