/*
 * All six game runs happen once in play(), in order and in one shared temporary folder, so each
 * start sees the black box, snapshot and flag files the run before it left. The tests then only
 * inspect the captured output strings, or, through blackBox(), the file the last run left behind.
 */
package com.belvera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvera.blackbox.BlackBoxEntry;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the packaged game jar with the mod in a new folder, as a user does: a crash, then each
 * recovery choice in a run that crashes again, a run that quits, and a crash followed by a start
 * with the recovery screen turned off. Each test reads what one job printed or wrote.
 */
class GameRunIT {
    @TempDir
    static Path game;
    private static String crashRun;
    private static String continueRun;
    private static String safeModeRun;
    private static String restoreRun;
    private static String cleanRun;
    private static String disabledRun;

    @BeforeAll
    static void play() throws Exception {
        // Written before the first start; an interval of 7 lets a test tell configured tick
        // records from the default of 20.
        Path config = Files.createDirectories(game.resolve("config/belvera")).resolve("belvera.properties");
        Files.writeString(config, "blackbox.tick_interval=7\n");
        // The words are the jar's command-line arguments; crashing runs must exit with 255 and the
        // others with 0, and the order matters because each recovery screen reports the run before
        // it.
        crashRun = run(255, "play", "w1", "40", "crash", "boom");
        continueRun = run(255, "press", "Continue Anyway", "crash", "boom2");
        safeModeRun = run(255, "press", "Safe Mode", "crash", "boom3");
        restoreRun = run(0, "press", "Restore Last Stable", "play", "w2", "20", "quit");
        cleanRun = run(255, "crash", "boom4");
        // Replaces the whole file, so the tick interval of 7 no longer applies to the last run.
        Files.writeString(config, "recovery.screen_enabled=false\n");
        // No words: the start alone, right after cleanRun crashed, shows whether the recovery
        // screen appears.
        disabledRun = run(0);
    }

