/*
 * Checks CrashState's derived views on hand-built entries, without touching the black box files.
 */
package com.belvera.blackbox;

import static com.belvera.blackbox.BlackBoxManagerTest.messages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class CrashStateTest {

    @Test
    void recentActionsAreTheLastActionsErrorsAndCrashesOldestFirst() {
        CrashState state = new CrashState();
        state.setPreviousEntries(List.of(entry(EntryType.ACTION, "a1"), entry(EntryType.TICK, "t"),
            entry(EntryType.ERROR, "e"), entry(EntryType.MOD_ACTIVITY, "m"), entry(EntryType.ACTION, "a2"),
            entry(EntryType.CRASH, "c")));
        // TICK and MOD_ACTIVITY are dropped, leaving a1, e, a2 and c; a limit of 3 keeps the
        // newest three, and 10 keeps all four.
        assertEquals(List.of("e", "a2", "c"), messages(state.getRecentActions(3)));
        assertEquals(List.of("a1", "e", "a2", "c"), messages(state.getRecentActions(10)));
    }

    @Test
    void suspectedModsAreSplitOnCommas() {
        CrashState state = new CrashState();
        // With nothing set, the list is empty rather than null.
        assertTrue(state.getSuspectedModsList().isEmpty());
        state.setSuspectedMods("moda,modb");
        assertEquals(List.of("moda", "modb"), state.getSuspectedModsList());
    }

    /**
     * Only the type and message are set; every other field keeps its default.
     */
    private static BlackBoxEntry entry(EntryType type, String message) {
        BlackBoxEntry entry = new BlackBoxEntry();
        entry.setType(type);
        entry.setMessage(message);
        return entry;
    }
}
