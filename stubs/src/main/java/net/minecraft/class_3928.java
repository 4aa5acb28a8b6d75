package net.minecraft;

/**
 * Stand-in for the game's LevelLoadingScreen (class_3928), open while a world loads.
 */
public class class_3928 extends class_437 {

    public class_3928() {
        super(class_2561.method_43470("Loading world"));
    }
}
