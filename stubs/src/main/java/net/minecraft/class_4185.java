package net.minecraft;

/**
 * Stand-in for the game's ButtonWidget (class_4185): a label and what pressing it does; drawn as
 * "[label]".
 */
public class class_4185 {
    private final class_2561 message;
    private final class_4241 onPress;

    private class_4185(class_2561 message, class_4241 onPress) {
        this.message = message;
        this.onPress = onPress;
    }

    /** builder */
    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    /** getMessage */
    public class_2561 method_25369() {
        return message;
    }

    /** onPress */
    public void method_25306() {
        onPress.onPress(this);
    }

    /** render */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25300(class_310.method_1551().field_1772, "[" + message.getString() + "]", 0, 0, 0xFFFFFF);
    }

    /** PressAction */
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Builder; the layout it is given is not drawn by this stand-in. */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;

        private class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** dimensions */
        public class_7840 method_46434(int x, int y, int width, int height) {
            return this;
        }

        /** build */
        public class_4185 method_46431() {
            return new class_4185(message, onPress);
        }
    }
}
