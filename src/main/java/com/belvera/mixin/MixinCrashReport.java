/*
 * Hooks the end of a class_128 constructor and sends the message, cause and a suspect-mod list to
 * the black box. The cause's stack trace is turned into text and handed to ConflictDetector to
 * pick out suspected mods.
 */
package com.belvera.mixin;

import com.belvera.blackbox.BlackBoxManager;
import com.belvera.conflict.ConflictDetector;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import net.minecraft.class_128;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_128.class)
public abstract class MixinCrashReport {
    
    @Shadow @Final
    private String field_1087;
    
    @Shadow @Final
    private Throwable field_1093;
    
    /**
     * Injecting at RETURN means the report object is fully built before anything is recorded.
     */
    @Inject(
        method = "<init>",
        at = @At("RETURN")
    )
    private void belvera_onCrashReportCreated(String message, Throwable cause, CallbackInfo ci) {
        try {
            // With no cause the trace stays an empty string, so the detector still gets a non-null
            // value.
            String stackTrace = "";
            if (cause != null) {
                StringWriter sw = new StringWriter();
                cause.printStackTrace(new PrintWriter(sw));
                stackTrace = sw.toString();
            }
            
            List<String> suspectedMods = ConflictDetector.getInstance()
                .getSuspectedModsFromStackTrace(stackTrace);
            
            // The raw cause object is passed as well as its text, and it may be null.
            BlackBoxManager.getInstance().recordCrash(message, cause, suspectedMods);
        } catch (Exception e) {
            // Recording must never interfere with building the crash report
        }
    }
}
