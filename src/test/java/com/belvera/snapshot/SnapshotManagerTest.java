/*
 * Tests SnapshotManager against belvera-data/snapshots, clearing the files there before each test.
 * Managers are built by reflection, so a test can act out a later game start that reloads what the
 * earlier manager saved.
 */
package com.belvera.snapshot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SnapshotManagerTest {
    private static final Path DIR = Paths.get("belvera-data", "snapshots");

    private SnapshotManager snapshots;

    @BeforeEach
    void noSnapshots() throws Exception {
        if (Files.exists(DIR)) {
            // Only direct children are removed; the folder itself is kept.
            try (Stream<Path> files = Files.list(DIR)) {
                files.map(Path::toFile).forEach(File::delete);
            }
        }
        snapshots = nextStart();
    }

    /** A manager as the next start makes it, reading the index on disk. */
    private static SnapshotManager nextStart() throws ReflectiveOperationException {
        // The constructor is not public, so reflection makes a fresh manager outside the shared
        // instance, one per simulated start.
        Constructor<SnapshotManager> constructor = SnapshotManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        SnapshotManager manager = constructor.newInstance();
        manager.initialize();
        return manager;
    }

    @Test
    void oldestSnapshotsAreEvictedPastTheLimit() {
        snapshots.setMaxSnapshots(2);
        String first = snapshots.createSnapshot("one", SnapshotType.MANUAL);
        String second = snapshots.createSnapshot("two", SnapshotType.MANUAL);
        // With a limit of 2, the third snapshot evicts the first, both from the index and from
        // disk.
        String third = snapshots.createSnapshot("three", SnapshotType.MANUAL);
        assertEquals(List.of(second, third), snapshots.getAllSnapshots().stream().map(StateSnapshot::getId).toList());
        assertFalse(Files.exists(DIR.resolve(first + ".dat")));
    }

    @Test
    void capturedStateAndLastStableAreReloadedAtTheNextStart() throws IOException, ReflectiveOperationException {
        assertFalse(snapshots.restoreLastStable(), "nothing is stable yet");
        String stable = snapshots.createSnapshot("stable", SnapshotType.MANUAL);
        snapshots.markAsStable(stable);
        // Each capture makes a snapshot of its own after the stable one, which is why the next
        // start finds them at indexes 1 and 2.
        snapshots.captureConfigState("video", Map.of("fov", "90"));
        snapshots.captureSystemState("memory", Map.of("free", 512));

        SnapshotManager next = nextStart();
        assertEquals(stable, next.getLastStableSnapshot().getId());
        assertTrue(next.restoreLastStable());
        List<StateSnapshot> all = next.getAllSnapshots();
        assertEquals(Map.of("fov", "90"), all.get(1).getConfigState());
        // The integer 512 comes back as the string "512", because captured system values are
        // stored as strings.
        assertEquals(Map.of("free", "512"), all.get(2).getSystemState());
    }
}
