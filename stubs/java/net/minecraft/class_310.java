// Stand-in for the Minecraft client (intermediary class_310): the state the mod reads, nothing more.
package net.minecraft;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;

public class class_310 {
    private static class_310 instance;

    public final File field_1697;
    public final class_329 field_1705 = new class_329();
    public final class_327 field_1772 = new class_327();
    public final class_315 field_1690 = new class_315();
    public final class_309 field_1774 = new class_309();
    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;

    // Host state behind the getters below.
    public class_642 serverInfo;
    public class_634 networkHandler;
    /**
     * The name is fixed here, while Minecraft takes it from the login.
     */
    public final class_320 session = new class_320("Player");
    public final class_1144 soundManager = new class_1144();
    public final class_3300 resourceManager = new class_3300();
    public final class_1041 window = new class_1041();
    public final Queue<Runnable> tasks = new ArrayDeque<>();

    public class_310(File runDirectory) {
        this.field_1697 = runDirectory;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** The game loop; the stand-in host drives ticks and frames itself. */
    public void method_1514() {
    }

    /**
     * A null screen stays null here, while Minecraft opens the title screen when no world is
     * loaded and the death screen for a dead player.
     */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    /** Queues a task for the next tick. */
    public void method_18858(Runnable task) {
        tasks.add(task);
    }

    public class_642 method_1558() {
        return serverInfo;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public class_320 method_1548() {
        return session;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    public class_1041 method_22683() {
        return window;
    }
}
