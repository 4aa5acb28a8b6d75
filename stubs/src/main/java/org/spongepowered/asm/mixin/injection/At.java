package org.spongepowered.asm.mixin.injection;

/**
 * Stand-in for Mixin's @At: where an injection goes, "HEAD" or "RETURN".
 */
public @interface At {
    String value();
}
