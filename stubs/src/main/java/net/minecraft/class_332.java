package net.minecraft;

/**
 * Stand-in for the game's DrawContext (class_332): prints each text it draws as one line of
 * standard output; positions and colours are not drawn.
 */
public class class_332 {

    /** drawCenteredTextWithShadow */
    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        System.out.println(text);
    }

    /** drawTextWithShadow; returns the x it was given, as there is no font to measure the text */
    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        System.out.println(text);
        return x;
    }
}
