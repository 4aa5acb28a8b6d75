/*
 * Once the class_442 title screen finishes init, shows the recovery screen when BelveRaPreLaunch
 * reports a previous crash and the screen manager agrees; later title-screen inits skip it.
 */
package com.belvera.mixin.client;

import com.belvera.core.BelveRaClient;
import com.belvera.core.BelveRaPreLaunch;
import com.belvera.ui.BelveRaScreenManager;

import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_442.class)
public abstract class MixinTitleScreen {

    /**
     * Static, so it is shared by all title-screen instances; a null client or manager leaves it
     * false, letting a later init try again.
     */
    @Unique
    private static boolean belvera_recoveryShown = false;

    @Inject(method = "init", at = @At("RETURN"))
    private void belvera_onTitleScreenInit(CallbackInfo ci) {
        try {
            if (!belvera_recoveryShown && BelveRaPreLaunch.hadPreviousCrash()) {
                BelveRaClient client = BelveRaClient.getInstance();
                if (client != null) {
                    BelveRaScreenManager screenManager = client.getScreenManager();
                    if (screenManager != null && screenManager.shouldShowRecoveryScreen()) {
                        belvera_recoveryShown = true;
                        screenManager.showRecoveryScreen();
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
