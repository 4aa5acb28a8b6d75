package net.minecraft;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stand-in for the game's CrashReport (class_128): a message and the throwable behind it.
 */
public class class_128 {
    /** message */
    private final String field_1087;
    /** cause */
    private final Throwable field_1093;

    public class_128(String message, Throwable cause) {
        this.field_1087 = message;
        this.field_1093 = cause;
    }

    /** asString */
    public String method_568() {
        StringWriter trace = new StringWriter();
        field_1093.printStackTrace(new PrintWriter(trace));
        // The game's report also lists system details.
        return "---- Minecraft Crash Report ----\nDescription: " + field_1087 + "\n\n" + trace;
    }
}
