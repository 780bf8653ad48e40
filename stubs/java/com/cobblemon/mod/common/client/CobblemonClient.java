// Stand-in for Cobblemon's client singleton: the current battle and the Pokedex data.
package com.cobblemon.mod.common.client;

import com.cobblemon.mod.common.api.pokedex.ClientPokedexManager;
import com.cobblemon.mod.common.client.battle.ClientBattle;

public final class CobblemonClient {
    public static final CobblemonClient INSTANCE = new CobblemonClient();

    public ClientBattle battle;
    private final ClientPokedexManager pokedex = new ClientPokedexManager();

    public ClientBattle getBattle() {
        return battle;
    }

    public ClientPokedexManager getClientPokedexData() {
        return pokedex;
    }
}
