/*
 * Protects an experience-modifying handler that another mod adds to Block by intercepting it at
 * its head. The breakingPlayer field that mod adds is read by reflection. If it holds null or a
 * cleared WeakReference, the handler is cancelled, the original XP is returned, and a rate-limited
 * warning is logged.
 */
package com.brareren.aeatntcrashfix.mixin;

import com.brareren.aeatntcrashfix.AeaTntCrashFix;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Block.class, priority = 500)
public abstract class BlockExperienceSafetyMixin {
	/**
	 * Being neither null nor a WeakReference, this object passes both checks, so the handler runs
	 * unchanged.
	 */
	@Unique
	private static final Object AEA_TNT_CRASH_FIX_FIELD_MISSING = new Object();

	@Unique
	private static Field aeaTntCrashFix$breakingPlayerField;

	/**
	 * require = 0 lets this apply without error when neither method name exists, and remap = false
	 * keeps the mod-added names from being mapped.
	 */
	@Inject(
		method = {
			"additionalEntityAttributes$modifyExperience",
			"modify$zzb000$additionalentityattributes$additionalEntityAttributes$modifyExperience"
		},
		at = @At("HEAD"),
		cancellable = true,
		require = 0,
		remap = false
	)
	private void aeaTntCrashFix$guardMissingBreakingPlayer(int originalXP, CallbackInfoReturnable<Integer> callbackInfo) {
		Object breakingPlayer = aeaTntCrashFix$getBreakingPlayerReference();

		if (breakingPlayer == null) {
			AeaTntCrashFix.warnPreventedCrash("Additional Entity Attributes breakingPlayer was null");
			callbackInfo.setReturnValue(originalXP);
			return;
		}

		// A live reference or any other non-null value falls through, so the original handler
		// runs.
		if (breakingPlayer instanceof WeakReference<?> reference && reference.get() == null) {
			AeaTntCrashFix.warnPreventedCrash("Additional Entity Attributes breakingPlayer reference was cleared");
			callbackInfo.setReturnValue(originalXP);
		}
	}

	// Reads the field added to Block by Additional Entity Attributes; returns a sentinel if it is not present
	@Unique
	private Object aeaTntCrashFix$getBreakingPlayerReference() {
		try {
			Field field = aeaTntCrashFix$breakingPlayerField;
			if (field == null) {
				field = Block.class.getDeclaredField("additionalEntityAttributes$breakingPlayer");
				field.setAccessible(true);
				aeaTntCrashFix$breakingPlayerField = field;
			}

			return field.get(this);
		} catch (NoSuchFieldException exception) {
			return AEA_TNT_CRASH_FIX_FIELD_MISSING;
		} catch (IllegalAccessException exception) {
			return AEA_TNT_CRASH_FIX_FIELD_MISSING;
		}
	}
}
