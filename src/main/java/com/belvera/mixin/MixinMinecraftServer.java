/*
 * Adds black-box recording to MinecraftServer. It records a tick number at a throttled rate,
 * records when the world loads, when the server starts and when it shuts down, and flushes on
 * shutdown. Each hook catches and discards every exception, so recording can never stop the server
 * loop.
 */
package com.belvera.mixin;

import com.belvera.blackbox.BlackBoxManager;
import com.belvera.core.BelveRaMod;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public abstract class MixinMinecraftServer {
    
    /**
     * Read as the current tick number; it is passed to recordTick and used for throttling.
     */
    @Shadow
    private int field_4572;
    
    /**
     * Per-server state added by the mixin; the interval is read from the config once the mod is
     * initialized.
     */
    private int belvera_lastRecordedTick = 0;
    /**
     * The starting value matches the config default. It is replaced from the config on every tick
     * once the mod is initialized.
     */
    private int belvera_tickRecordInterval = 20;
    
    @Inject(
        method = "tick",
        at = @At("HEAD")
    )
    private void belvera_onTickStart(BooleanSupplier shouldKeepTicking, CallbackInfo ci) {
        try {
            // Before initialisation the config instance may not exist, so ticks are skipped rather
            // than risk a null dereference.
            if (BelveRaMod.isInitialized()) {
                belvera_tickRecordInterval = BelveRaMod.getInstance().getConfig().getTickRecordInterval();
                // With interval 20 and the last recorded tick at 0, tick 20 is recorded (20-0>=20)
                // and the last tick becomes 20. Ticks 21 to 39 are skipped. An interval of zero or
                // less records every tick.
                if (field_4572 - belvera_lastRecordedTick >= belvera_tickRecordInterval) {
                    BlackBoxManager.getInstance().recordTick(field_4572);
                    belvera_lastRecordedTick = field_4572;
                }
            }
        } catch (Exception e) {
        }
    }
    
    @Inject(
        method = "loadWorld",
        at = @At("HEAD")
    )
    private void belvera_onWorldLoad(CallbackInfo ci) {
        try {
            BlackBoxManager.getInstance().recordAction("Server loading world");
        } catch (Exception e) {
        }
    }
    
    @Inject(
        method = "shutdown",
        at = @At("HEAD")
    )
    private void belvera_onShutdown(CallbackInfo ci) {
        try {
            BlackBoxManager.getInstance().recordAction("Server shutdown initiated");
            // Flushing here, at the start of shutdown, saves the buffered entries even if the
            // process dies before the JVM shutdown hook runs.
            BlackBoxManager.getInstance().flush();
        } catch (Exception e) {
        }
    }
    
    @Inject(
        method = "runServer",
        at = @At("HEAD")
    )
    private void belvera_onServerStart(CallbackInfo ci) {
        try {
            BlackBoxManager.getInstance().recordAction("Server starting");
        } catch (Exception e) {
        }
    }
}
