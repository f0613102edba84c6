/*
 * Checks that, after Loader.main applies the mod's transforms,
 * additionalEntityAttributes$modifyExperience keeps the original XP when the breaking-player
 * reference is unset or cleared and adds the referenced value otherwise, and that the mod logs to
 * standard error.
 */
package com.brareren.aeatntcrashfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.ref.WeakReference;

import net.fabricmc.loader.Loader;
import net.minecraft.world.level.block.Block;

import org.junit.Test;

public class AeaTntCrashFixTest {
	@Test
	public void keepsExperienceWithoutBreakingPlayer() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Standard error is redirected first so the startup message printed during Loader.main is
		// captured.
		System.setErr(new PrintStream(log, true));
		// Runs before Block is first used, so the class loads through the registered transformer.
		Loader.main(new String[0]);
		Block block = new Block();
		assertEquals(7, block.additionalEntityAttributes$modifyExperience(7));

		block.additionalEntityAttributes$breakingPlayer = new WeakReference<>(null);
		assertEquals(7, block.additionalEntityAttributes$modifyExperience(7));

		block.additionalEntityAttributes$breakingPlayer = new WeakReference<>(3);
		assertEquals(10, block.additionalEntityAttributes$modifyExperience(7));

		assertTrue(log.toString().contains("AEA TNT Crash Fix loaded."));
		// Counts occurrences as pieces minus one, so one message splits into two pieces.
		assertEquals(1, log.toString().split("Prevented XP crash").length - 1);
	}
}
