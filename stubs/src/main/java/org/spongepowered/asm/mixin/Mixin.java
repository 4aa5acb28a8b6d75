package org.spongepowered.asm.mixin;

/**
 * Stand-in for Mixin's @Mixin: names the classes the annotated mixin is woven into.
 */
public @interface Mixin {
    /**
     * No default here; Mixin's also has string targets.
     */
    Class<?>[] value();
}
