package net.minecraft;

/**
 * Stand-in for the game's TextRenderer (class_327); the draw context stand-in prints text
 * without one, so it holds nothing.
 */
public class class_327 {
}
