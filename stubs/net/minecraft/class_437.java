package net.minecraft;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stand-in for the game's screen: its size, its children, init and render. No Mixin runtime runs
 * here, so it plays Mixin's part for a screen that a mixin is merged into: after init and after
 * each render, it runs the handlers that the screen's classes declare with @Inject on that method
 * at @At("RETURN").
 */
public abstract class class_437 {
    public int field_22789;
    public int field_22790;
    private final List<Object> children = new ArrayList<>();

    protected class_437(class_2561 title) {
    }

    protected <T> T method_37063(T child) {
        children.add(child);
        return child;
    }

    public List<Object> children() {
        return children;
    }

    protected void init() {
    }

    public void render(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** Sizes the screen and runs its init, as the client does when it opens the screen. */
    public final void open(int width, int height) {
        field_22789 = width;
        field_22790 = height;
        children.clear();
        init();
        runInjected("init");
    }

    /** Draws one frame of the screen. */
    public final void frame(class_332 context, int mouseX, int mouseY, float delta) {
        render(context, mouseX, mouseY, delta);
        runInjected("render", context, mouseX, mouseY, delta);
    }

    private void runInjected(String method, Object... args) {
        Object[] handlerArgs = Arrays.copyOf(args, args.length + 1);
        handlerArgs[args.length] = new CallbackInfo(method, false);
        for (Class<?> type = getClass(); type != null; type = type.getSuperclass()) {
            for (Method handler : type.getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                if (inject != null && Arrays.asList(inject.method()).contains(method)
                        && Arrays.stream(inject.at()).anyMatch(at -> at.value().equals("RETURN"))) {
                    handler.setAccessible(true);
                    try {
                        handler.invoke(this, handlerArgs);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
