package net.minecraft;

/**
 * Stand-in for the game's MinecraftClient (class_310): the current screen and world; the mod's
 * mixins hook its tick, world join, disconnect and stop.
 */
public class class_310 {
    private static class_310 instance;

    /** currentScreen */
    public class_437 field_1755;
    /** world */
    public class_638 field_1687;
    /** textRenderer */
    public final class_327 field_1772 = new class_327();

    public class_310() {
        instance = this;
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** setScreen: the screen is current before its init runs, so a screen opened by that init stays current */
    public void method_1507(class_437 screen) {
        this.field_1755 = screen;
        // Null stays null here, while the game opens its title screen instead when no world is
        // loaded.
        if (screen != null) {
            screen.method_25423(this, 854, 480);
        }
    }

    /** tick; a client tick has nothing else to do in this stand-in */
    public void method_1574() {
    }

    /** joinWorld */
    public void method_1481(class_638 world) {
        this.field_1687 = world;
    }

    /** disconnect */
    public void method_18099() {
        this.field_1687 = null;
    }

    /** stop; the launcher exits after it */
    public void method_1592() {
    }
}
