package com.belvera.ui;

import com.belvera.blackbox.BlackBoxManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages safe mode state.
 * When in safe mode, some features may be disabled to prevent crashes.
 */
public class SafeModeManager {
    
    private static final Logger LOGGER = LoggerFactory.getLogger("belvera-safemode");
    /**
     * Relative path, resolved against the process working directory.
     */
    private static final Path SAFE_MODE_FLAG = Paths.get("belvera-data", "safe_mode.flag");
    
    /**
     * Static, so the state is shared by all callers for the life of the process.
     */
    private static boolean safeModeEnabled = false;
    /**
     * Requested is set only by a choice made this session; enabled can also come from the flag
     * file left by an earlier run.
     */
    private static boolean safeModeRequested = false;
    
    /**
     * Enable safe mode.
     */
    public static void enableSafeMode() {
        safeModeRequested = true;
        // Memory state changes before the file write, so safe mode stays active for this session
        // even if the write fails.
        safeModeEnabled = true;
        
        try {
            // The parent folder may not exist on first use.
            Files.createDirectories(SAFE_MODE_FLAG.getParent());
            Files.writeString(SAFE_MODE_FLAG, "safe_mode_active");
            LOGGER.info("[BelveRa] Safe mode enabled");
        } catch (IOException e) {
            LOGGER.error("[BelveRa] Failed to write safe mode flag", e);
        }
        
        BlackBoxManager.getInstance().recordAction("Safe mode enabled");
    }
    
    /**
     * Disable safe mode.
     */
    public static void disableSafeMode() {
        safeModeRequested = false;
        // Cleared in memory even if deleting the file fails, in which case the next startup turns
        // safe mode back on.
        safeModeEnabled = false;
        
        try {
            Files.deleteIfExists(SAFE_MODE_FLAG);
            LOGGER.info("[BelveRa] Safe mode disabled");
        } catch (IOException e) {
            LOGGER.error("[BelveRa] Failed to delete safe mode flag", e);
        }
        
        BlackBoxManager.getInstance().recordAction("Safe mode disabled");
    }
    
    /**
     * Check if safe mode is currently active.
     */
    public static boolean isSafeModeEnabled() {
        return safeModeEnabled;
    }
    
    /**
     * Check if safe mode was requested (by user choice).
     */
    public static boolean wasSafeModeRequested() {
        return safeModeRequested;
    }
    
    /**
     * Check on startup if safe mode was active.
     */
    public static void checkSafeModeOnStartup() {
        // Only turns safe mode on and never off, and leaves safeModeRequested false. Any error is
        // logged and the mode stays as it was.
        try {
            if (Files.exists(SAFE_MODE_FLAG)) {
                safeModeEnabled = true;
                LOGGER.info("[BelveRa] Safe mode flag detected from previous session");
            }
        } catch (Exception e) {
            LOGGER.error("[BelveRa] Failed to check safe mode flag", e);
        }
    }
    
    /**
     * Get the safe mode status message.
     */
    public static String getSafeModeStatus() {
        if (safeModeEnabled) {
            return "SAFE MODE ACTIVE - Some features may be limited";
        }
        return "Normal Mode";
    }
}
