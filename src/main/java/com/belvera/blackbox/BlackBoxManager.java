/*
 * Records game events as timestamped entries in a bounded deque, each stamped with the current
 * tick, dimension and chunk, and writes the whole deque to blackbox.dat from a background flush
 * thread and at once on errors and crashes. A session properties file holds clean_shutdown=false
 * from startSession until markCleanShutdown sets it to true, and recordCrash adds a crash state
 * file. checkPreviousCrash reads all three back into a CrashState. The intended order is
 * earlyInitialize to create the directory, then checkPreviousCrash before startSession overwrites
 * the old session file, then initialize to reload old entries and start periodic flushing.
 */
package com.belvera.blackbox;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps a rolling in-memory log of recent game events and persists it under belvera-data,
 * together with a session file whose clean_shutdown flag lets the next launch tell whether the
 * last run ended normally.
 */
public class BlackBoxManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("belvera-blackbox");
    private static final Path DATA_DIR = Paths.get("belvera-data");
    private static final Path BLACKBOX_FILE = DATA_DIR.resolve("blackbox.dat");
    private static final Path SESSION_FILE = DATA_DIR.resolve("session.lock");
    private static final Path CRASH_STATE_FILE = DATA_DIR.resolve("crash_state.dat");

    /**
     * Created lazily by getInstance under the class lock, so concurrent first calls share one
     * manager.
     */
    private static BlackBoxManager instance;

    /**
     * Oldest entries sit at the head and newest at the tail; a concurrent deque is used because
     * the flush thread copies it while record methods append.
     */
    private final ConcurrentLinkedDeque<BlackBoxEntry> entries = new ConcurrentLinkedDeque<>();
    /**
     * Daemon thread, so a scheduled flush never keeps the JVM from exiting.
     */
    private final ScheduledExecutorService flushExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "BelveRa-BlackBox-Flush");
        t.setDaemon(true);
        return t;
    });

    private volatile boolean initialized = false;
    /**
     * Context values stamped into every new entry and also read by the flush thread in
     * updateSessionState; dimension and chunk stay "unknown" until their setters run.
     */
    private volatile long currentTick = 0;
    private volatile String currentDimension = "unknown";
    private volatile String currentChunk = "unknown";
    private volatile String lastEntity = "none";
    /**
     * Cap on kept entries, enforced by addEntry.
     */
    private volatile int maxEntries = 1000;
    /**
     * Read only once, when initialize schedules the flush; setting it afterwards does not change
     * the running schedule.
     */
    private volatile int flushIntervalMs = 5000;

    private BlackBoxManager() {}

    public static synchronized BlackBoxManager getInstance() {
        if (instance == null) {
            instance = new BlackBoxManager();
        }
        return instance;
    }

    /**
     * Must run before startSession or recordCrash write into belvera-data, since
     * Files.newOutputStream does not create missing parent directories.
     */
    public void earlyInitialize() {
        try {
            Files.createDirectories(DATA_DIR);
            LOGGER.info("[BelveRa] Black box early initialization complete");
        } catch (IOException e) {
            LOGGER.error("[BelveRa] Failed to create data directory", e);
        }
    }

    public void initialize() {
        // A call made after initialization has completed returns here, so it does not schedule a
        // second periodic flush.
        if (initialized) return;

        // Loading here, before the periodic flush starts rewriting blackbox.dat, keeps the
        // previous run's entries in the deque.
        loadPreviousEntries();

        // First run comes after one interval and then every interval; with 5000 ms, flushes fall
        // at 5 s, 10 s and 15 s after initialize.
        flushExecutor.scheduleAtFixedRate(this::flush, flushIntervalMs, flushIntervalMs, TimeUnit.MILLISECONDS);

        initialized = true;
        LOGGER.info("[BelveRa] Black box fully initialized");
    }

    public void startSession() {
        try {
            String sessionId = UUID.randomUUID().toString();
            String timestamp = DateTimeFormatter.ISO_INSTANT.format(Instant.now());
            
            Properties sessionProps = new Properties();
            sessionProps.setProperty("session_id", sessionId);
            sessionProps.setProperty("start_time", timestamp);
            // Written as false at the start so that a run which ends without markCleanShutdown
            // leaves false on disk for checkPreviousCrash to find.
            sessionProps.setProperty("clean_shutdown", "false");
            
            // Replaces any previous session file, which is why checkPreviousCrash has to read it
            // first.
            try (OutputStream os = Files.newOutputStream(SESSION_FILE)) {
                sessionProps.store(os, "BelveRa Session");
            }
            
            recordAction("Session started: " + sessionId);
        } catch (IOException e) {
            LOGGER.error("[BelveRa] Failed to start session", e);
        }
    }

    public CrashState checkPreviousCrash() {
        try {
            // Returns null when no session file exists and also on read errors below; callers must
            // treat null as no information.
            if (!Files.exists(SESSION_FILE)) {
                return null;
            }
            
            Properties sessionProps = new Properties();
            try (InputStream is = Files.newInputStream(SESSION_FILE)) {
                sessionProps.load(is);
            }
            
            // A file that lacks the key counts as a clean shutdown.
            boolean wasClean = Boolean.parseBoolean(sessionProps.getProperty("clean_shutdown", "true"));
            String lastState = sessionProps.getProperty("last_state", "unknown");
            String startTime = sessionProps.getProperty("start_time", "unknown");
            
            // Reads blackbox.dat rather than the in-memory deque, so the result reflects the last
            // flush.
            List<BlackBoxEntry> previousEntries = loadEntriesFromDisk();
            
            CrashState state = new CrashState();
            state.setWasCleanShutdown(wasClean);
            state.setLastKnownState(lastState);
            state.setSessionStartTime(startTime);
            state.setPreviousEntries(previousEntries);
            
            // Crash fields are filled only when recordCrash left a crash state file that
            // markCleanShutdown did not delete; otherwise they stay null in the CrashState.
            if (Files.exists(CRASH_STATE_FILE)) {
                Properties crashProps = new Properties();
                try (InputStream is = Files.newInputStream(CRASH_STATE_FILE)) {
                    crashProps.load(is);
                }
                state.setCrashMessage(crashProps.getProperty("crash_message", ""));
                state.setSuspectedMods(crashProps.getProperty("suspected_mods", ""));
                state.setLastDimension(crashProps.getProperty("last_dimension", "unknown"));
                state.setLastChunk(crashProps.getProperty("last_chunk", "unknown"));
            }
            
            return state;
        } catch (IOException e) {
            LOGGER.error("[BelveRa] Failed to check previous crash", e);
            return null;
        }
    }

    public void recordAction(String action) {
        BlackBoxEntry entry = new BlackBoxEntry();
        entry.setTimestamp(System.currentTimeMillis());
        entry.setTick(currentTick);
        entry.setType(EntryType.ACTION);
        entry.setMessage(action);
        entry.setDimension(currentDimension);
        entry.setChunk(currentChunk);
        addEntry(entry);
    }

    /**
     * Also advances currentTick, which every other record method stamps into its entry.
     */
    public void recordTick(long tick) {
        this.currentTick = tick;
        BlackBoxEntry entry = new BlackBoxEntry();
        entry.setTimestamp(System.currentTimeMillis());
        entry.setTick(tick);
        entry.setType(EntryType.TICK);
        entry.setMessage("Tick " + tick);
        entry.setDimension(currentDimension);
        entry.setChunk(currentChunk);
        addEntry(entry);
    }

    public void recordError(String error, Throwable throwable) {
        BlackBoxEntry entry = new BlackBoxEntry();
        entry.setTimestamp(System.currentTimeMillis());
        entry.setTick(currentTick);
        entry.setType(EntryType.ERROR);
        entry.setMessage(error);
        entry.setDimension(currentDimension);
        entry.setChunk(currentChunk);
        
        // Captured as text through printStackTrace, so the entry stores a string rather than the
        // Throwable.
        if (throwable != null) {
            StringWriter sw = new StringWriter();
            throwable.printStackTrace(new PrintWriter(sw));
            entry.setStackTrace(sw.toString());
        }
        
        addEntry(entry);
        // Flushed at once so the error reaches disk without waiting for the next scheduled flush.
        flush();
    }

    public void recordCrash(String message, Throwable throwable, List<String> suspectedMods) {
        BlackBoxEntry entry = new BlackBoxEntry();
        entry.setTimestamp(System.currentTimeMillis());
        entry.setTick(currentTick);
        entry.setType(EntryType.CRASH);
        entry.setMessage(message);
        entry.setDimension(currentDimension);
        entry.setChunk(currentChunk);
        entry.setSuspectedMods(suspectedMods);
        
        if (throwable != null) {
            StringWriter sw = new StringWriter();
            throwable.printStackTrace(new PrintWriter(sw));
            entry.setStackTrace(sw.toString());
        }
        
        addEntry(entry);
        
        try {
            Properties crashProps = new Properties();
            crashProps.setProperty("crash_message", message);
            // suspectedMods must not be null here, since String.join reads it; the list is stored
            // comma-joined, e.g. [a, b] becomes "a,b", which CrashState.getSuspectedModsList
            // splits back.
            crashProps.setProperty("suspected_mods", String.join(",", suspectedMods));
            crashProps.setProperty("last_dimension", currentDimension);
            crashProps.setProperty("last_chunk", currentChunk);
            crashProps.setProperty("last_tick", String.valueOf(currentTick));
            crashProps.setProperty("timestamp", String.valueOf(System.currentTimeMillis()));
            
            // Overwrites any earlier crash state file, so only the latest crash is kept.
            try (OutputStream os = Files.newOutputStream(CRASH_STATE_FILE)) {
                crashProps.store(os, "BelveRa Crash State");
            }
        } catch (IOException e) {
            LOGGER.error("[BelveRa] Failed to save crash state", e);
        }
        
        flush();
    }

    public void recordConfigChange(String configKey, String oldValue, String newValue) {
        BlackBoxEntry entry = new BlackBoxEntry();
        entry.setTimestamp(System.currentTimeMillis());
        entry.setTick(currentTick);
        entry.setType(EntryType.CONFIG_CHANGE);
        entry.setMessage(String.format("Config changed: %s [%s -> %s]", configKey, oldValue, newValue));
        entry.setDimension(currentDimension);
        entry.setChunk(currentChunk);
        addEntry(entry);
    }

    public void recordModActivity(String modId, String activity) {
        BlackBoxEntry entry = new BlackBoxEntry();
        entry.setTimestamp(System.currentTimeMillis());
        entry.setTick(currentTick);
        entry.setType(EntryType.MOD_ACTIVITY);
        entry.setMessage(String.format("[%s] %s", modId, activity));
        entry.setDimension(currentDimension);
        entry.setChunk(currentChunk);
        addEntry(entry);
    }

    private void addEntry(BlackBoxEntry entry) {
        // Appended at the tail; with maxEntries 1000 and 1000 stored, the 1001st entry makes the
        // loop below drop the head, leaving 1000.
        entries.addLast(entry);
        // Drop the oldest entries once the cap is exceeded
        while (entries.size() > maxEntries) {
            entries.pollFirst();
        }
    }

    /**
     * Synchronized so the periodic thread and immediate flushes from recordError or recordCrash
     * never write blackbox.dat at the same time.
     */
    public synchronized void flush() {
        // With no entries the file keeps its previous contents rather than being overwritten with
        // an empty list.
        if (entries.isEmpty()) return;
        
        try {
            // Snapshot copy, so the write sees a stable list and entries added during
            // serialization wait for the next flush.
            List<BlackBoxEntry> toSave = new ArrayList<>(entries);
            try (ObjectOutputStream oos = new ObjectOutputStream(Files.newOutputStream(BLACKBOX_FILE))) {
                oos.writeObject(toSave);
            }
            // Runs only after a successful write, so last_state describes the context of the
            // latest saved entries.
            updateSessionState();
        } catch (IOException e) {
            LOGGER.error("[BelveRa] Failed to flush black box", e);
        }
    }

    private void updateSessionState() {
        try {
            // Does nothing before startSession has created the file.
            if (Files.exists(SESSION_FILE)) {
                Properties sessionProps = new Properties();
                try (InputStream is = Files.newInputStream(SESSION_FILE)) {
                    sessionProps.load(is);
                }
                // Read-modify-write keeps session_id, start_time and clean_shutdown; tick 120 with
                // default context gives "tick=120, dim=unknown, chunk=unknown".
                sessionProps.setProperty("last_state", String.format("tick=%d, dim=%s, chunk=%s",
                    currentTick, currentDimension, currentChunk));
                sessionProps.setProperty("last_update", DateTimeFormatter.ISO_INSTANT.format(Instant.now()));
                try (OutputStream os = Files.newOutputStream(SESSION_FILE)) {
                    sessionProps.store(os, "BelveRa Session");
                }
            }
        } catch (IOException e) {
            LOGGER.error("[BelveRa] Failed to update session state", e);
        }
    }

    public void markCleanShutdown() {
        try {
            if (Files.exists(SESSION_FILE)) {
                Properties sessionProps = new Properties();
                try (InputStream is = Files.newInputStream(SESSION_FILE)) {
                    sessionProps.load(is);
                }
                sessionProps.setProperty("clean_shutdown", "true");
                sessionProps.setProperty("end_time", DateTimeFormatter.ISO_INSTANT.format(Instant.now()));
                try (OutputStream os = Files.newOutputStream(SESSION_FILE)) {
                    sessionProps.store(os, "BelveRa Session");
                }
            }
            
            // Deleting it means the next checkPreviousCrash reports no crash details for a run
            // that ended cleanly.
            if (Files.exists(CRASH_STATE_FILE)) {
                Files.delete(CRASH_STATE_FILE);
            }
            
            LOGGER.info("[BelveRa] Marked clean shutdown");
        } catch (IOException e) {
            LOGGER.error("[BelveRa] Failed to mark clean shutdown", e);
        }
    }

    /**
     * Puts the file's contents ahead of the entries recorded so far (those of pre-launch). The
     * loaded list can exceed maxEntries until the next addEntry trims it.
     */
    private void loadPreviousEntries() {
        try {
            if (Files.exists(BLACKBOX_FILE)) {
                List<BlackBoxEntry> loaded = loadEntriesFromDisk();
                // Walking backwards with addFirst keeps file order ahead of existing entries:
                // loaded [A, B] onto [S] gives [B, S], then [A, B, S].
                for (int i = loaded.size() - 1; i >= 0; i--) {
                    entries.addFirst(loaded.get(i));
                }
                LOGGER.info("[BelveRa] Loaded {} previous entries", loaded.size());
            }
        } catch (Exception e) {
            LOGGER.error("[BelveRa] Failed to load previous entries", e);
        }
    }

    @SuppressWarnings("unchecked")
    private List<BlackBoxEntry> loadEntriesFromDisk() {
        try {
            if (Files.exists(BLACKBOX_FILE)) {
                try (ObjectInputStream ois = new ObjectInputStream(Files.newInputStream(BLACKBOX_FILE))) {
                    // Any failure, including a corrupt file or a class that cannot be read, is
                    // logged below and yields an empty list instead.
                    return (List<BlackBoxEntry>) ois.readObject();
                }
            }
        } catch (Exception e) {
            LOGGER.error("[BelveRa] Failed to load entries from disk", e);
        }
        return new ArrayList<>();
    }

    /**
     * Works on a copy, so later additions do not affect the returned sublist; 5 entries with count
     * 3 give start 2 and entries 2 to 4, and a count beyond the size returns all.
     */
    public List<BlackBoxEntry> getRecentEntries(int count) {
        List<BlackBoxEntry> all = new ArrayList<>(entries);
        int start = Math.max(0, all.size() - count);
        return all.subList(start, all.size());
    }

    /**
     * The result keeps deque order, oldest first, and is empty when nothing matches.
     */
    public List<BlackBoxEntry> getEntriesByType(EntryType type) {
        List<BlackBoxEntry> result = new ArrayList<>();
        for (BlackBoxEntry entry : entries) {
            if (entry.getType() == type) {
                result.add(entry);
            }
        }
        return result;
    }

    public void setCurrentDimension(String dimension) {
        this.currentDimension = dimension;
    }

    public void setCurrentChunk(String chunk) {
        this.currentChunk = chunk;
    }

    public void setLastEntity(String entity) {
        this.lastEntity = entity;
    }

    public void setMaxEntries(int max) {
        this.maxEntries = max;
    }

    public void setFlushIntervalMs(int ms) {
        this.flushIntervalMs = ms;
    }

    public long getCurrentTick() {
        return currentTick;
    }

    public String getCurrentDimension() {
        return currentDimension;
    }

    public String getCurrentChunk() {
        return currentChunk;
    }
}
