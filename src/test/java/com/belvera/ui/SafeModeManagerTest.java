/*
 * Checks that enabling safe mode creates belvera-data/safe_mode.flag, relative to the working
 * directory, that disabling removes it, and that the status text follows the flag.
 */
package com.belvera.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class SafeModeManagerTest {
    private static final Path FLAG = Paths.get("belvera-data", "safe_mode.flag");

    @Test
    void safeModeSetsAndClearsItsFlag() {
        SafeModeManager.enableSafeMode();
        assertTrue(Files.exists(FLAG));
        assertEquals("SAFE MODE ACTIVE - Some features may be limited", SafeModeManager.getSafeModeStatus());

        SafeModeManager.disableSafeMode();
        assertFalse(Files.exists(FLAG));
        assertEquals("Normal Mode", SafeModeManager.getSafeModeStatus());
    }
}
