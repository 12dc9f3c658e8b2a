package net.minecraft;

/**
 * Stand-in for the game's Select World screen, built from its parent screen; its world list is
 * not rebuilt.
 */
public class class_526 extends class_437 {
    public class_526(class_437 parent) {
        super(class_2561.method_43470("Select World"));
    }
}
