/*
 * Smoke test of startup: the first client call starts the host, which must load the config and
 * write valraria.json. It also checks that mixins apply to a host entity through the duck
 * interface, and that a client command answers in chat after a join.
 */
package com.valraria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valraria.duck.DuckGlowableEntity;

import java.nio.file.Files;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1299;

import org.junit.jupiter.api.Test;

class StartJobTest {
    @Test
    void startLoadsConfigWiresCommandsAndAppliesMixins() {
        JobTestSupport.client();
        assertNotNull(ValraRiaConfigManager.INSTANCE.getConfig());
        assertTrue(Files.exists(FabricLoader.getInstance().getConfigDir().resolve("valraria.json")));
        // Mixins are applied to the host: an entity takes the duck interface and its glow.
        class_1297 entity = new class_1297(new class_1299<>());
        ((DuckGlowableEntity) entity).valraria$setClientGlowing(true);
        // Glow set through the duck interface is reported by method_5851.
        assertTrue(entity.method_5851());
        // A client command registered by MyReminderClient answers.
        assertEquals("[ValraRia] Your friend list is empty. Add one with /friend add <name>.",
                String.join("|", JobTestSupport.exec("leave", "join play.kobbledkarp.com", "/friend list")));
    }
}
