package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's draw context. The renderer is not rebuilt: it keeps each text drawn,
 * where and in which colour, so that a caller can read what a frame shows.
 */
public class class_332 {
    public record Drawn(String text, int x, int y, int colour) {
        @Override
        public String toString() {
            return String.format("\"%s\" at (%d, %d) in #%06X", text, x, y, colour);
        }
    }

    private final List<Drawn> drawn = new ArrayList<>();

    public void method_25303(class_327 textRenderer, String text, int x, int y, int colour) {
        drawn.add(new Drawn(text, x, y, colour));
    }

    public List<Drawn> drawn() {
        return drawn;
    }
}
