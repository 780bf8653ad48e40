/*
 * Tells whether an item stack is a plushie. An empty stack never is. A stack whose custom data has
 * a "plushie" key always is. Otherwise the stack counts only if its display name ends with "
 * Plushie", so a renamed stack can pass.
 */
package com.valraria;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public final class PlushieItemDetector {
    private static final String PLUSHIE_SUFFIX = " Plushie";
    private static final String PLUSHIE_CUSTOM_DATA_KEY = "plushie";

    private PlushieItemDetector() {
    }

    public static boolean isPlushie(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }

        if (hasPlushieCustomData(stack)) {
            return true;
        }

        return stack.method_7964().getString().endsWith(PLUSHIE_SUFFIX);
    }

    private static boolean hasPlushieCustomData(class_1799 stack) {
        class_9279 customData = stack.method_57824(class_9334.field_49628);
        // Items without the custom data component give null here and are then judged by name
        // alone.
        return customData != null && customData.method_57450(PLUSHIE_CUSTOM_DATA_KEY);
    }
}
