// Stand-in for Cobblemon's floating render state: the aspects to draw.
package com.cobblemon.mod.common.client.render.models.blockbench;

import java.util.Set;

public class FloatingState {
    private Set<String> currentAspects = Set.of();

    public void setCurrentAspects(Set<String> aspects) {
        this.currentAspects = aspects;
    }
}