    private static String run(int exitCode, String... words) throws IOException, InterruptedException {
        Path jar;
        // Takes the first *-game.jar that the listing of target returns; if there is none, next()
        // throws NoSuchElementException.
        try (DirectoryStream<Path> jars = Files.newDirectoryStream(Paths.get("target"), "*-game.jar")) {
            jar = jars.iterator().next().toAbsolutePath();
        }
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "-jar", jar.toString()));
        command.addAll(List.of(words));
        // The game folder is the working directory, so the game's relative paths land in the
        // temporary folder; stderr is merged so one read captures everything.
        Process process = new ProcessBuilder(command).directory(game.toFile()).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot stall on a full pipe.
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(exitCode, process.waitFor(), output);
        return output;
    }

    /** What the recovery screen printed, up to the first choice. */
    private static String recoveryScreen(String output) {
        int start = output.indexOf("== BelveRa Recovery ==");
        assertTrue(start >= 0, output);
        // Ends at the first "User selected" after the header; if a run printed no choice, indexOf
        // returns -1 and substring throws.
        return output.substring(start, output.indexOf("User selected", start));
    }

    @SuppressWarnings("unchecked")
    private static List<String> blackBox() throws IOException, ClassNotFoundException {
        // Because play() runs before any test, this is the file left by disabledRun, the last
        // start.
        try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(game.resolve("belvera-data/blackbox.dat")))) {
            return ((List<BlackBoxEntry>) in.readObject()).stream().map(BlackBoxEntry::getMessage).toList();
        }
    }

    @Test
    void crashIsShownOnTheRecoveryScreenAtTheNextStart() {
        assertTrue(crashRun.contains("---- Minecraft Crash Report ----\nDescription: boom"));
        assertTrue(continueRun.contains("Detected previous abnormal shutdown"));
        String screen = recoveryScreen(continueRun);
        assertTrue(screen.contains("Error: boom\n"));
        assertTrue(screen.contains("Last dimension: minecraft:overworld\n"));
        assertTrue(screen.contains("[Restore Last Stable]\n[Continue Anyway]\n[Safe Mode]\n"));
    }

    @Test
    void serverTicksAreRecordedAtTheConfiguredInterval() throws Exception {
        String screen = recoveryScreen(continueRun);
        Matcher tick = Pattern.compile("Last state: tick=(\\d+), dim=minecraft:overworld").matcher(screen);
        assertTrue(tick.find(), screen);
        int lastTick = Integer.parseInt(tick.group(1));
        // A tick of 14 passes, while 140 is a multiple of both 7 and 20 and is rejected, so a pass
        // shows that the configured interval was used rather than the default.
        assertTrue(lastTick > 0 && lastTick % 7 == 0 && lastTick % 20 != 0, screen);
        assertTrue(screen.contains("] Server starting\n"));
        assertTrue(screen.contains("] Server loading world\n"));
        assertTrue(blackBox().contains("Server shutdown initiated"));
    }

    @Test
    void worldSessionClientAndScreensAreRecorded() throws Exception {
        String screen = recoveryScreen(continueRun);
        assertTrue(screen.contains("] World session created: w1\n"));
        assertTrue(screen.contains("] Snapshot created: snap_"));
        assertTrue(Files.isDirectory(game.resolve("saves/w1")));
        assertTrue(screen.contains("] Joined world: minecraft:overworld\n"));
        assertTrue(screen.contains("] Screen opened: class_3928\n"));
        List<String> recorded = blackBox();
        assertTrue(recorded.containsAll(List.of("Client disconnecting from world", "Client stopping")));
        assertFalse(recorded.contains("Screen opened: class_442"), "the title screen is left out");
    }

    @Test
    void eachRecoveryChoiceIsRecordedAndReturnsToTheTitleScreen() throws Exception {
        assertTrue(continueRun.contains("User selected: Continue Anyway\n== Title Screen =="), continueRun);
        // A choice is recorded in one run and shown on the next run's screen: safeModeRun shows
        // continueRun's Continue Anyway, and restoreRun shows safeModeRun's Safe Mode.
        assertTrue(recoveryScreen(safeModeRun).contains("] USER: Continue without recovery\n"));
        assertTrue(recoveryScreen(restoreRun).contains("] USER: Starting in safe mode\n"));
        assertTrue(restoreRun.contains("== Title Screen ==\n== Loading world =="), restoreRun);
        assertTrue(blackBox().contains("USER: Restore last stable snapshot"));
    }

    @Test
    void preLaunchActionsOfACrashedRunAreKept() {
        String screen = recoveryScreen(safeModeRun);
        // These entries come from continueRun, written before it crashed.
        assertTrue(screen.contains("] RECOVERY: Detected previous crash"), screen);
        assertTrue(screen.contains("] Pre-launch complete, game starting\n"), screen);
    }

    @Test
    void safeModeChosenOnTheRecoveryScreenHoldsAtTheNextStart() {
        // The flag from safeModeRun's choice is present once all runs are done, and restoreRun,
        // the start after that choice, reports safe mode.
        assertTrue(Files.exists(game.resolve("belvera-data/safe_mode.flag")));
        assertTrue(restoreRun.contains("SAFE MODE ACTIVE"));
    }

    @Test
    void aCleanRunLeavesTheTitleScreenAndItsSnapshotsForTheNextStart() {
        assertTrue(restoreRun.contains("Auto-save on shutdown"));
        assertTrue(cleanRun.contains("Previous shutdown was clean"));
        assertTrue(cleanRun.contains("== Title Screen ==\n"));
        assertFalse(cleanRun.contains("BelveRa Recovery"));
        // cleanRun starts after restoreRun quit cleanly, so it shows no recovery screen and still
        // finds the snapshots from earlier runs.
        assertFalse(cleanRun.contains("initialized with 0 snapshots"), cleanRun);
    }

    @Test
    void recoveryScreenCanBeTurnedOffInTheConfig() {
        // disabledRun follows cleanRun's crash, so the abnormal shutdown is detected even with the
        // screen off.
        assertTrue(disabledRun.contains("Detected previous abnormal shutdown"));
        assertFalse(disabledRun.contains("BelveRa Recovery"), disabledRun);
    }
}
