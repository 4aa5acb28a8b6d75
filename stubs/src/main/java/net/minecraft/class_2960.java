package net.minecraft;

/**
 * Stand-in for the game's Identifier (class_2960): "namespace:path".
 */
public class class_2960 {
    private final String namespace;
    private final String path;

    /**
     * Unlike the game's, accepts any characters.
     */
    public class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
