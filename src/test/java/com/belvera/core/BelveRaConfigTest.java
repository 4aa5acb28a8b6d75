/*
 * Checks how BelveRaConfig loads config/belvera/belvera.properties, relative to the working
 * directory; the file is deleted before each test, so every load starts with no file.
 */
package com.belvera.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BelveRaConfigTest {
    private static final Path FILE = Paths.get("config", "belvera", "belvera.properties");

    @BeforeEach
    void noConfigFile() throws IOException {
        Files.deleteIfExists(FILE);
    }

    @Test
    void absentFileIsWrittenWithTheDefaults() throws IOException {
        // Loading with no file present writes one holding every default, read back here with
        // java.util.Properties.
        new BelveRaConfig().load();
        Properties written = new Properties();
        try (Reader reader = Files.newBufferedReader(FILE)) {
            written.load(reader);
        }
        assertEquals("5000", written.getProperty("blackbox.flush_interval_ms"));
        assertEquals("1000", written.getProperty("blackbox.max_entries"));
        assertEquals("10", written.getProperty("snapshot.max_count"));
        assertEquals("20", written.getProperty("blackbox.tick_interval"));
        assertEquals("true", written.getProperty("recovery.screen_enabled"));
    }

    @Test
    void partialFileKeepsTheOtherDefaultsAndABadNumberIsNotFatal() throws IOException {
        // Only two keys are given; the rest, conflict detection among them, keep their defaults.
        Files.writeString(FILE, "blackbox.max_entries=50\nrecovery.screen_enabled=false\n");
        BelveRaConfig partial = new BelveRaConfig();
        partial.load();
        assertEquals(50, partial.getMaxBlackBoxEntries());
        assertFalse(partial.isRecoveryScreenEnabled());
        assertEquals(20, partial.getTickRecordInterval());
        assertTrue(partial.isConflictDetectionEnabled());

        // An unparseable number falls back to its default of 1000 instead of making load throw.
        Files.writeString(FILE, "blackbox.max_entries=lots\n");
        BelveRaConfig bad = new BelveRaConfig();
        bad.load();
        assertEquals(1000, bad.getMaxBlackBoxEntries());
    }
}
