package net.minecraft;

/**
 * Stand-in for the game's TitleScreen (class_442).
 */
public class class_442 extends class_437 {

    public class_442() {
        super(class_2561.method_43470("Title Screen"));
    }

    /** init; the game's menu buttons are not part of this stand-in */
    @Override
    protected void method_25426() {
    }
}
