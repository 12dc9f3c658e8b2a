package net.minecraft;

/**
 * Stand-in for the game's text renderer: an empty class, since nothing is rendered here.
 */
public class class_327 {
}
