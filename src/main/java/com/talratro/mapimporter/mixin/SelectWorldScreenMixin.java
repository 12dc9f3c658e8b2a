/*
 * Hooks the end of init and render in class_526. After init, it adds an "Import ZIP" widget whose
 * action calls MapImporterClient.openFilePicker. On each render, it draws the import status from
 * MapImportState. Once needsRefresh is set, it opens a new class_526.
 */
package com.talratro.mapimporter.mixin;

import com.talratro.mapimporter.MapImportState;
import com.talratro.mapimporter.MapImporterClient;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_526;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_526.class)
public abstract class SelectWorldScreenMixin extends class_437 {
    protected SelectWorldScreenMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "init", at = @At("RETURN"))
    private void mapimporter_init(CallbackInfo ci) {
        // The widget sits at half of field_22789 plus 158 and at field_22790 minus 52, with a size
        // of 98 by 20.
        this.method_37063(
                class_4185.method_46430(
                        class_2561.method_43470("Import ZIP"),
                        btn -> MapImporterClient.openFilePicker()
                ).method_46434(this.field_22789 / 2 + 158, this.field_22790 - 52, 98, 20).method_46431()
        );
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void mapimporter_render(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (MapImportState.importing) {
            String status = "Importing: " + MapImportState.worldName;
            // total stays 0 from reset until the first pass finishes, so "Working..." shows while
            // counting and "3/120"-style text afterwards.
            String progress = MapImportState.total > 0 ? MapImportState.current + "/" + MapImportState.total : "Working...";
            // Two lines of text are drawn at y 10 and y 22, in colours 0xFFFFFF and 0xAAAAAA.
            context.method_25303(class_310.method_1551().field_1772, status, 10, 10, 0xFFFFFF);
            context.method_25303(class_310.method_1551().field_1772, progress, 10, 22, 0xAAAAAA);
        }

        if (MapImportState.needsRefresh) {
            // The flag is cleared before the new screen opens, so each import produces only one
            // new class_526.
            MapImportState.needsRefresh = false;
            class_310.method_1551().method_1507(new class_526(null));
        }
    }
}
