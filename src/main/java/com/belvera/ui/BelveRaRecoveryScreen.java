/*
 * Shows the details of a previous crash taken from a CrashState and offers three ways to recover.
 * method_25426 places three buttons near the bottom of the screen. Each frame, method_25394 draws
 * the title, the crash facts that are present, up to ten recent black-box actions and the last
 * stable snapshot's timestamp, then the widgets. Each button records the user's choice through
 * BlackBoxManager, runs its action, and then replaces this screen with a new title screen.
 */
package com.belvera.ui;

import com.belvera.blackbox.BlackBoxEntry;
import com.belvera.blackbox.BlackBoxManager;
import com.belvera.blackbox.CrashState;
import com.belvera.snapshot.SnapshotManager;
import com.belvera.snapshot.StateSnapshot;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Recovery screen shown on next launch after a crash.
 * Allows user to restore last stable, continue, or enter safe mode.
 */
public class BelveRaRecoveryScreen extends class_437 {
    
    private static final Logger LOGGER = LoggerFactory.getLogger("belvera-recovery");
    
    /**
     * Set once in the constructor and read on every frame without a null check, so a non-null
     * CrashState must be passed in.
     */
    private final CrashState crashState;
    private int scrollOffset = 0;
    
    /**
     * LINE_HEIGHT is how far the text cursor moves down for one line; MAX_VISIBLE_LINES caps how
     * many recent actions are requested from the crash state.
     */
    private static final int LINE_HEIGHT = 12;
    private static final int MAX_VISIBLE_LINES = 10;
    
    public BelveRaRecoveryScreen(CrashState crashState) {
        super(class_2561.method_43471("belvera.screen.title"));
        this.crashState = crashState;
    }
    
    @Override
    protected void method_25426() {
        // The first row starts 60 px above the bottom edge. For example, with width 400, centerX
        // is 200: restore spans x 45 to 195 and continue spans 205 to 355, leaving a 10 px gap.
        // Safe mode sits centred at x 125 on a second row at height minus 35.
        int centerX = this.field_22789 / 2;
        int buttonY = this.field_22790 - 60;
        int buttonWidth = 150;
        int buttonHeight = 20;
        int buttonSpacing = 5;
        
        // Button 1: Restore Last Stable
        this.method_37063(class_4185.method_46430(
            class_2561.method_43471("belvera.screen.button.restore"),
            button -> restoreLastStable()
        ).method_46434(centerX - buttonWidth - buttonSpacing, buttonY, buttonWidth, buttonHeight).method_46431());
        
        // Button 2: Continue Anyway
        this.method_37063(class_4185.method_46430(
            class_2561.method_43471("belvera.screen.button.continue"),
            button -> continueNormal()
        ).method_46434(centerX + buttonSpacing, buttonY, buttonWidth, buttonHeight).method_46431());
        
        // Button 3: Safe Mode
        this.method_37063(class_4185.method_46430(
            class_2561.method_43471("belvera.screen.button.safemode"),
            button -> startSafeMode()
        ).method_46434(centerX - buttonWidth / 2, buttonY + buttonHeight + buttonSpacing, buttonWidth, buttonHeight).method_46431());
    }
    
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The background is drawn first so that the text and widgets drawn afterwards appear over
        // it.
        this.method_25420(context);
        
        // Draw title
        int titleColor = 0xFF5555; // Red
        int textColor = 0xFFFFFF;
        int dimColor = 0xAAAAAA;
        int warningColor = 0xFFFF55; // Yellow
        
        context.method_25300(
            field_22793, 
            this.field_22785.getString(),
            this.field_22789 / 2, 
            20, 
            titleColor
        );
        
        // Draw crash information
        int y = 45;
        // y is a running cursor starting at 45. Each optional line moves it down only when that
        // line is drawn, so missing fields leave no blank gaps.
        int leftMargin = 30;
        
        context.method_25303(field_22793, 
            class_2561.method_43471("belvera.screen.crash_detected").getString(), 
            leftMargin, y, textColor);
        y += LINE_HEIGHT + 5;
        
        context.method_25303(field_22793,
            class_2561.method_43471("belvera.screen.crash_summary").getString(),
            leftMargin, y, warningColor);
        y += 15;
        
        // Show last known state
        if (crashState.getLastKnownState() != null) {
            context.method_25303(field_22793,
                class_2561.method_43469("belvera.screen.last_state", crashState.getLastKnownState()).getString(),
                leftMargin, y, dimColor);
            y += LINE_HEIGHT;
        }
        
