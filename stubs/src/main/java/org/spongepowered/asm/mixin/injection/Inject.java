package org.spongepowered.asm.mixin.injection;

/**
 * Stand-in for Mixin's @Inject: calls the annotated handler in the target methods named, at the
 * point given.
 */
public @interface Inject {
    String[] method();

    At[] at();
}
