// Stand-in for Cobblemon's client battle side: its actors.
package com.cobblemon.mod.common.client.battle;

import java.util.List;

public record ClientBattleSide(List<ClientBattleActor> getActors) {
}
