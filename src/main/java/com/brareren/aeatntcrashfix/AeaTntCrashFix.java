/*
 * Fabric entry point that logs a load message and offers a static, rate-limited warning that the
 * Block mixin calls each time it skips an experience calculation.
 */
package com.brareren.aeatntcrashfix;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AeaTntCrashFix implements ModInitializer {
	public static final String MOD_ID = "aea_tnt_crash_fix";
	public static final Logger LOGGER = LoggerFactory.getLogger("AEA TNT Crash Fix");

	/**
	 * Zero means no warning yet, so the first call always logs.
	 */
	private static long lastWarningMillis = 0;

	@Override
	public void onInitialize() {
		LOGGER.info("AEA TNT Crash Fix loaded.");
	}

	// Logs at most one warning every 30 seconds
	public static void warnPreventedCrash(String reason) {
		long now = System.currentTimeMillis();
		// Example: after a warning at 10,000 ms, a call at 39,999 is dropped and a call at 40,000
		// logs.
		if (lastWarningMillis == 0 || (now - lastWarningMillis) >= 30_000) {
			lastWarningMillis = now;
			LOGGER.warn("Prevented XP crash: {} during Block.popExperience/explosion. Keeping vanilla XP.", reason);
		}
	}
}
