package net.minecraft;

import java.io.File;

/**
 * Stand-in for the game's client: the running client, its game directory, its text renderer and
 * the screen it shows, in a window of a fixed size.
 */
public class class_310 {
    private static final int WIDTH = 854, HEIGHT = 480;
    private static class_310 running;

    public final File field_1697;
    public final class_327 field_1772 = new class_327();
    private class_437 screen;

    public class_310(File gameDirectory) {
        field_1697 = gameDirectory;
        running = this;
    }

    public static class_310 method_1551() {
        return running;
    }

    public void method_1507(class_437 screen) {
        this.screen = screen;
        screen.open(WIDTH, HEIGHT);
    }

    public class_437 screen() {
        return screen;
    }
}
