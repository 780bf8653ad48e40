// Stand-in for Minecraft's boss bar HUD (intermediary class_337): draws each bar's name.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_337 {
    private final Map<UUID, class_345> field_2060 = new LinkedHashMap<>();

    public void show(class_345 bar) {
        field_2060.put(bar.method_5407(), bar);
    }

    public void remove(UUID id) {
        field_2060.remove(id);
    }

    public void clear() {
        field_2060.clear();
    }

    public void method_1796(class_332 context) {
        int y = 12;
        // Every bar is drawn here, while Minecraft stops once the bars pass a third of the screen
        // height.
        for (class_345 bar : field_2060.values()) {
            String name = bar.method_5414().getString();
            class_327 font = class_310.method_1551().field_1772;
            context.method_25294(context.method_51421() / 2 - 91, y, context.method_51421() / 2 + 91, y + 5, 0xFFAA00AA);
            context.method_51433(font, name, context.method_51421() / 2 - font.method_1727(name) / 2, y - 9, 0xFFFFFF, true);
            y += 19;
        }
    }
}
