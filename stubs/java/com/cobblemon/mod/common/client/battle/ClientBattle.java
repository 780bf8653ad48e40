// Stand-in for Cobblemon's client battle: two sides and an optional wild actor.
package com.cobblemon.mod.common.client.battle;

public record ClientBattle(ClientBattleSide getSide1, ClientBattleSide getSide2, ClientBattleActor getWildActor) {
}
