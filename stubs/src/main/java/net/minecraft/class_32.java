package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the game's LevelStorage (class_32): the saves folder and its level sessions.
 */
public class class_32 {
    private final Path savesDirectory;

    public class_32(Path savesDirectory) {
        this.savesDirectory = savesDirectory;
    }

    /** createSession: makes the level's folder and opens a session on it */
    public class_5143 method_27002(String directoryName) throws IOException {
        Files.createDirectories(savesDirectory.resolve(directoryName));
        // The game's session also locks the level folder, and this stub takes no lock.
        return new class_5143();
    }

    /** Session */
    public class class_5143 {
    }
}
