/*
 * Callback contract for spawn-alert features registered with SpawnAlertSystem. Every method but id
 * has an empty or false default, so a feature overrides only what it needs, and each callback
 * receives the system for reading tracked Pokémon and setting glow requests.
 */
package com.valraria.spawnalert;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public interface SpawnAlertFeature {
    /**
     * Must be unique: registerFeature ignores a feature whose id is already registered, and the id
     * keys glow requests.
     */
    String id();

    /**
     * The system tracks entities while at least one feature returns true.
     */
    default boolean wantsEntityTracking(long now) {
        return false;
    }

    default void onSessionStarted(class_310 client, long now, SpawnAlertSystem system) {
    }

    default void onSessionStopped(class_310 client, long now, SpawnAlertSystem system) {
    }

    /**
     * plainText is rawText passed through SpawnAlertTrackedPokemon.sanitize.
     */
    default void onChatMessage(String rawText, String plainText, long now, SpawnAlertSystem system) {
    }

    default void onTrackedPokemonAdded(SpawnAlertTrackedPokemon tracked, long now, SpawnAlertSystem system) {
    }

    default void onTrackedPokemonUpdated(
            SpawnAlertTrackedPokemon tracked,
            SpawnAlertTrackedPokemon.Snapshot previous,
            long now,
            SpawnAlertSystem system
    ) {
    }

    default void onTrackedPokemonRemoved(SpawnAlertTrackedPokemon tracked, long now, SpawnAlertSystem system) {
    }

    default void tick(class_310 client, long now, SpawnAlertSystem system) {
    }
}
