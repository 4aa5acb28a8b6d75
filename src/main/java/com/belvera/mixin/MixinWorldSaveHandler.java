/*
 * Hooks the return of class_32.createSession and, for each new session, logs the directory name
 * and takes a SYSTEM snapshot labelled with it. Any failure is swallowed so that opening the world
 * continues.
 */
package com.belvera.mixin;

import com.belvera.blackbox.BlackBoxManager;
import com.belvera.snapshot.SnapshotManager;
import com.belvera.snapshot.SnapshotType;

import net.minecraft.class_32;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_32.class)
public abstract class MixinWorldSaveHandler {
    
    @Inject(
        method = "createSession",
        at = @At("RETURN")
    )
    private void belvera_onSessionCreated(String directoryName, CallbackInfoReturnable<?> cir) {
        try {
            BlackBoxManager.getInstance().recordAction("World session created: " + directoryName);
            // The snapshot is taken only after createSession returns successfully, since the
            // injection is at RETURN.
            SnapshotManager.getInstance().createSnapshot("World load: " + directoryName, SnapshotType.SYSTEM);
        } catch (Exception e) {
        }
    }
}
