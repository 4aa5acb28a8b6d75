/*
 * Runs on client start and decides whether to show a recovery screen. It reads the
 * abnormal-shutdown result that BelveRaPreLaunch stored before the game started, and the config
 * held by BelveRaMod. A screen is scheduled only when both allow it.
 */
package com.belvera.core;

import com.belvera.ui.BelveRaScreenManager;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BelveRaClient implements ClientModInitializer {
    
    private static final Logger LOGGER = LoggerFactory.getLogger("belvera-client");
    
    /**
     * Set when the loader calls onInitializeClient, and null before that.
     */
    private static BelveRaClient instance;
    
    private BelveRaScreenManager screenManager;

    @Override
    public void onInitializeClient() {
        instance = this;
        LOGGER.info("[BelveRa] Client initialization...");
        
        // The manager is created before the crash check so that getScreenManager returns it
        // whether or not a recovery screen is scheduled.
        screenManager = new BelveRaScreenManager();
        
        // Only an abnormal previous shutdown schedules the recovery screen, and only when the config
        // enables it; a clean or absent record schedules nothing.
        if (BelveRaPreLaunch.hadPreviousCrash() && BelveRaMod.getInstance().getConfig().isRecoveryScreenEnabled()) {
            LOGGER.info("[BelveRa] Scheduling recovery screen...");
            screenManager.scheduleRecoveryScreen(BelveRaPreLaunch.getPreviousCrashState());
        }
        
        LOGGER.info("[BelveRa] Client initialization complete.");
    }

    public static BelveRaClient getInstance() {
        return instance;
    }

    public BelveRaScreenManager getScreenManager() {
        return screenManager;
    }
}
