package com.belvera.ui;

import com.belvera.blackbox.CrashState;

import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages BelveRa UI screens.
 * Shows recovery screen on next launch after a crash.
 */
public class BelveRaScreenManager {
    
    private static final Logger LOGGER = LoggerFactory.getLogger("belvera-ui");
    
    /**
     * pendingCrashState and recoveryScreenScheduled move together: scheduling sets both, clearing
     * resets both, and showing resets only the flag.
     */
    private CrashState pendingCrashState = null;
    private boolean recoveryScreenScheduled = false;
    
    /**
     * Schedule the recovery screen to be shown.
     */
    public void scheduleRecoveryScreen(CrashState crashState) {
        this.pendingCrashState = crashState;
        this.recoveryScreenScheduled = true;
        
        LOGGER.info("[BelveRa] Recovery screen scheduled for display");
    }
    
    /**
     * Check if recovery screen should be shown.
     */
    public boolean shouldShowRecoveryScreen() {
        // Both must hold; a schedule with null state is never shown.
        return recoveryScreenScheduled && pendingCrashState != null;
    }
    
    /**
     * Show the recovery screen.
     */
    public void showRecoveryScreen() {
        // A null state is logged and skipped, and the scheduled flag stays as it was.
        if (pendingCrashState == null) {
            LOGGER.warn("[BelveRa] No crash state available for recovery screen");
            return;
        }
        
        class_310 client = class_310.method_1551();
        if (client != null) {
            client.method_1507(new BelveRaRecoveryScreen(pendingCrashState));
            // Reset only after the screen is set, so it is shown once but can be tried again if
            // there was no client. The crash state is kept for getPendingCrashState.
            recoveryScreenScheduled = false;
            LOGGER.info("[BelveRa] Recovery screen displayed");
        }
    }
    
    /**
     * Clear pending recovery.
     */
    public void clearPendingRecovery() {
        pendingCrashState = null;
        recoveryScreenScheduled = false;
    }
    
    /**
     * Get the pending crash state.
     */
    public CrashState getPendingCrashState() {
        return pendingCrashState;
    }
}
