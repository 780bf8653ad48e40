/*
 * Tracks likely-wild Pokémon entities on the client while any registered feature wants tracking,
 * and turns per-feature glow requests into the entity glow flag. Chat lines, entity load and
 * unload, and the per-tick call are forwarded to features in registration order. Tracking starts
 * or stops in refreshTrackingState, based on the features' answers and the server check. Glow
 * requests are kept per Pokémon and per owner id, and glowAppliedBySystem records which entities
 * this class made glow. A level change, server join or disconnect drops all tracked entries and
 * requests.
 */
package com.valraria.spawnalert;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.valraria.MyReminderClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_638;

@Environment(EnvType.CLIENT)
public final class SpawnAlertSystem {
    /**
     * Single shared instance; the constructor is private.
     */
    public static final SpawnAlertSystem INSTANCE = new SpawnAlertSystem();

    private final List<SpawnAlertFeature> features = new ArrayList<>();
    /**
     * Insertion order means features see tracked Pokémon in the order they were added.
     */
    private final Map<UUID, SpawnAlertTrackedPokemon> trackedPokemonById = new LinkedHashMap<>();
    /**
     * Each inner map goes from owner id to mode; an inner map that becomes empty is removed rather
     * than kept.
     */
    private final Map<UUID, Map<String, GlowMode>> glowRequestsByPokemonId = new LinkedHashMap<>();
    /**
     * Only these UUIDs have their glow cleared, which leaves glow set by other code alone.
     */
    private final Set<UUID> glowAppliedBySystem = new LinkedHashSet<>();

    private boolean initialized = false;
    private boolean trackingActive = false;
    /**
     * Compared by reference each tick to notice a level change.
     */
    private class_638 observedLevel = null;

    private SpawnAlertSystem() {
    }

    /**
     * Guarded so repeated calls do not register the features again.
     */
    public void init() {
        if (this.initialized) {
            return;
        }

        this.registerFeature(new UncaughtDexSpawnAlertFeature());
        this.registerFeature(new BossSpawnFinderFeature());
        this.initialized = true;
    }

    public void registerFeature(SpawnAlertFeature feature) {
        if (feature == null) {
            return;
        }

        // The first feature with a given id wins; later ones are dropped without notice.
        for (SpawnAlertFeature existing : this.features) {
            if (existing.id().equals(feature.id())) {
                return;
            }
        }

        this.features.add(feature);
    }

    public void onServerJoin() {
        // Join resets without touching entity glow, while disconnect first clears glow on tracked
        // entities. Both null observedLevel, so the next tick treats any level as a change.
        this.resetRuntimeState(false);
        this.observedLevel = null;
    }

    public void onServerDisconnect() {
        this.resetRuntimeState(true);
        this.observedLevel = null;
    }

    public void onChatMessage(String rawText) {
        long now = System.currentTimeMillis();
        String plainText = SpawnAlertTrackedPokemon.sanitize(rawText);
        for (SpawnAlertFeature feature : this.features) {
            feature.onChatMessage(rawText, plainText, now, this);
        }
        // Refreshing right after dispatch lets a search started by this message begin tracking
        // without waiting for the next tick.
        this.refreshTrackingState(class_310.method_1551(), now);
    }

    public void onEntityLoaded(class_1297 entity, class_638 level) {
        // Entities loaded while tracking is off are picked up by the scan in startTracking
        // instead.
        if (!this.trackingActive) {
            return;
        }

        if (entity instanceof PokemonEntity pokemonEntity) {
            this.trackPokemon(pokemonEntity, class_310.method_1551(), System.currentTimeMillis());
        }
    }

    public void onEntityUnloaded(class_1297 entity, class_638 level) {
        // Runs even when tracking is off; removeTrackedPokemon ignores unknown UUIDs.
        if (entity instanceof PokemonEntity pokemonEntity) {
            this.removeTrackedPokemon(pokemonEntity.method_5667(), System.currentTimeMillis());
        }
    }

    public void tick(class_310 client, long now) {
        // A level change is handled first, and it can turn tracking off. The refresh that follows
        // can then restart it in the same tick. Features tick before the refresh, so a search that
        // just expired reports it before stopping the session clears it.
        this.handleLevelChange(client, now);
        for (SpawnAlertFeature feature : this.features) {
            feature.tick(client, now, this);
        }

        this.refreshTrackingState(client, now);

        if (!this.trackingActive || client.field_1687 == null) {
            return;
        }

        // Iterates over a copy because removals and feature callbacks can change the map during
        // the loop.
        List<UUID> ids = new ArrayList<>(this.trackedPokemonById.keySet());
        for (UUID uuid : ids) {
            SpawnAlertTrackedPokemon tracked = this.trackedPokemonById.get(uuid);
            if (tracked == null) {
                continue;
            }

            PokemonEntity entity = tracked.entity();
            if (this.shouldDropEntity(entity)) {
                this.removeTrackedPokemon(uuid, now);
                continue;
            }

            // Taken before refresh so features receive the prior state to compare against.
            SpawnAlertTrackedPokemon.Snapshot previous = tracked.snapshot();
            // Visibility is computed only when some owner asked for VISIBLE_ONLY, and glow is
            // re-evaluated every tick whether or not anything changed.
            boolean changed = tracked.refresh(client, now, this.requiresVisibilityCheck(uuid));
            this.updateGlow(tracked);
            if (changed) {
                for (SpawnAlertFeature feature : this.features) {
                    feature.onTrackedPokemonUpdated(tracked, previous, now, this);
                }
            }
        }
    }

