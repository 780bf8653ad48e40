/*
 * Stores four long timestamps in ValraRia/main_hud_timers_data.json under the client's field_1697
 * directory. init must run first: it creates the folder and loads the file. Until then the getters
 * return the Data defaults. A save made before the folder exists fails with only a printed stack
 * trace. A missing file, or one that parses to null, is replaced by the defaults and written back
 * at once.
 */
package com.valraria;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Singleton holding four millisecond timestamps in a JSON file under the ValraRia folder. Each
 * setter rewrites the whole file immediately.
 */
@Environment(EnvType.CLIENT)
public class MainHudTimerStorage {
    public static final MainHudTimerStorage INSTANCE = new MainHudTimerStorage();

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FOLDER_NAME = "ValraRia";
    private static final String DATA_FILE_NAME = "main_hud_timers_data.json";

    private Data data = new Data();

    private MainHudTimerStorage() {
    }

    /**
     * Any failure during setup resets to the defaults, so the getters keep working with in-memory
     * values.
     */
    public void init() {
        try {
            ensureFolderExists();
            loadOrCreateData();
        } catch (Exception e) {
            e.printStackTrace();
            data = new Data();
        }
    }

    public long getStsEndsAtMs() {
        return data.stsEndsAtMs;
    }

    public long getLegendarySpawnAtMs() {
        return data.legendarySpawnAtMs;
    }

    public long getWondertradeEndsAtMs() {
        return data.wondertradeEndsAtMs;
    }

    public long getRaidScheduleStartsAtMs() {
        return data.raidScheduleStartsAtMs;
    }

    public void saveStsEndsAtMs(long stsEndsAtMs) {
        data.stsEndsAtMs = stsEndsAtMs;
        saveQuietly();
    }

    public void saveLegendarySpawnAtMs(long legendarySpawnAtMs) {
        data.legendarySpawnAtMs = legendarySpawnAtMs;
        saveQuietly();
    }

    public void saveWondertradeEndsAtMs(long wondertradeEndsAtMs) {
        data.wondertradeEndsAtMs = wondertradeEndsAtMs;
        saveQuietly();
    }

    public void saveRaidScheduleStartsAtMs(long raidScheduleStartsAtMs) {
        data.raidScheduleStartsAtMs = raidScheduleStartsAtMs;
        saveQuietly();
    }

    private void loadOrCreateData() throws IOException {
        Path file = getDataFile();

        if (!Files.exists(file)) {
            data = new Data();
            saveData();
            return;
        }

        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // Gson builds Data through its no-argument constructor, so keys missing from the file
            // keep their field defaults.
            data = GSON.fromJson(reader, Data.class);
        }

        // Gson returns null for an empty file. The defaults are then written back so the file
        // becomes valid again.
        if (data == null) {
            data = new Data();
            saveData();
        }
    }

    /**
     * A failed write is only printed. The new value stays in memory until the next successful save
     * or a restart.
     */
    private void saveQuietly() {
        try {
            saveData();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveData() throws IOException {
        try (Writer writer = Files.newBufferedWriter(getDataFile(), StandardCharsets.UTF_8)) {
            GSON.toJson(data, writer);
        }
    }

    private void ensureFolderExists() throws IOException {
        Files.createDirectories(getBaseFolder());
    }

    private Path getBaseFolder() {
        return class_310.method_1551().field_1697.toPath().resolve(FOLDER_NAME);
    }

    private Path getDataFile() {
        return getBaseFolder().resolve(DATA_FILE_NAME);
    }

    @Environment(EnvType.CLIENT)
    private static class Data {
        /**
         * Defaults used for a new file and for keys missing from it. legendarySpawnAtMs starts at
         * -1, while the other three start at -2.
         */
        long stsEndsAtMs = -2L;
        long legendarySpawnAtMs = -1L;
        long wondertradeEndsAtMs = -2L;
        long raidScheduleStartsAtMs = -2L;
    }
}
