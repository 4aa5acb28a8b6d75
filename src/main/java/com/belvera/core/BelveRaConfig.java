/*
 * Reads and writes the mod's settings as a Java properties file. load creates the directory, fills
 * the fields from the file if it exists, or writes a file of defaults if it does not. save writes
 * every field back out. Errors are logged and never thrown, so callers always get usable values:
 * defaults, or whatever was parsed before a failure.
 */
package com.belvera.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Settings kept in config/belvera/belvera.properties, relative to the working directory.
 */
public class BelveRaConfig {
    
    /**
     * Relative to the process working directory, so the file's location depends on where the game
     * is launched from.
     */
    private static final Path CONFIG_DIR = Paths.get("config", "belvera");
    private static final Path CONFIG_FILE = CONFIG_DIR.resolve("belvera.properties");
    
    /**
     * These initialisers are the defaults. They must match the fallback strings in load and the
     * values save writes on first run.
     */
    private int blackBoxFlushIntervalMs = 5000;
    private int maxBlackBoxEntries = 1000;
    private int maxSnapshots = 10;
    private boolean enableConflictDetection = true;
    private boolean enableRecoveryScreen = true;
    private boolean verboseLogging = false;
    private int tickRecordInterval = 20;

    public void load() {
        try {
            // Creating the directory first lets the first-run save succeed when config/belvera
            // does not exist yet.
            Files.createDirectories(CONFIG_DIR);
            
            if (Files.exists(CONFIG_FILE)) {
                Properties props = new Properties();
                try (InputStream is = Files.newInputStream(CONFIG_FILE)) {
                    props.load(is);
                }
                
                // Each key falls back to the same default as its field, so a partial file keeps
                // the rest at defaults. A non-numeric value is logged like an IOException, and it
                // and the keys after it stay at defaults.
                blackBoxFlushIntervalMs = Integer.parseInt(props.getProperty("blackbox.flush_interval_ms", "5000"));
                maxBlackBoxEntries = Integer.parseInt(props.getProperty("blackbox.max_entries", "1000"));
                maxSnapshots = Integer.parseInt(props.getProperty("snapshot.max_count", "10"));
                // Boolean.parseBoolean gives true only for "true" in any letter case. A value such
                // as "yes" or "1" silently becomes false, even where the default is true.
                enableConflictDetection = Boolean.parseBoolean(props.getProperty("conflict.enabled", "true"));
                enableRecoveryScreen = Boolean.parseBoolean(props.getProperty("recovery.screen_enabled", "true"));
                verboseLogging = Boolean.parseBoolean(props.getProperty("logging.verbose", "false"));
                tickRecordInterval = Integer.parseInt(props.getProperty("blackbox.tick_interval", "20"));
            } else {
                save();
            }
        } catch (IOException | NumberFormatException e) {
            BelveRaMod.LOGGER.error("[BelveRa] Failed to load config", e);
        }
    }

    /**
     * Writes all seven keys each time, so the file always ends up complete even if it was partial
     * before.
     */
    public void save() {
        try {
            Files.createDirectories(CONFIG_DIR);
            
            Properties props = new Properties();
            props.setProperty("blackbox.flush_interval_ms", String.valueOf(blackBoxFlushIntervalMs));
            props.setProperty("blackbox.max_entries", String.valueOf(maxBlackBoxEntries));
            props.setProperty("snapshot.max_count", String.valueOf(maxSnapshots));
            props.setProperty("conflict.enabled", String.valueOf(enableConflictDetection));
            props.setProperty("recovery.screen_enabled", String.valueOf(enableRecoveryScreen));
            props.setProperty("logging.verbose", String.valueOf(verboseLogging));
            props.setProperty("blackbox.tick_interval", String.valueOf(tickRecordInterval));
            
            // newOutputStream truncates the existing file, so a failure partway through can leave
            // it shorter than before. The failure is logged, not thrown.
            try (OutputStream os = Files.newOutputStream(CONFIG_FILE)) {
                // The comment string becomes a header line at the top of the file, and store also
                // adds a timestamp line; load skips both as comments.
                props.store(os, "BelveRa Configuration - Minecraft 1.20");
            }
        } catch (IOException e) {
            BelveRaMod.LOGGER.error("[BelveRa] Failed to save config", e);
        }
    }

    public int getBlackBoxFlushIntervalMs() {
        return blackBoxFlushIntervalMs;
    }

    public int getMaxBlackBoxEntries() {
        return maxBlackBoxEntries;
    }

    public int getMaxSnapshots() {
        return maxSnapshots;
    }

    public boolean isConflictDetectionEnabled() {
        return enableConflictDetection;
    }

    public boolean isRecoveryScreenEnabled() {
        return enableRecoveryScreen;
    }

    public boolean isVerboseLogging() {
        return verboseLogging;
    }

    public int getTickRecordInterval() {
        return tickRecordInterval;
    }
}