    public boolean isTrackingActive() {
        return this.trackingActive;
    }

    public Collection<SpawnAlertTrackedPokemon> getTrackedPokemon() {
        // A read-only view of the live map rather than a copy, so it reflects later additions and
        // removals.
        return Collections.unmodifiableCollection(this.trackedPokemonById.values());
    }

    public SpawnAlertTrackedPokemon getTrackedPokemon(UUID uuid) {
        return this.trackedPokemonById.get(uuid);
    }

    public void setGlowRequest(String ownerId, UUID pokemonId, GlowMode glowMode) {
        if (ownerId == null || ownerId.isBlank() || pokemonId == null) {
            return;
        }

        // A null mode withdraws this owner's request, and the Pokémon's entry goes once no owner
        // remains. A request for an untracked Pokémon is stored and applies when trackPokemon adds
        // it.
        Map<String, GlowMode> owners = this.glowRequestsByPokemonId.computeIfAbsent(pokemonId, ignored -> new LinkedHashMap<>());
        if (glowMode != null) {
            owners.put(ownerId, glowMode);
        } else {
            owners.remove(ownerId);
            if (owners.isEmpty()) {
                this.glowRequestsByPokemonId.remove(pokemonId);
            }
        }

        SpawnAlertTrackedPokemon tracked = this.trackedPokemonById.get(pokemonId);
        if (tracked != null) {
            this.updateGlow(tracked);
        }
    }

    public void clearGlowRequests(String ownerId) {
        if (ownerId == null || ownerId.isBlank()) {
            return;
        }

        // Copies the keys, since empty entries are removed inside the loop.
        List<UUID> ids = new ArrayList<>(this.glowRequestsByPokemonId.keySet());
        for (UUID uuid : ids) {
            Map<String, GlowMode> owners = this.glowRequestsByPokemonId.get(uuid);
            if (owners == null) {
                continue;
            }

            owners.remove(ownerId);
            if (owners.isEmpty()) {
                this.glowRequestsByPokemonId.remove(uuid);
            }

            SpawnAlertTrackedPokemon tracked = this.trackedPokemonById.get(uuid);
            if (tracked != null) {
                this.updateGlow(tracked);
            }
        }
    }

    private void refreshTrackingState(class_310 client, long now) {
        boolean shouldTrack = MyReminderClient.isModActiveForCurrentServer() && this.shouldTrackEntities(now);
        // Acts only on a change, so start and stop callbacks fire once per transition.
        if (shouldTrack == this.trackingActive) {
            return;
        }

        if (shouldTrack) {
            this.startTracking(client, now);
        } else {
            this.stopTracking(client, now);
        }
    }

    private boolean shouldTrackEntities(long now) {
        for (SpawnAlertFeature feature : this.features) {
            if (feature.wantsEntityTracking(now)) {
                return true;
            }
        }
        return false;
    }

