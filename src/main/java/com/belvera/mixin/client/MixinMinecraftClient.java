/*
 * Mixin hooks on class_310 that feed BlackBoxManager. Every tick the counter rises, and on each
 * 100th tick after BelveRaMod is initialized the current dimension is refreshed from field_1687.
 * Joining a world records the action and sets the dimension; disconnect records and flushes; stop
 * records, marks a clean shutdown, then flushes. Each hook runs at the head of its target and
 * catches and ignores any exception, so the client's own method always proceeds.
 */
package com.belvera.mixin.client;

import com.belvera.blackbox.BlackBoxManager;
import com.belvera.core.BelveRaMod;

import net.minecraft.class_310;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class MixinMinecraftClient {

    /**
     * Shadowed world reference of the target class; it can be null when no world is loaded, which
     * the tick hook checks before use.
     */
    @Shadow public class_638 field_1687;

    /**
     * Counts even before BelveRaMod is initialized, so the first refresh after initialization
     * falls on whichever multiple of 100 comes next.
     */
    private int belvera_clientTick = 0;

    @Inject(method = "tick", at = @At("HEAD"))
    private void belvera_onClientTick(CallbackInfo ci) {
        try {
            belvera_clientTick++;
            if (BelveRaMod.isInitialized() && belvera_clientTick % 100 == 0) {
                if (field_1687 != null) {
                    String dimension = field_1687.method_27983().method_29177().toString();
                    BlackBoxManager.getInstance().setCurrentDimension(dimension);
                }
            }
        } catch (Exception e) {
        }
    }

    @Inject(method = "joinWorld", at = @At("HEAD"))
    private void belvera_onJoinWorld(class_638 world, CallbackInfo ci) {
        try {
            if (world != null) {
                String dimension = world.method_27983().method_29177().toString();
                BlackBoxManager.getInstance().recordAction("Joined world: " + dimension);
                BlackBoxManager.getInstance().setCurrentDimension(dimension);
            }
        } catch (Exception e) {
        }
    }

    @Inject(method = "disconnect()V", at = @At("HEAD"))
    private void belvera_onDisconnect(CallbackInfo ci) {
        try {
            BlackBoxManager.getInstance().recordAction("Client disconnecting from world");
            BlackBoxManager.getInstance().flush();
        } catch (Exception e) {
        }
    }

    @Inject(method = "stop", at = @At("HEAD"))
    private void belvera_onStop(CallbackInfo ci) {
        try {
            BlackBoxManager.getInstance().recordAction("Client stopping");
            // Marked before flush, so the mark is already in place when flush runs.
            BlackBoxManager.getInstance().markCleanShutdown();
            BlackBoxManager.getInstance().flush();
        } catch (Exception e) {
        }
    }
}
