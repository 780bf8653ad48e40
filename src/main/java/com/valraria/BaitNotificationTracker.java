/*
 * Watches the player's Cobblemon rod on the client and, when its bait runs out, posts a yellow
 * chat warning and plays the "baitDepleted" notification sound. Callers are expected to call tick
 * on the singleton repeatedly with a millisecond clock. It samples at most once every 250 ms and
 * remembers the slot, rod id and bait state from the last sample, so it can spot a change from
 * bait present to bait absent on the same rod. reset clears both the throttle and that memory.
 */
package com.valraria;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;
import net.minecraft.class_9331;

@Environment(EnvType.CLIENT)
public final class BaitNotificationTracker {
    private static final long CHECK_INTERVAL_MS = 250L;
    private static final class_2960 BAIT_COMPONENT_ID = class_2960.method_60654("cobblemon:bait");

    public static final BaitNotificationTracker INSTANCE = new BaitNotificationTracker();

    private class_9331<?> baitComponentType;
    private long nextCheckAtMs;
    private int trackedSlot = -1;
    private class_2960 trackedRodId;
    private boolean trackedRodHadBait;

    private BaitNotificationTracker() {
    }

    /**
     * Throttled: while nextCheckAtMs is 0 the first call samples at once. After a sample at 1000
     * the next one is scheduled for 1250, and calls before then return early.
     */
    public void tick(class_310 client, long now) {
        if (now < this.nextCheckAtMs) {
            return;
        }

        this.nextCheckAtMs = now + CHECK_INTERVAL_MS;

        ValraRiaConfig config = ValraRiaConfigManager.INSTANCE.getConfig();
        if (client.field_1724 == null
                || !config.notifications.enabled
                || !config.notifications.baitDepleted.enabled) {
            this.resetTrackedRod();
            return;
        }

        class_1799 stack = client.field_1724.method_6047();
        class_2960 rodId = class_7923.field_41178.method_10221(stack.method_7909());
        int selectedSlot = client.field_1724.method_31548().field_7545;

        // An empty or non-rod stack drops the baseline, as the disabled and no-player cases do, so
        // a rod picked up later starts fresh.
        if (stack.method_7960() || !this.isPokeRod(rodId)) {
            this.resetTrackedRod();
            return;
        }

        boolean hasBait = this.hasBait(stack);
        // A different slot or a different rod only records a baseline and never alerts, so
        // switching to a rod without bait stays silent.
        if (selectedSlot != this.trackedSlot || !rodId.equals(this.trackedRodId)) {
            this.trackedSlot = selectedSlot;
            this.trackedRodId = rodId;
            this.trackedRodHadBait = hasBait;
            return;
        }

        if (this.trackedRodHadBait && !hasBait) {
            client.field_1724.method_43496(
                    class_2561.method_43470("[ValraRia] Your Poké Rod has run out of bait!")
                            .method_27692(class_124.field_1054)
            );
            NotificationManager.INSTANCE.playNotificationSound("baitDepleted", now);
        }

        this.trackedRodHadBait = hasBait;
    }

    public void reset() {
        this.nextCheckAtMs = 0L;
        this.resetTrackedRod();
    }

    private boolean isPokeRod(class_2960 itemId) {
        return "cobblemon".equals(itemId.method_12836())
                && itemId.method_12832().endsWith("_rod");
    }

    private boolean hasBait(class_1799 stack) {
        // The bait component type is looked up once and cached. While the registry has no such
        // entry it stays null, the lookup repeats on each check, and every stack counts as having
        // no bait.
        if (this.baitComponentType == null) {
            this.baitComponentType = class_7923.field_49658.method_10223(BAIT_COMPONENT_ID);
        }

        return this.baitComponentType != null && stack.method_57826(this.baitComponentType);
    }

    private void resetTrackedRod() {
        this.trackedSlot = -1;
        this.trackedRodId = null;
        this.trackedRodHadBait = false;
    }
}