    private void startTracking(class_310 client, long now) {
        this.trackingActive = true;
        for (SpawnAlertFeature feature : this.features) {
            feature.onSessionStarted(client, now, this);
        }

        if (client.field_1687 == null) {
            return;
        }

        // Scans entities already in the level, since their load events were ignored while tracking
        // was off.
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (entity instanceof PokemonEntity pokemonEntity) {
                this.trackPokemon(pokemonEntity, client, now);
            }
        }
    }

    private void stopTracking(class_310 client, long now) {
        // Features stop while the tracked map still holds entries, and clearAllGlow runs before
        // the map is cleared because it walks the tracked entries.
        for (SpawnAlertFeature feature : this.features) {
            feature.onSessionStopped(client, now, this);
        }

        this.clearAllGlow();
        this.trackedPokemonById.clear();
        this.glowRequestsByPokemonId.clear();
        this.trackingActive = false;
    }

    private void handleLevelChange(class_310 client, long now) {
        class_638 currentLevel = client.field_1687;
        // The same level, or null both times, means no change; any other difference resets feature
        // sessions even if tracking was off.
        if (currentLevel == this.observedLevel) {
            return;
        }

        if (this.observedLevel != null || currentLevel != null) {
            this.resetFeatureSessions(client, now);
        }

        this.observedLevel = currentLevel;
    }

    /**
     * Like stopTracking, but it also empties glowAppliedBySystem.
     */
    private void resetFeatureSessions(class_310 client, long now) {
        for (SpawnAlertFeature feature : this.features) {
            feature.onSessionStopped(client, now, this);
        }

        this.clearAllGlow();
        this.trackedPokemonById.clear();
        this.glowRequestsByPokemonId.clear();
        this.glowAppliedBySystem.clear();
        this.trackingActive = false;
    }

    private void resetRuntimeState(boolean clearGlow) {
        if (clearGlow) {
            this.clearAllGlow();
        }

        this.trackedPokemonById.clear();
        this.glowRequestsByPokemonId.clear();
        this.glowAppliedBySystem.clear();
        this.trackingActive = false;
    }

    private void trackPokemon(PokemonEntity entity, class_310 client, long now) {
        // Skips entities that fail the filters and UUIDs already tracked.
        if (this.shouldDropEntity(entity) || this.trackedPokemonById.containsKey(entity.method_5667())) {
            return;
        }

        SpawnAlertTrackedPokemon tracked = new SpawnAlertTrackedPokemon(entity, now, client);
        this.trackedPokemonById.put(entity.method_5667(), tracked);
        // Glow is applied before features hear of the entry, so requests stored earlier take
        // effect at once.
        this.updateGlow(tracked);
        for (SpawnAlertFeature feature : this.features) {
            feature.onTrackedPokemonAdded(tracked, now, this);
        }
    }

    private void removeTrackedPokemon(UUID uuid, long now) {
        // Removed from the map before features are told, so their lookups no longer find it.
        SpawnAlertTrackedPokemon removed = this.trackedPokemonById.remove(uuid);
        if (removed == null) {
            return;
        }

        this.clearGlowForPokemon(removed.entity());
        // Requests go with the entry, so a Pokémon tracked again later starts with none.
        this.glowRequestsByPokemonId.remove(uuid);
        for (SpawnAlertFeature feature : this.features) {
            feature.onTrackedPokemonRemoved(removed, now, this);
        }
    }

    private boolean shouldDropEntity(PokemonEntity entity) {
        // An entity whose method_31481() is true is dropped along with non-wild ones.
        return entity == null || entity.method_31481() || !SpawnAlertEntityFilters.isLikelyWild(entity);
    }

    private void updateGlow(SpawnAlertTrackedPokemon tracked) {
        PokemonEntity entity = tracked.entity();
        // For a missing or method_31481() entity only the record is dropped, and no flag is
        // touched.
        if (entity == null || entity.method_31481()) {
            this.glowAppliedBySystem.remove(tracked.uuid());
            return;
        }

        Map<String, GlowMode> requests = this.glowRequestsByPokemonId.get(tracked.uuid());
        boolean requested = requests != null && !requests.isEmpty();
        boolean shouldGlow = false;

        // Worked cases: requests of {boss_spawn_finder: ALWAYS} glow at once, while {x:
        // VISIBLE_ONLY} glows only while visibleToPlayer() is true. Any request is ignored while
        // the Pokémon is unavailable for alerts.
        if (requested && tracked.isAvailableForAlerts()) {
            for (GlowMode glowMode : requests.values()) {
                if (glowMode == GlowMode.ALWAYS) {
                    shouldGlow = true;
                    break;
                }
                if (glowMode == GlowMode.VISIBLE_ONLY && tracked.visibleToPlayer()) {
                    shouldGlow = true;
                }
            }
        }

        if (shouldGlow) {
            SpawnAlertGlowHelper.applyGlow(entity);
            this.glowAppliedBySystem.add(tracked.uuid());
        } else if (this.glowAppliedBySystem.remove(tracked.uuid())) {
            SpawnAlertGlowHelper.clearGlow(entity);
        }
    }

    private void clearGlowForPokemon(PokemonEntity entity) {
        if (entity == null) {
            return;
        }

        if (this.glowAppliedBySystem.remove(entity.method_5667())) {
            SpawnAlertGlowHelper.clearGlow(entity);
        }
    }

    private void clearAllGlow() {
        for (SpawnAlertTrackedPokemon tracked : this.trackedPokemonById.values()) {
            this.clearGlowForPokemon(tracked.entity());
        }
    }

    private boolean requiresVisibilityCheck(UUID pokemonId) {
        Map<String, GlowMode> requests = this.glowRequestsByPokemonId.get(pokemonId);
        if (requests == null) {
            return false;
        }

        for (GlowMode glowMode : requests.values()) {
            if (glowMode == GlowMode.VISIBLE_ONLY) {
                return true;
            }
        }

        return false;
    }

    @Environment(EnvType.CLIENT)
    public enum GlowMode {
        /**
         * Glows whatever the visibility.
         */
        ALWAYS,
        /**
         * Glows only while tracked.visibleToPlayer() is true, and makes tick compute visibility
         * for that Pokémon.
         */
        VISIBLE_ONLY
    }
}
