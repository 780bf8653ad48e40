// Stand-in for Minecraft's screen (intermediary class_437): title, size, child widgets, and input
// passed on to the widgets.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    /** How often a menu background blur was applied, so runs can see it. */
    public static int blursApplied;

    protected final class_2561 field_22785;
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_339> children = new ArrayList<>();
    private class_339 focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public class_2561 method_25440() {
        return field_22785;
    }

    public List<class_339> children() {
        return children;
    }

    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_41843();
    }

    protected void method_25426() {
    }

    protected void method_41843() {
        method_37067();
        method_25426();
    }

    protected void method_37067() {
        children.clear();
        focused = null;
    }

    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 child : new ArrayList<>(children)) {
            child.method_25394(context, mouseX, mouseY, delta);
        }
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        method_57734(delta);
        // A flat translucent fill, while Minecraft draws the panorama or a dark in-world gradient
        // behind the blur.
        context.method_25294(0, 0, field_22789, field_22790, 0x80101010);
    }

    protected void method_57734(float delta) {
        blursApplied++;
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 child : new ArrayList<>(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                focused = child;
                return true;
            }
        }
        return false;
    }

    public boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    /** Escape (256) closes the screen; other keys go to the focused widget. */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here, while Minecraft first asks shouldCloseOnEsc and also moves
        // focus with Tab and the arrow keys.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public void method_25432() {
    }
}
