// Stand-in for Fabric Loader's loader access: the game and config folders under the run directory
// (system property host.runDir, default "run").
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of(System.getProperty("host.runDir", "run")).toAbsolutePath();
    }

    /** The loader creates the folder before any mod runs. */
    public Path getConfigDir() {
        // Here the folder is made on each call.
        Path dir = getGameDir().resolve("config");
        dir.toFile().mkdirs();
        return dir;
    }
}
