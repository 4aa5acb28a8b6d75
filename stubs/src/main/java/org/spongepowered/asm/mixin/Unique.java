package org.spongepowered.asm.mixin;

/**
 * Stand-in for Mixin's @Unique: a member added to the target that belongs to this mixin alone.
 */
public @interface Unique {
}