        // Show last dimension
        if (crashState.getLastDimension() != null && !"unknown".equals(crashState.getLastDimension())) {
            context.method_25303(field_22793,
                class_2561.method_43469("belvera.screen.last_dimension", crashState.getLastDimension()).getString(),
                leftMargin, y, dimColor);
            y += LINE_HEIGHT;
        }
        
        // Show error message
        if (crashState.getCrashMessage() != null && !crashState.getCrashMessage().isEmpty()) {
            // Long messages are cut to 60 characters in total: 57 characters followed by "...".
            String errorMsg = truncate(crashState.getCrashMessage(), 60);
            context.method_25303(field_22793,
                class_2561.method_43469("belvera.screen.error", errorMsg).getString(),
                leftMargin, y, titleColor);
            y += LINE_HEIGHT;
        }
        
        // Show suspected mods
        List<String> suspectedMods = crashState.getSuspectedModsList();
        if (!suspectedMods.isEmpty()) {
            context.method_25303(field_22793,
                class_2561.method_43469("belvera.screen.suspected_mods", String.join(", ", suspectedMods)).getString(),
                leftMargin, y, warningColor);
            y += LINE_HEIGHT;
        }
        
        y += 10;
        context.method_25303(field_22793,
            class_2561.method_43471("belvera.screen.recent_actions").getString(),
            leftMargin, y, warningColor);
        y += 15;
        
        // Show recent actions
        List<BlackBoxEntry> recentActions = crashState.getRecentActions(MAX_VISIBLE_LINES);
        // The loop stops at the end of the list or once y reaches 100 px above the bottom. This
        // keeps the actions clear of the snapshot line at height minus 90 and the buttons from
        // height minus 60 down.
        for (int i = 0; i < recentActions.size() && y < this.field_22790 - 100; i++) {
            BlackBoxEntry action = recentActions.get(i);
            String actionText = String.format("[T%d] %s", action.getTick(), truncate(action.getMessage(), 50));
            context.method_25303(field_22793, actionText, leftMargin, y, dimColor);
            y += LINE_HEIGHT;
        }
        
        // Show snapshot info
        StateSnapshot lastStable = SnapshotManager.getInstance().getLastStableSnapshot();
        if (lastStable != null) {
            // The snapshot line uses a fixed position near the bottom rather than the running
            // cursor, so it stays in place however many lines were drawn above it.
            y = this.field_22790 - 90;
            context.method_25303(field_22793,
                "Last stable snapshot: " + lastStable.getFormattedTimestamp(),
                leftMargin, y, 0x55FF55);
        }
        
        // Called last so that the buttons added in method_25426 are drawn on top of the text.
        super.method_25394(context, mouseX, mouseY, delta);
    }
    
    /**
     * Returns an empty string for null and returns strings up to maxLength unchanged. Otherwise it
     * keeps maxLength minus 3 characters and appends "...", so the result is exactly maxLength
     * long: a 55-character message with a limit of 50 becomes 47 characters plus the ellipsis.
     */
    private String truncate(String str, int maxLength) {
        if (str == null) return "";
        if (str.length() <= maxLength) return str;
        return str.substring(0, maxLength - 3) + "...";
    }
    
    private void restoreLastStable() {
        LOGGER.info("[BelveRa] User selected: Restore Last Stable");
        
        BlackBoxManager.getInstance().recordAction("USER: Restore last stable snapshot");
        
        // The result only decides which log line is written; the screen moves to the title screen
        // either way.
        boolean restored = SnapshotManager.getInstance().restoreLastStable();
        if (restored) {
            LOGGER.info("[BelveRa] Snapshot restored successfully");
        } else {
            LOGGER.warn("[BelveRa] No stable snapshot available to restore");
        }
        
        goToTitleScreen();
    }
    
    private void continueNormal() {
        LOGGER.info("[BelveRa] User selected: Continue Anyway");
        
        BlackBoxManager.getInstance().recordAction("USER: Continue without recovery");
        
        goToTitleScreen();
    }
    
    private void startSafeMode() {
        LOGGER.info("[BelveRa] User selected: Safe Mode");
        
        BlackBoxManager.getInstance().recordAction("USER: Starting in safe mode");
        
        // Notify that safe mode is requested
        SafeModeManager.enableSafeMode();
        
        // Safe mode has already been turned on by this point, so the title screen opens with it
        // enabled.
        goToTitleScreen();
    }
    
    private void goToTitleScreen() {
        // If no client is attached, nothing happens and this screen stays open.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(new class_442());
        }
    }
    
    @Override
    public boolean method_25421() {
        // Returning false means the game is not paused while this screen is shown.
        return false; // Don't pause the game in background
    }
}
