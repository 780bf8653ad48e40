/*
 * Keeps a static list of panels and, once init has registered a single HUD render callback, draws
 * every panel in the order it was added on each HUD frame.
 */
package com.valraria.hud;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class HudManager {
    private static final List<HudPanel> PANELS = new ArrayList<>();
    private static boolean initialized = false;

    private HudManager() {
    }

    /**
     * The flag keeps repeated calls from registering the callback twice; panels added before or
     * after init are drawn alike because the list is read each frame.
     */
    public static void init() {
        if (initialized) {
            return;
        }

        initialized = true;
        HudRenderCallback.EVENT.register((graphics, tickDelta) -> {
            class_310 client = class_310.method_1551();
            for (HudPanel panel : PANELS) {
                panel.render(graphics, client);
            }
        });
    }

    public static void addPanel(HudPanel panel) {
        PANELS.add(panel);
    }

    public static void clear() {
        PANELS.clear();
    }
}
