/*
 * Main entry point: on game initialisation it loads the config and starts the black box, snapshot
 * and conflict managers. The config values are pushed into each manager before that manager is
 * initialised. A JVM shutdown hook marks the session clean, flushes the black box and saves
 * snapshot state. Other code reaches everything through the static instance and the initialized
 * flag.
 */
package com.belvera.core;

import com.belvera.blackbox.BlackBoxManager;
import com.belvera.conflict.ConflictDetector;
import com.belvera.snapshot.SnapshotManager;
import com.belvera.ui.SafeModeManager;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BelveRaMod implements ModInitializer {
    
    public static final String MOD_ID = "belvera";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    
    private static BelveRaMod instance;
    /**
     * Set to true only as the last step of onInitialize. Mixins check it before touching the
     * config, which is null until config.load has been called.
     */
    private static boolean initialized = false;
    
    private BlackBoxManager blackBoxManager;
    private SnapshotManager snapshotManager;
    private ConflictDetector conflictDetector;
    private BelveRaConfig config;

    @Override
    public void onInitialize() {
        instance = this;
        LOGGER.info("[BelveRa] Initializing BelveRa for Minecraft 1.20...");
        
        config = new BelveRaConfig();
        // The config must be loaded before the managers are configured, because the setters below
        // read its values.
        config.load();
        
        blackBoxManager = BlackBoxManager.getInstance();
        blackBoxManager.setMaxEntries(config.getMaxBlackBoxEntries());
        blackBoxManager.setFlushIntervalMs(config.getBlackBoxFlushIntervalMs());
        // Limits are set before initialize so the manager starts with the configured values, not
        // its own defaults.
        blackBoxManager.initialize();
        
        snapshotManager = SnapshotManager.getInstance();
        snapshotManager.setMaxSnapshots(config.getMaxSnapshots());
        snapshotManager.initialize();
        
        conflictDetector = ConflictDetector.getInstance();
        if (config.isConflictDetectionEnabled()) {
            // The conflict scan only runs when the config enables it. Otherwise the detector
            // instance is still obtained, so getConflictDetector never returns null after init.
            conflictDetector.scanForConflicts();
        }
        
        SafeModeManager.checkSafeModeOnStartup();
        LOGGER.info("[BelveRa] {}", SafeModeManager.getSafeModeStatus());
        
        blackBoxManager.recordAction("BelveRa initialized successfully");
        
        // The hook runs on a separate named thread when the JVM exits normally, including
        // System.exit. It does not run if the process is killed outright, so that case leaves the
        // session unmarked.
        Runtime.getRuntime().addShutdownHook(new Thread(this::onShutdown, "BelveRa-Shutdown"));
        
        initialized = true;
        LOGGER.info("[BelveRa] Initialization complete.");
    }

    private void onShutdown() {
        if (blackBoxManager != null) {
            // Marking the shutdown clean before the final flush is what lets the next pre-launch
            // treat this session as clean rather than crashed.
            blackBoxManager.markCleanShutdown();
            blackBoxManager.flush();
        }
        if (snapshotManager != null) {
            snapshotManager.saveCurrentState();
        }
    }

    public static BelveRaMod getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public BlackBoxManager getBlackBoxManager() {
        return blackBoxManager;
    }

    public SnapshotManager getSnapshotManager() {
        return snapshotManager;
    }

    public ConflictDetector getConflictDetector() {
        return conflictDetector;
    }

    public BelveRaConfig getConfig() {
        return config;
    }
}
