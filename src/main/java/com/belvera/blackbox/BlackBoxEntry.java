/*
 * A serializable record of one black box event: its type and message, the game tick, a wall-clock
 * timestamp, where it happened (dimension and chunk), a stack trace and the ids of suspected mods,
 * all in plain fields set one by one.
 */
package com.belvera.blackbox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One black box record; blackbox.dat holds a serialized list of them.
 */
public class BlackBoxEntry implements Serializable {
    /**
     * Pinned so that a blackbox.dat written before a compatible change to this class still
     * deserializes.
     */
    private static final long serialVersionUID = 1L;

    private long timestamp;
    private long tick;
    private EntryType type;
    private String message;
    private String dimension;
    private String chunk;
    private String stackTrace;
    /**
     * Starts empty rather than null, though setSuspectedMods stores whatever list it is given.
     */
    private List<String> suspectedMods = new ArrayList<>();

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public long getTick() { return tick; }
    public void setTick(long tick) { this.tick = tick; }

    public EntryType getType() { return type; }
    public void setType(EntryType type) { this.type = type; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public void setDimension(String dimension) { this.dimension = dimension; }

    public void setChunk(String chunk) { this.chunk = chunk; }

    public void setStackTrace(String stackTrace) { this.stackTrace = stackTrace; }

    public void setSuspectedMods(List<String> suspectedMods) { this.suspectedMods = suspectedMods; }
}
