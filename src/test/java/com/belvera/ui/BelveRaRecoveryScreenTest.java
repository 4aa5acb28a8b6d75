/*
 * Renders the recovery screen for a hand-built CrashState and checks the text that its drawing
 * call prints to System.out.
 */
package com.belvera.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvera.blackbox.BlackBoxEntry;
import com.belvera.blackbox.CrashState;
import com.belvera.blackbox.EntryType;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;

import org.junit.jupiter.api.Test;

class BelveRaRecoveryScreenTest {

    @Test
    void longTextIsCutAndEmptyDetailsAreLeftOut() {
        CrashState sparse = new CrashState();
        sparse.setCrashMessage("x".repeat(70));
        sparse.setLastDimension("unknown");
        sparse.setSuspectedMods("");
        sparse.setPreviousEntries(List.of(entry(EntryType.ACTION, "y".repeat(60)), entry(EntryType.TICK, "Tick 20")));
        String shown = render(sparse);
        // A 70-character message is cut to 57 characters plus "...", 60 in all.
        assertTrue(shown.contains("Error: " + "x".repeat(57) + "...\n"));
        // The 60-character action becomes 47 characters plus "...". It shows as T0 because the
        // entry's tick was never set and defaults to 0, and the TICK entry is not listed.
        assertTrue(shown.contains("[T0] " + "y".repeat(47) + "...\n"));
        assertFalse(shown.contains("Last state"));
        // "unknown" as a dimension and an empty mod list count as no detail and are left out.
        assertFalse(shown.contains("Last dimension"));
        assertFalse(shown.contains("Suspected mods"));
        assertFalse(shown.contains("Tick 20"));

        CrashState full = new CrashState();
        full.setLastDimension("minecraft:the_end");
        full.setSuspectedMods("moda,modb");
        String fullShown = render(full);
        assertTrue(fullShown.contains("Last dimension: minecraft:the_end\n"));
        assertTrue(fullShown.contains("Suspected mods: moda, modb\n"));
        // Without a crash message, no Error line is printed.
        assertFalse(fullShown.contains("Error:"));
    }

    private static String render(CrashState state) {
        BelveRaRecoveryScreen screen = new BelveRaRecoveryScreen(state);
        screen.method_25423(new class_310(), 854, 480);
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        // Stdout is redirected only for the drawing call and restored in finally, so a failing
        // render does not swallow later output.
        System.setOut(new PrintStream(shown, true));
        try {
            screen.method_25394(new class_332(), 0, 0, 0);
        } finally {
            System.setOut(out);
        }
        return shown.toString();
    }

    private static BlackBoxEntry entry(EntryType type, String message) {
        BlackBoxEntry entry = new BlackBoxEntry();
        entry.setType(type);
        entry.setMessage(message);
        return entry;
    }
}
