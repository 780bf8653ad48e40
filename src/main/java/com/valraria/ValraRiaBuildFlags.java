/*
 * Compile-time debug switches, all false. As static final boolean constants they are inlined into
 * the classes that read them, so changing one means recompiling those classes.
 */
package com.valraria;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ValraRiaBuildFlags {
	public static final boolean DEBUG_LEGENDARY_EXTRACTOR = false;
	public static final boolean DEBUG_BATTLE_PROBE = false;
	public static final boolean DEBUG_ITEM_DUMPER = false;
	public static final boolean DEBUG_CHAT_DUMPER = false;
	public static final boolean DEBUG_PWARP_BIOME_TRACKER = false;
    public static final boolean DEBUG_PWARP_SUGGESTION_RECORDER = false;
	public static final boolean DEBUG_PWARP_VISIT_QUEUE = false;
	public static final boolean DEBUG_TRIGGER_COMMAND = false;

	private ValraRiaBuildFlags() {
	}
}
