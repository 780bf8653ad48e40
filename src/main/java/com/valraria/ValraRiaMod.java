/*
 * Common entry point that Fabric runs at startup; it only writes one info message through the
 * logger named after MOD_ID.
 */
package com.valraria;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValraRiaMod implements ModInitializer {

    public static final String MOD_ID = "valraria";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("ValraRia initialized");
    }
}
