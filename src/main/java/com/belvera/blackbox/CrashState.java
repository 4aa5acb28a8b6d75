/*
 * Carries what BlackBoxManager.checkPreviousCrash read from the session file, the crash state file
 * and blackbox.dat, and offers filtered views and a printable summary of it. Crash fields stay
 * null when no crash state file was present, while previousEntries always holds a list because its
 * setter replaces null with an empty one.
 */
package com.belvera.blackbox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CrashState {
    private boolean wasCleanShutdown;
    private String lastKnownState;
    private String sessionStartTime;
    private String crashMessage;
    /**
     * Comma-joined mod ids as stored by recordCrash; getSuspectedModsList splits them apart.
     */
    private String suspectedMods;
    private String lastDimension;
    private String lastChunk;
    private List<BlackBoxEntry> previousEntries = new ArrayList<>();

    public boolean wasCleanShutdown() { return wasCleanShutdown; }
    public void setWasCleanShutdown(boolean wasCleanShutdown) { this.wasCleanShutdown = wasCleanShutdown; }

    public String getLastKnownState() { return lastKnownState; }
    public void setLastKnownState(String lastKnownState) { this.lastKnownState = lastKnownState; }

    public String getSessionStartTime() { return sessionStartTime; }
    public void setSessionStartTime(String sessionStartTime) { this.sessionStartTime = sessionStartTime; }

    public String getCrashMessage() { return crashMessage; }
    public void setCrashMessage(String crashMessage) { this.crashMessage = crashMessage; }

    public String getSuspectedMods() { return suspectedMods; }
    public void setSuspectedMods(String suspectedMods) { this.suspectedMods = suspectedMods; }

    /**
     * Null or empty gives a new empty list; otherwise "a,b" gives [a, b] as a fixed-size list
     * backed by the split array, so adding to it throws.
     */
    public List<String> getSuspectedModsList() {
        if (suspectedMods == null || suspectedMods.isEmpty()) {
            return new ArrayList<>();
        }
        return Arrays.asList(suspectedMods.split(","));
    }

    public String getLastDimension() { return lastDimension; }
    public void setLastDimension(String lastDimension) { this.lastDimension = lastDimension; }

    public String getLastChunk() { return lastChunk; }
    public void setLastChunk(String lastChunk) { this.lastChunk = lastChunk; }

    public List<BlackBoxEntry> getPreviousEntries() { return previousEntries; }
    public void setPreviousEntries(List<BlackBoxEntry> previousEntries) { 
        this.previousEntries = previousEntries != null ? previousEntries : new ArrayList<>(); 
    }

    /**
     * Keeps only ACTION, ERROR and CRASH entries in stored order, then returns the last count of
     * them; 4 matches with count 2 give the final 2.
     */
    public List<BlackBoxEntry> getRecentActions(int count) {
        List<BlackBoxEntry> actions = new ArrayList<>();
        for (BlackBoxEntry entry : previousEntries) {
            if (entry.getType() == EntryType.ACTION ||
                entry.getType() == EntryType.ERROR ||
                entry.getType() == EntryType.CRASH) {
                actions.add(entry);
            }
        }
        int start = Math.max(0, actions.size() - count);
        return actions.subList(start, actions.size());
    }

    /**
     * The crash message and suspected mods lines appear only when non-empty; the other lines are
     * always printed and show null for unset fields.
     */
    public String getSummary() {
        StringBuilder sb = new StringBuilder();
        sb.append("=== BelveRa Crash Summary ===\n");
        sb.append("Clean shutdown: ").append(wasCleanShutdown ? "Yes" : "NO").append("\n");
        sb.append("Session started: ").append(sessionStartTime).append("\n");
        sb.append("Last state: ").append(lastKnownState).append("\n");
        if (crashMessage != null && !crashMessage.isEmpty()) {
            sb.append("Crash message: ").append(crashMessage).append("\n");
        }
        if (suspectedMods != null && !suspectedMods.isEmpty()) {
            sb.append("Suspected mods: ").append(suspectedMods).append("\n");
        }
        sb.append("Last dimension: ").append(lastDimension).append("\n");
        sb.append("Last chunk: ").append(lastChunk).append("\n");
        return sb.toString();
    }
}
