/*
 * Lets a client-side entity carry a glow flag and a glow colour, which may be null.
 */
package com.valraria.duck;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Client-side glow state accessors.
 */
@Environment(EnvType.CLIENT)
public interface DuckGlowableEntity {

    void valraria$setClientGlowColor(Integer color);

    void valraria$setClientGlowing(boolean glowing);

    Integer valraria$getClientGlowColor();
}
