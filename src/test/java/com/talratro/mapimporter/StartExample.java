/*
 * Runs the mod outside the game: it starts each client entrypoint from fabric.mod.json, opens the
 * Select World screen and presses its Import ZIP button. It then draws frames until the import
 * ends and the screen is reloaded. Finally it lists the world folders under saves. The tests reuse
 * json to read the mod's resources.
 */
package com.talratro.mapimporter;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratro.mapimporter.mixin.SelectWorldScreenMixin;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * The start example: plays the host's part, as Fabric and the game would, and no more.
 * Usage: StartExample <game directory>
 */
public class StartExample {
    public static void main(String[] args) throws Exception {
        // The constructor also records this client as the running one, where method_1551 can find
        // it.
        class_310 client = new class_310(new File(args[0]));

        for (JsonElement entrypoint : json("/fabric.mod.json").getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            System.out.println("Starting client entrypoint " + entrypoint.getAsString());
            ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }

        // The Select World screen with SelectWorldScreenMixin merged in.
        class_437 first = new SelectWorldScreenMixin(class_2561.method_43470("Select World")) {};
        client.method_1507(first);
        class_4185 importButton = null;
        for (Object child : first.children()) {
            System.out.println("Button: " + child);
            if (child instanceof class_4185 button && button.text.toString().equals("Import ZIP")) {
                importButton = button;
            }
        }

        // Pressing the button starts a picker thread; taking a snapshot first lets the thread that
        // is new afterwards be identified as that picker.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        System.out.println("Pressing \"Import ZIP\"");
        importButton.press();
        // If several threads appeared, this picks any one of them; if none did, it picks null.
        Thread picker = Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t)).findFirst().orElse(null);

        List<class_332.Drawn> shown = List.of();
        // The loop keeps drawing while the picker runs or a refresh is pending; a frame that
        // reloads replaces the client's screen, and that ends the loop.
        while (client.screen() == first && (picker != null && picker.isAlive() || MapImportState.needsRefresh)) {
            class_332 context = new class_332();
            first.frame(context, 0, 0, 0f);
            // Only frames whose text differs from the last printed one are printed, so an
            // unchanged progress line is not repeated.
            if (!context.drawn().equals(shown)) {
                shown = context.drawn();
                System.out.println("Frame: " + shown);
            }
            Thread.sleep(50);
        }
        System.out.println(client.screen() == first ? "Nothing imported" : "Reloaded: a new Select World screen is open");

        // File.list gives null when saves does not exist, which is printed as [].
        String[] worlds = new File(client.field_1697, "saves").list((dir, name) -> new File(dir, name).isDirectory());
        System.out.println("Folders under saves: " + (worlds == null ? "[]" : Arrays.toString(worlds)));
    }

    static JsonObject json(String resource) throws Exception {
        // A leading slash resolves the resource from the classpath root.
        try (Reader in = new InputStreamReader(StartExample.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }
}
