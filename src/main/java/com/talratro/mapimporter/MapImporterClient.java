/*
 * Lets the user pick a ZIP through LWJGL's TinyFileDialogs and unpacks it as a new world folder,
 * publishing progress through MapImportState. openFilePicker shows the dialog on a background
 * thread and passes the chosen file to extractZip. extractZip first picks a world folder name that
 * does not exist yet. It then reads the archive twice: the first pass counts entries and finds
 * whether all of them sit under one shared top-level folder, and the second writes every entry
 * under saves/<worldName>/ with that folder removed. extractZip is static synchronized, so two
 * imports started close together extract one after the other.
 */
package com.talratro.mapimporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_310;

import org.lwjgl.BufferUtils;
import org.lwjgl.PointerBuffer;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

public class MapImporterClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // nothing to set up; the import button is added by the mixin
    }

    public static void openFilePicker() {
        new Thread(() -> {
            try {
                PointerBuffer filters = BufferUtils.createPointerBuffer(1);
                // The pattern is stored as six NUL-terminated bytes in an 8-byte buffer; flip sets
                // position 0 and limit 6 so the native side reads it from the start.
                filters.put(0, BufferUtils.createByteBuffer(8).put("*.zip\0".getBytes()).flip());

                String selectedPath = TinyFileDialogs.tinyfd_openFileDialog(
                        "Select World ZIP", "", filters, "ZIP files", false
                );

                // A null path means no file was chosen, so nothing is extracted.
                if (selectedPath != null) {
                    extractZip(new File(selectedPath));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Clears the flag so the status text stops if the picker itself throws.
                MapImportState.importing = false;
            }
        }).start();
    }

    private static synchronized void extractZip(File zipFile) {
        MapImportState.reset();
        MapImportState.importing = true;
        // Every ".zip" in the name is removed, e.g. "Castle.zip" becomes "Castle".
        MapImportState.worldName = zipFile.getName().replace(".zip", "");

        File savesDir = new File(class_310.method_1551().field_1697, "saves");
        // An existing world of that name is kept: the import goes to the first free "Foo (n)".
        String baseName = MapImportState.worldName;
        // With saves/Castle and saves/Castle (1) present, the loop tries Castle, then Castle (1),
        // and settles on Castle (2).
        for (int n = 1; new File(savesDir, MapImportState.worldName).exists(); n++) {
            MapImportState.worldName = baseName + " (" + n + ")";
        }

        // first pass: count entries and find a single shared top-level folder, if any
        int total = 0;
        String topLevelFolder = null;
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                total++;

                String name = entry.getName();
                String[] parts = name.split("/");
                // An entry beginning with "/" yields an empty first part and is ignored by this
                // check; "Castle/level.dat" gives the part "Castle".
                if (parts.length >= 1 && !parts[0].isEmpty()) {
                    if (topLevelFolder == null) {
                        topLevelFolder = parts[0];
                    }
                    // E.g. entries "Castle/" and "Castle/level.dat" keep "Castle", but a later
                    // "icon.png" has no slash and clears it.
                    if (!topLevelFolder.equals(parts[0]) || !name.contains("/")) {
                        // Two different top-level names, or a file at the top, mean nothing is stripped.
                        topLevelFolder = null;
                        while (zis.getNextEntry() != null) total++;
                        // The inner loop still counts the remaining entries, so total is the full
                        // entry count.
                        break;
                    }
                }

                zis.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Only importing is cleared here, so needsRefresh stays false after a failed count.
            MapImportState.importing = false;
            return;
        }

        MapImportState.total = total;
        String stripPrefix = topLevelFolder != null ? topLevelFolder + "/" : null;


        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;

            while ((entry = zis.getNextEntry()) != null) {
                String entryName = entry.getName();

                if (stripPrefix != null) {
                    // The shared folder's own directory entry is skipped, because the world folder
                    // comes from worldName instead.
                    if (entryName.equals(stripPrefix) || !entryName.startsWith(stripPrefix)) {
                        zis.closeEntry();
                        continue;
                    }
                    // E.g. "Castle/region/r.0.0.mca" with worldName "Castle (1)" becomes "Castle
                    // (1)/region/r.0.0.mca".
                    entryName = MapImportState.worldName + "/" + entryName.substring(stripPrefix.length());
                } else {
                    // Without a shared folder the whole archive goes inside the world folder, so
                    // "level.dat" becomes "Castle/level.dat".
                    entryName = MapImportState.worldName + "/" + entryName;
                }

                File newFile = new File(savesDir, entryName);

                // Blocks any rewritten name whose canonical path resolves outside saves; the
                // separator also rejects siblings such as "saves2".
                if (!newFile.getCanonicalPath().startsWith(savesDir.getCanonicalPath() + File.separator)) {
                    System.err.println("Blocked zip slip attempt: " + entryName);
                    zis.closeEntry();
                    continue;
                }

                if (entry.isDirectory()) {
                    newFile.mkdirs();
                } else {
                    new File(newFile.getParent()).mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(newFile)) {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = zis.read(buffer)) > 0) fos.write(buffer, 0, len);
                    }
                }
                // Skipped entries are not counted, so current can end below the total from the
                // first pass.
                MapImportState.current++;
                zis.closeEntry();
            }
            System.out.println("Import complete: " + MapImportState.worldName);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after success or a caught IOException, clearing the flag and asking the screen
            // to reload.
            MapImportState.importing = false;
            MapImportState.needsRefresh = true;
        }
    }
}
