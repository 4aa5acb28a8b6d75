package net.minecraft;

/**
 * Stand-in for the game's RegistryKey (class_5321): the identifier of a registry entry.
 */
public class class_5321 {
    /**
     * The game's key also holds its registry's id.
     */
    private final class_2960 value;

    public class_5321(class_2960 value) {
        this.value = value;
    }

    /** getValue */
    public class_2960 method_29177() {
        return value;
    }
}
