// Stand-in for Minecraft's text field (intermediary class_342): typed text, placeholder and a
// change listener.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private String text = "";
    private class_2561 placeholder;
    private Consumer<String> listener;
    private boolean focused;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1852(String text) {
        this.text = text == null ? "" : text;
        if (listener != null) {
            listener.accept(this.text);
        }
    }

    public void method_1863(Consumer<String> listener) {
        this.listener = listener;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        focused = method_25405(mouseX, mouseY);
        return focused;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!focused) {
            return false;
        }
        // Every typed character is appended with no length cap, while Minecraft's field stops at
        // 32 characters by default, filters invalid characters and inserts at the cursor.
        method_1852(text + chr);
        return true;
    }

    /** Backspace (259) removes the last character. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!focused || keyCode != 259 || text.isEmpty()) {
            return false;
        }
        method_1852(text.substring(0, text.length() - 1));
        return true;
    }

    @Override
    protected void renderWidget(class_332 context, int mouseX, int mouseY) {
        context.method_25294(x, y, x + width, y + height, 0xFF000000);
        context.method_49601(x, y, width, height, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        class_327 font = class_310.method_1551().field_1772;
        if (text.isEmpty() && placeholder != null) {
            context.method_51439(font, placeholder, x + 4, y + (height - 8) / 2, 0x707070, false);
        } else {
            context.method_51433(font, text, x + 4, y + (height - 8) / 2, 0xE0E0E0, false);
        }
    }
}
