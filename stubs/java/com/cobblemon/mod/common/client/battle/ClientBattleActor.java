// Stand-in for Cobblemon's client battle actor: id and shown name.
package com.cobblemon.mod.common.client.battle;

import java.util.UUID;
import net.minecraft.class_5250;

public record ClientBattleActor(UUID getUuid, class_5250 getDisplayName) {
}
