/*
 * Shared helpers for the job tests: a lazily started client, a console line runner that reports
 * new chat, a rejoin shortcut, and a launcher for a separate JVM. The first client call wipes the
 * game directory and starts the console host exactly once. Every later helper goes through
 * client(), so tests may call them in any order.
 */
package com.valraria;

import host.ConsoleHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Starts the mod once per test JVM on the stand-in host, as the README's start command does, with
 * a fresh run directory, and drives it with the console host's actions.
 */
final class JobTestSupport {
    /**
     * Set only after a successful start; if starting throws, the next call tries again.
     */
    private static boolean started;

    private JobTestSupport() {
    }

    /**
     * Synchronized so that tests running in parallel cannot start the host twice.
     */
    static synchronized class_310 client() {
        if (!started) {
            try {
                Path runDir = FabricLoader.getInstance().getGameDir();
                if (Files.exists(runDir)) {
                    try (Stream<Path> files = Files.walk(runDir)) {
                        // Reverse order deletes files and subfolders before their parent folders,
                        // ending with the run directory itself.
                        files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                    }
                }
                ConsoleHost.start();
            } catch (Exception e) {
                // Wraps checked failures so callers need no throws clause.
                throw new IllegalStateException(e);
            }
            started = true;
        }
        return class_310.method_1551();
    }

    /** Runs console lines; returns the chat lines they added. */
    static List<String> exec(String... lines) {
        // The chat size before the lines is the cut point; everything after it is returned in
        // order.
        List<class_2561> chat = client().field_1705.method_1743().messages;
        int before = chat.size();
        for (String line : lines) {
            ConsoleHost.exec(line);
        }
        List<String> added = new ArrayList<>();
        chat.subList(before, chat.size()).forEach(message -> added.add(message.getString()));
        return added;
    }

    /** Runs the README's start in a JVM of its own on this run directory with these console lines; returns its output. */
    static String startInOwnProcess(Path runDir, String... lines) throws Exception {
        // The lines are written one per line to script.txt in that run directory, and its path is
        // given to the new process.
        Path script = Files.write(runDir.resolve("script.txt"), List.of(lines));
        // Uses the same Java installation, the agent jar, the given run directory and the built
        // classes plus their library folder.
        Process host = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-javaagent:target/valraria-host.jar", "-Dhost.runDir=" + runDir, "-cp", "target/classes" + File.pathSeparator + "target/lib/*",
                "host.ConsoleHost", script.toString()).redirectErrorStream(true).start();
        // Standard error is merged into the output, and reading every byte blocks until the
        // process closes its output.
        return new String(host.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Leaves any server and joins the target server afresh with this tab list. */
    static List<String> rejoin(String... tabNames) {
        // Leaving first makes each join a fresh one; with no names the join line just ends in a
        // space.
        return exec("leave", "join play.kobbledkarp.com " + String.join(" ", tabNames));
    }
}
