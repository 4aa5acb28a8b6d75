/*
 * Exercises the shared BlackBoxManager singleton against a belvera-data folder in the working
 * directory. Before each test the folder is wiped and re-created through earlyInitialize, so
 * records from earlier tests do not leak in.
 */
package com.belvera.blackbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BlackBoxManagerTest {
    /**
     * One instance serves all tests, so any setting a test changes must be put back.
     */
    private final BlackBoxManager blackBox = BlackBoxManager.getInstance();

    @BeforeEach
    void freshDataFolder() throws IOException {
        if (Files.exists(Paths.get("belvera-data"))) {
            try (Stream<Path> files = Files.walk(Paths.get("belvera-data"))) {
                // Reverse order visits the deepest paths first, so each folder is already empty
                // when it is deleted.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        blackBox.earlyInitialize();
    }

    @Test
    void previousCrashIsAnUncleanSessionWithItsCrashState() {
        assertNull(blackBox.checkPreviousCrash(), "no record, no crash");

        // A session started without markCleanShutdown counts as unclean, with no crash message
        // yet.
        blackBox.startSession();
        CrashState unclean = blackBox.checkPreviousCrash();
        assertFalse(unclean.wasCleanShutdown());
        assertNull(unclean.getCrashMessage());

        blackBox.setCurrentDimension("minecraft:the_nether");
        blackBox.recordCrash("boom", new IllegalStateException("boom"), List.of("moda", "modb"));
        CrashState crashed = blackBox.checkPreviousCrash();
        assertEquals("boom", crashed.getCrashMessage());
        assertEquals(List.of("moda", "modb"), crashed.getSuspectedModsList());
        assertEquals("minecraft:the_nether", crashed.getLastDimension());
        // The last known state carries the dimension that was set before the crash.
        assertTrue(crashed.getLastKnownState().contains("dim=minecraft:the_nether"));
        List<BlackBoxEntry> previous = crashed.getPreviousEntries();
        assertEquals(EntryType.CRASH, previous.get(previous.size() - 1).getType());

        blackBox.markCleanShutdown();
        CrashState clean = blackBox.checkPreviousCrash();
        assertTrue(clean.wasCleanShutdown());
        assertNull(clean.getCrashMessage(), "a clean shutdown drops the crash state");
    }

    @Test
    void entriesAreCappedKeepingTheNewest() {
        blackBox.setMaxEntries(3);
        try {
            // With a cap of 3, five actions leave a3 to a5; the tick then evicts a3, leaving a4,
            // a5 and Tick 7.
            for (int i = 1; i <= 5; i++) {
                blackBox.recordAction("a" + i);
            }
            blackBox.recordTick(7);
            assertEquals(List.of("a4", "a5", "Tick 7"), messages(blackBox.getRecentEntries(10)));
            // A count below the size yields the newest entries, still oldest first.
            assertEquals(List.of("a5", "Tick 7"), messages(blackBox.getRecentEntries(2)));
            assertEquals(List.of("a4", "a5"), messages(blackBox.getEntriesByType(EntryType.ACTION)));
        } finally {
            // Restored in finally so the shared singleton is not left capped at 3 for later tests.
            blackBox.setMaxEntries(1000);
        }
    }

    @Test
    void entriesAreFlushedAtTheInterval() throws InterruptedException {
        blackBox.setFlushIntervalMs(1000);
        blackBox.initialize();
        blackBox.recordAction("flushed without a call");
        Path file = Paths.get("belvera-data", "blackbox.dat");
        // Polls up to 40 times at 100 ms, four seconds in all, for the background flush set to a
        // 1000 ms interval.
        for (int i = 0; i < 40 && !Files.exists(file); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.exists(file));
    }

    /**
     * Also used by CrashStateTest.
     */
    static List<String> messages(List<BlackBoxEntry> entries) {
        return entries.stream().map(BlackBoxEntry::getMessage).collect(Collectors.toList());
    }
}
