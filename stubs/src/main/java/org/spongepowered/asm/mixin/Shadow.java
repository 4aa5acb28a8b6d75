package org.spongepowered.asm.mixin;

/**
 * Stand-in for Mixin's @Shadow: the member is the target's own and is not copied into it.
 */
public @interface Shadow {
}
