package net.minecraft;

/**
 * Stand-in for the game's button: its text and bounds, and pressing it runs its action.
 */
public class class_4185 {
    public interface OnPress {
        void onPress(class_4185 button);
    }

    public static class Builder {
        private final class_2561 text;
        private final OnPress onPress;
        /**
         * Bounds left unset stay 0 here, unlike the game's builder, which defaults to a width of
         * 150 and a height of 20.
         */
        private int x, y, width, height;

        private Builder(class_2561 text, OnPress onPress) {
            this.text = text;
            this.onPress = onPress;
        }

        public Builder method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(this);
        }
    }

    public final class_2561 text;
    public final int x, y, width, height;
    private final OnPress onPress;

    private class_4185(Builder builder) {
        text = builder.text;
        x = builder.x;
        y = builder.y;
        width = builder.width;
        height = builder.height;
        onPress = builder.onPress;
    }

    public static Builder method_46430(class_2561 text, OnPress onPress) {
        return new Builder(text, onPress);
    }

    public void press() {
        onPress.onPress(this);
    }

    @Override
    public String toString() {
        return "\"" + text + "\" at (" + x + ", " + y + "), " + width + "x" + height;
    }
}
