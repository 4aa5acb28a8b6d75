/*
 * Records each screen opening in BlackBoxManager once BelveRaMod is initialized, at the head of
 * the class_437 init overload that takes the client and two ints. Filtered screens are skipped,
 * and errors are swallowed so screen setup always continues.
 */
package com.belvera.mixin.client;

import com.belvera.blackbox.BlackBoxManager;
import com.belvera.core.BelveRaMod;

import net.minecraft.class_437;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_437.class)
public abstract class MixinScreen {

    @Shadow protected abstract void method_25426();

    @Inject(method = "init(Lnet/minecraft/client/MinecraftClient;II)V", at = @At("HEAD"))
    private void belvera_onScreenInit(CallbackInfo ci) {
        try {
            if (BelveRaMod.isInitialized()) {
                // The cast through Object lets the mixin treat itself as the screen it is merged
                // into; getClass() then yields the concrete subclass, not class_437.
                class_437 self = (class_437) (Object) this;
                String screenName = self.getClass().getSimpleName();
                // Excludes the title screen by its type, and this mod's own screens and the loading
                // overlay by simple class name, so renamed classes slip through.
                if (!screenName.contains("BelveRa") && !(self instanceof class_442)
                        && !screenName.equals("LoadingOverlay")) {
                    BlackBoxManager.getInstance().recordAction("Screen opened: " + screenName);
                }
            }
        } catch (Exception e) {
        }
    }
}
