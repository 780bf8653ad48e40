/*
 * Keeps a cached view of one Pokemon entity for the alert system. The UUID, entity and first-seen
 * time are fixed when the object is built. Position, names, busy flag and visibility are re-read
 * by refresh, which compares a Snapshot taken before and after to report whether anything
 * observable changed. Names are never null: they fall back to empty strings, and each also gets a
 * lowercase key for comparisons.
 */
package com.valraria.spawnalert;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.Locale;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

@Environment(EnvType.CLIENT)
public final class SpawnAlertTrackedPokemon {
    private final UUID uuid;
    private final PokemonEntity entity;
    private final long firstSeenAtMs;

    private long lastUpdatedAtMs;
    private class_2338 blockPos;
    private String speciesName;
    private String displayName;
    private String nickname;
    private String normalizedDisplayName;
    private String normalizedNickname;
    private boolean visibleToPlayer;
    private boolean busy;

    public SpawnAlertTrackedPokemon(PokemonEntity entity, long now, class_310 client) {
        this.uuid = entity.method_5667();
        this.entity = entity;
        this.firstSeenAtMs = now;
        // This first refresh compares against an all-null, all-false Snapshot, and its result is
        // ignored; it runs so every field is filled before the constructor returns.
        refresh(client, now, true);
    }

    /**
     * The Snapshot leaves out both timestamps, so time passing alone never counts as a change in
     * refresh.
     */
    public Snapshot snapshot() {
        return new Snapshot(
                blockPos,
                speciesName,
                displayName,
                nickname,
                normalizedDisplayName,
                normalizedNickname,
                visibleToPlayer,
                busy
        );
    }

    /**
     * Re-reads the entity state and returns whether anything changed since the previous refresh.
     */
    public boolean refresh(class_310 client, long now, boolean refreshVisibility) {
        // The old state is captured before any field is reassigned, because record equality over
        // these eight components decides the return value.
        Snapshot previous = snapshot();

        blockPos = entity.method_24515();
        speciesName = sanitize(entity.getPokemon().getSpecies().getName());
        displayName = sanitize(entity.method_5476());
        nickname = sanitize(entity.getPokemon().getNickname());
        normalizedDisplayName = normalizeKey(displayName);
        normalizedNickname = normalizeKey(nickname);

        // When false, visibleToPlayer keeps its last value, so a caller can skip the line-of-sight
        // test without that looking like a change.
        if (refreshVisibility) {
            visibleToPlayer = hasLineOfSight(client, entity);
        }

        busy = SpawnAlertEntityFilters.isBusy(entity);

        // The timestamp advances on every refresh, even when the method returns false.
        lastUpdatedAtMs = now;
        return !previous.equals(snapshot());
    }

    public UUID uuid() {
        return uuid;
    }

    public PokemonEntity entity() {
        return entity;
    }

    public long firstSeenAtMs() {
        return firstSeenAtMs;
    }

    public long lastUpdatedAtMs() {
        return lastUpdatedAtMs;
    }

    public class_2338 blockPos() {
        return blockPos;
    }

    public String speciesName() {
        return speciesName;
    }

    public String displayName() {
        return displayName;
    }

    public String nickname() {
        return nickname;
    }

    public String normalizedDisplayName() {
        return normalizedDisplayName;
    }

    public String normalizedNickname() {
        return normalizedNickname;
    }

    public boolean visibleToPlayer() {
        return visibleToPlayer;
    }

    public boolean busy() {
        return busy;
    }

    /**
     * Uses the busy value cached at the last refresh rather than asking the entity again.
     */
    public boolean isAvailableForAlerts() {
        return !entity.method_31481() && !busy;
    }

    public static String sanitize(class_2561 component) {
        return component == null ? "" : sanitize(component.getString());
    }

    /**
     * Never returns null: null input and a null result from class_124.method_539 both become "",
     * and any other result is trimmed.
     */
    public static String sanitize(String value) {
        if (value == null) {
            return "";
        }
        String stripped = class_124.method_539(value);
        return stripped == null ? "" : stripped.trim();
    }

    /**
     * Locale.ROOT keeps the lowercase key the same whatever the user's locale.
     */
    public static String normalizeKey(String value) {
        return sanitize(value).toLowerCase(Locale.ROOT);
    }

    /**
     * Returns false when client.field_1724 is null.
     */
    private static boolean hasLineOfSight(class_310 client, PokemonEntity entity) {
        class_746 player = client.field_1724;
        return player != null && player.method_6057(entity);
    }

    /**
     * Record equality over all eight components is what lets refresh detect a change.
     */
    @Environment(EnvType.CLIENT)
    public record Snapshot(
            class_2338 blockPos,
            String speciesName,
            String displayName,
            String nickname,
            String normalizedDisplayName,
            String normalizedNickname,
            boolean visibleToPlayer,
            boolean busy
    ) {
    }
}
