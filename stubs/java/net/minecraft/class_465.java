// Stand-in for Minecraft's container screen (intermediary class_465): draws its slots in rows,
// tracks the hovered slot and takes slot clicks.
package net.minecraft;

public class class_465<T extends class_1703> extends class_437 {
    private final T handler;
    protected class_1735 field_2787;

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.handler = handler;
    }

    public T method_17577() {
        return handler;
    }

    private int left() {
        return (field_22789 - 176) / 2;
    }

    private int top() {
        return (field_22790 - 166) / 2;
    }

    private class_1735 slotAt(double mouseX, double mouseY) {
        for (class_1735 slot : handler.field_7761) {
            int sx = left() + slot.field_7873;
            int sy = top() + slot.field_7872;
            if (mouseX >= sx - 1 && mouseX < sx + 17 && mouseY >= sy - 1 && mouseY < sy + 17) {
                return slot;
            }
        }
        return null;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        // Minecraft calls the subclass's drawBackground here; this stub fills a fixed grey panel
        // instead.
        context.method_25294(left(), top(), left() + 176, top() + 166, 0xFFC6C6C6);
        context.method_51439(field_22793, field_22785, left() + 8, top() + 6, 0x404040, false);
        field_2787 = slotAt(mouseX, mouseY);
        for (class_1735 slot : handler.field_7761) {
            int sx = left() + slot.field_7873;
            int sy = top() + slot.field_7872;
            context.method_25294(sx, sy, sx + 16, sy + 16, slot == field_2787 ? 0xFFAAAAAA : 0xFF8B8B8B);
            context.method_51427(slot.method_7677(), sx, sy);
            context.method_51432(field_22793, slot.method_7677(), sx, sy, null);
        }
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only reports a slot click as handled; unlike Minecraft, no slot action is sent, so
        // nothing moves.
        return slotAt(mouseX, mouseY) != null || super.method_25402(mouseX, mouseY, button);
    }
}
