/*
 * Runs before the game starts. It brings up the black box early, reads the record from the
 * previous run, and keeps the result in static fields for BelveRaClient to read later. After
 * logging the result, it starts a new session so later actions are recorded against this run.
 */
package com.belvera.core;

import com.belvera.blackbox.BlackBoxManager;
import com.belvera.blackbox.CrashState;

import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BelveRaPreLaunch implements PreLaunchEntrypoint {
    
    private static final Logger LOGGER = LoggerFactory.getLogger("belvera-prelaunch");
    
    /**
     * Static because the loader creates this entrypoint separately from the client initializer.
     * These fields are the only way the result reaches BelveRaClient.
     */
    private static CrashState previousCrashState = null;
    private static boolean hadPreviousCrash = false;

    @Override
    public void onPreLaunch() {
        LOGGER.info("[BelveRa] Pre-launch initialization...");
        
        BlackBoxManager blackBox = BlackBoxManager.getInstance();
        blackBox.earlyInitialize();
        
        previousCrashState = blackBox.checkPreviousCrash();
        // A null record means there was no earlier session to judge, so it counts as no crash.
        // Only a record that exists and is not marked clean sets the flag.
        hadPreviousCrash = previousCrashState != null && !previousCrashState.wasCleanShutdown();
        
        if (hadPreviousCrash) {
            LOGGER.warn("[BelveRa] Detected previous abnormal shutdown!");
            LOGGER.warn("[BelveRa] Last known state: {}", previousCrashState.getLastKnownState());
            blackBox.recordAction("RECOVERY: Detected previous crash, initiating recovery flow");
        } else {
            LOGGER.info("[BelveRa] Previous shutdown was clean.");
        }
        
        blackBox.recordAction("Pre-launch complete, game starting");
        // The session starts only after the old state has been read and the recovery actions have
        // been logged.
        blackBox.startSession();
    }

    public static boolean hadPreviousCrash() {
        return hadPreviousCrash;
    }

    public static CrashState getPreviousCrashState() {
        return previousCrashState;
    }
}
