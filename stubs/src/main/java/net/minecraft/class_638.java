package net.minecraft;

/**
 * Stand-in for the game's ClientWorld (class_638): the world the client has joined.
 */
public class class_638 {
    private final class_5321 registryKey;

    public class_638(class_5321 registryKey) {
        this.registryKey = registryKey;
    }

    /** getRegistryKey: the dimension */
    public class_5321 method_27983() {
        return registryKey;
    }
}
