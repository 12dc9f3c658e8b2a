/*
 * Checks the map importer end to end against the screen and client classes under stubs: the mod
 * metadata, the Import ZIP button, extraction into saves, the progress text and the reload after
 * an import. Each test starts from a fresh client rooted in a temporary game directory, with the
 * Select World screen opened on it. Extraction is driven by calling the private extractZip
 * directly, so no file picker runs. MapImportState is static and shared by every test, which is
 * why it is reset before each one.
 */
package com.talratro.mapimporter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonObject;
import com.talratro.mapimporter.mixin.SelectWorldScreenMixin;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_526;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MapImporterTest {
    @TempDir
    Path dir;
    class_310 client;
    class_437 screen;

    @BeforeEach
    void openScreen() {
        // Without this reset, flags and counts left by an earlier test would leak into the next
        // one.
        MapImportState.reset();
        client = new class_310(dir.toFile());
        // The anonymous subclass gives an instance of the mixin class; class_437.open walks up
        // from it through its superclasses to find the @Inject handlers and run them.
        screen = new SelectWorldScreenMixin(class_2561.method_43470("Select World")) {};
        // Opening sizes the screen to 854x480 and runs init plus the injected init handler, which
        // is where the button gets added.
        client.method_1507(screen);
    }

    @Test
    void loadStartsTheEntrypointAndNamesTheMixin() throws Exception {
        JsonObject mod = StartExample.json("/fabric.mod.json");
        // Loads the first client entrypoint named in fabric.mod.json reflectively, just as the
        // loader would.
        Object entrypoint = Class.forName(mod.getAsJsonObject("entrypoints").getAsJsonArray("client").get(0).getAsString())
                .getDeclaredConstructor().newInstance();
        ((ClientModInitializer) entrypoint).onInitializeClient();

        JsonObject mixins = StartExample.json("/" + mod.getAsJsonArray("mixins").get(0).getAsString());
        // The full mixin name is the config's package, a dot, and its first client entry.
        assertEquals(SelectWorldScreenMixin.class.getName(),
                mixins.get("package").getAsString() + "." + mixins.getAsJsonArray("client").get(0).getAsString());
    }

    @Test
    void initAddsTheImportButton() {
        List<Object> buttons = screen.children();
        assertEquals(1, buttons.size());
        class_4185 button = (class_4185) buttons.get(0);
        assertEquals("Import ZIP", button.text.toString());
        // With the 854x480 window this gives x = 427 + 158 = 585 and y = 480 - 52 = 428.
        assertEquals(List.of(screen.field_22789 / 2 + 158, screen.field_22790 - 52, 98, 20),
                List.of(button.x, button.y, button.width, button.height));
    }

    @Test
    void importStripsTheSharedFolder() throws Exception {
        // Each entry holds its own name, so reading a file back shows which entry landed there;
        // the shared MyWorld/ prefix is stripped and the world is named Foo after the ZIP.
        extract(zip("Foo.zip", "MyWorld/", "MyWorld/level.dat", "MyWorld/region/r.0.0.mca"));
        Path world = dir.resolve("saves/Foo");
        assertEquals("MyWorld/level.dat", Files.readString(world.resolve("level.dat")));
        assertEquals("MyWorld/region/r.0.0.mca", Files.readString(world.resolve("region/r.0.0.mca")));
        assertFalse(Files.exists(dir.resolve("saves/MyWorld")));
        assertFalse(Files.exists(world.resolve("MyWorld")));
    }

    @Test
    void importKeepsAnExistingWorldOfTheSameName() throws Exception {
        extract(zip("Foo.zip", "MyWorld/level.dat"));
        // A second Foo.zip cannot reuse saves/Foo, so it goes to "Foo (1)" and the first world
        // stays untouched.
        extract(zip("Foo.zip", "level.dat", "data/"));
        assertEquals("MyWorld/level.dat", Files.readString(dir.resolve("saves/Foo/level.dat")));
        assertEquals("level.dat", Files.readString(dir.resolve("saves/Foo (1)/level.dat")));
    }

    @Test
    void frameDrawsTheProgressWhileImporting() {
        MapImportState.importing = true;
        MapImportState.worldName = "Foo";
        // Before any counts are set, the second line reads Working...; once current and total are
        // set, it shows them as current/total.
        assertEquals(List.of(new class_332.Drawn("Importing: Foo", 10, 10, 0xFFFFFF),
                new class_332.Drawn("Working...", 10, 22, 0xAAAAAA)), frame());
        MapImportState.current = 3;
        MapImportState.total = 10;
        assertEquals(new class_332.Drawn("3/10", 10, 22, 0xAAAAAA), frame().get(1));
        MapImportState.importing = false;
        assertEquals(List.of(), frame());
    }

    @Test
    void frameAfterAnImportReloadsOnce() throws Exception {
        extract(zip("Foo.zip", "level.dat"));
        frame();
        // The first frame after an import swaps the client's screen for a fresh class_526.
        class_437 reloaded = client.screen();
        assertInstanceOf(class_526.class, reloaded);
        frame();
        // Frames still run on the old screen, so this passes only if that first reload cleared the
        // pending refresh.
        assertSame(reloaded, client.screen());
    }

    @Test
    void zipWithoutSharedFolderGoesWholeUnderItsName() throws Exception {
        extract(zip("Foo.zip", "level.dat", "region/", "region/r.0.0.mca", "data/"));
        assertTrue(Files.exists(dir.resolve("saves/Foo/level.dat")));
        assertTrue(Files.exists(dir.resolve("saves/Foo/region/r.0.0.mca")));
        assertTrue(Files.isDirectory(dir.resolve("saves/Foo/data")));
        // The total is 4 because folder entries count as well as files.
        assertEquals(4, MapImportState.total);
    }

    @Test
    void entryOutsideSavesIsSkipped() throws Exception {
        // This entry would resolve to dir/evil.txt, outside saves; it is dropped while the rest
        // still import.
        extract(zip("Foo.zip", "level.dat", "../../evil.txt"));
        assertFalse(Files.exists(dir.resolve("evil.txt")));
        assertTrue(Files.exists(dir.resolve("saves/Foo/level.dat")));
    }

    @Test
    void secondImportStartsItsCountsAfresh() throws Exception {
        extract(zip("Foo.zip", "a", "b"));
        extract(zip("Bar.zip", "c", "d", "e"));
        // If counts carried over, these would be 5; they are 3 and 3 only if Bar's import reset
        // them.
        assertEquals(List.of(3, 3), List.of(MapImportState.current, MapImportState.total));
    }

    @Test
    void unreadableZipLeavesNoImportRunning() throws Exception {
        extract(dir.resolve("Missing.zip"));
        // A ZIP that cannot be opened must still clear the importing flag, or progress would keep
        // drawing.
        assertFalse(MapImportState.importing);
    }

    private List<class_332.Drawn> frame() {
        // A new context per call means the list holds only this frame's text.
        class_332 context = new class_332();
        screen.frame(context, 0, 0, 0f);
        return context.drawn();
    }

    /** Writes a ZIP whose entries hold their own names; a name ending in "/" is a folder. */
    private Path zip(String name, String... entries) throws Exception {
        Path zip = dir.resolve(name);
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                // Folder entries get no data.
                if (!entry.endsWith("/")) out.write(entry.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip;
    }

    /** Calls the importer's private extraction as the picker thread does. */
    private static void extract(Path zip) throws Exception {
        // extractZip is private and static, so the lookup needs setAccessible and invoke gets a
        // null receiver.
        Method extractZip = MapImporterClient.class.getDeclaredMethod("extractZip", File.class);
        extractZip.setAccessible(true);
        extractZip.invoke(null, zip.toFile());
    }
}
