// Stand-in for Minecraft's Block as Additional Entity Attributes leaves it; the player stands in as bonus XP.
package net.minecraft.world.level.block;

import java.lang.ref.WeakReference;

public class Block {
	public WeakReference<Integer> additionalEntityAttributes$breakingPlayer;

	public int additionalEntityAttributes$modifyExperience(int originalXP) {
		return originalXP + additionalEntityAttributes$breakingPlayer.get();
	}
}
