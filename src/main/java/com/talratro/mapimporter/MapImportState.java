package com.talratro.mapimporter;

// shared static state; the mixin render hook reads from here every frame
public class MapImportState {
    public static boolean importing = false;
    public static String worldName = "";
    public static int current = 0;
    public static int total = 0;
    public static boolean needsRefresh = false;

    /**
     * Run at the start of each extraction so an earlier import's counts never carry over.
     */
    public static void reset() {
        importing = false;
        worldName = "";
        current = 0;
        total = 0;
        needsRefresh = false;
    }
}
