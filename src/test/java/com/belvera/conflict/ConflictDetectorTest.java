/*
 * Runs the detector against the loader's mod list, which is read from the test class path, and
 * checks what it writes into the shared BlackBoxManager.
 */
package com.belvera.conflict;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvera.blackbox.BlackBoxEntry;
import com.belvera.blackbox.BlackBoxManager;
import com.belvera.blackbox.EntryType;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The test class path holds a second fabric.mod.json with the id belvera, a missing dependency,
 * a loaded mod it breaks and a mod it conflicts with that is not loaded.
 */
class ConflictDetectorTest {
    private final ConflictDetector detector = ConflictDetector.getInstance();

    @Test
    void scanRecordsDuplicateMissingAndIncompatibleMods() {
        detector.scanForConflicts();
        // Conflicts land as MOD_ACTIVITY entries whose message starts with the bracketed id of the
        // mod they concern.
        List<String> found = BlackBoxManager.getInstance().getEntriesByType(EntryType.MOD_ACTIVITY).stream()
            .map(BlackBoxEntry::getMessage).toList();
        assertTrue(found.contains("[belvera] Duplicate mod detected: belvera"));
        assertTrue(found.contains("[belvera] Missing dependency: absentmod"));
        // minecraft is one of the built-in mods the loader always lists, so a breaks entry naming
        // it is found loaded.
        assertTrue(found.contains("[belvera] Known incompatible mods: minecraft"));
        assertFalse(found.contains("[belvera] Missing dependency: minecraft"), "a loaded dependency is no conflict");
        assertFalse(found.contains("[belvera] Known incompatible mods: notloaded"), "nor is a conflict that is not loaded");
    }

    @Test
    void suspectedModsAreLoadedModsInTheTracePackages() {
        // Traced: Thread.run has the package segments java and lang after the module prefix, and
        // class_310 has net and minecraft; all are skipped because java and minecraft are built
        // in. unloadedmod is not loaded, and both com.belvera lines give belvera, which is kept
        // once.
        String trace = "java.lang.RuntimeException: boom\n"
            + "\tat java.base/java.lang.Thread.run(Thread.java:833)\n"
            + "\tat net.minecraft.class_310.method_1574(class_310.java:1)\n"
            + "\tat com.example.unloadedmod.Foo.bar(Foo.java:1)\n"
            + "\tat com.belvera.core.BelveRaMod.onInitialize(BelveRaMod.java:1)\n"
            + "\tat com.belvera.blackbox.BlackBoxManager.flush(BlackBoxManager.java:1)\n";
        assertEquals(List.of("belvera"), detector.getSuspectedModsFromStackTrace(trace));
        // A single line with no trailing newline is still read.
        assertEquals(List.of(), detector.getSuspectedModsFromStackTrace("\tat net.minecraft.client.main.Main.main(Main.java:1)"));
        assertEquals(List.of(), detector.getSuspectedModsFromStackTrace(""));
    }
}
