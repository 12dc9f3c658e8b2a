/*
 * Lets the user pick a ZIP in an AWT file dialog and unpacks it into the saves folder, publishing
 * progress through the static fields of MapImportState. openFilePicker starts a background thread
 * that shows the dialog and, if a file was chosen, calls extractZip on that same thread.
 * extractZip resets the shared state and marks an import as running. It copies each entry under
 * its own name. In all cases it ends by clearing importing and setting needsRefresh.
 */
package com.talratro.mapimporter;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_310;

public class MapImporter implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
    }

    public static void openFilePicker() {
        // The dialog and the extraction both run on this new thread, so the caller returns at
        // once.
        new Thread(() -> {
            try {
                FileDialog dialog = new FileDialog((Frame) null, "Select World ZIP", FileDialog.LOAD);
                dialog.setFile("*.zip");
                dialog.setVisible(true);

                // getFile is null when the dialog is closed without a choice, and then nothing is
                // extracted.
                if (dialog.getFile() != null) {
                    File zipFile = new File(dialog.getDirectory(), dialog.getFile());
                    extractZip(zipFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    private static void extractZip(File zipFile) {
        MapImportState.reset();
        MapImportState.importing = true;
        MapImportState.worldName = zipFile.getName();

        File savesDir = new File(class_310.method_1551().field_1697, "saves");

        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;

            MapImportState.total = 100;
            while ((entry = zis.getNextEntry()) != null) {
                // Entry names are used unchanged, so the archive's layout becomes the saves
                // layout; "MyWorld/level.dat" lands at saves/MyWorld/level.dat.
                File newFile = new File(savesDir, entry.getName());

                // skip entries that would land outside the saves folder
                if (!newFile.getCanonicalPath().startsWith(savesDir.getCanonicalPath() + File.separator)) {
                    System.err.println("Blocked zip slip attempt: " + entry.getName());
                    zis.closeEntry();
                    continue;
                }

                if (entry.isDirectory()) {
                    newFile.mkdirs();
                } else {
                    // Parent folders are created here because an archive may list files without
                    // separate directory entries.
                    new File(newFile.getParent()).mkdirs();

                    try (FileOutputStream fos = new FileOutputStream(newFile)) {
                        byte[] buffer = new byte[1024];
                        int len;

                        // read returns -1 at the end of the current entry, which ends the copy.
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    }
                }
                // Directories and files both count; blocked entries skip this.
                MapImportState.current++;
                zis.closeEntry();
            }
            System.out.println("Import Successful!");

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs even when IOException is caught, so the running flag is
            // always cleared and a refresh requested.
            MapImportState.importing = false;
            MapImportState.needsRefresh = true;
        }
    }
}
