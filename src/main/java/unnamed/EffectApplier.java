/*
 * Applies one named effect from a caster to a target by changing fields on either character.
 * applyEffect stores the pair in static fields, runs the effect, then clears them, so
 * applyNamedEffect only works between those steps and calls are not reentrant. The key is looked
 * up in GameData.effectNames: the group it is found in picks the effect, and the position inside
 * the group matters only for group 1. Effects in group 1 roll critical and bonus values that the
 * damage groups 2 to 6 read, so those must run first.
 */
package unnamed;

import java.util.Random;

//
// class for parsing and applying effects
//
public final class EffectApplier {
	
	// source and target of the effect being applied
	public static Character sourceActor, targetActor;
	
	/**
	 * Holds 25 keys; the static block below builds effectKeysExpanded from them in this order.
	 */
	public static String[] effectKeys = {
		"HP", 
		"SP", 
		"HPL", 
		"ATTL", 
		"STUN", 
		"FR", 
		"STS", 
		"AF", 
		"AFS", 
		"ATT", 
		"Death", 
		"Random", 
		"Hurt", 
		"ISFatal", 
		"Rhurt", 
		"Fatal", 
		"Poison", 
		"Comb", 
		"Sboss", 
		"God", 
		"AI", 
		"Show", 
		"DHurt", 
		"LV", 
		"MAXHP"
	};
	
	/**
	 * Twice as long as effectKeys: the first half holds each key with an "E" prefix and the second
	 * half the plain keys, so "HP" gives "EHP" at index 0 and "HP" at index 25.
	 */
	public static String[] effectKeysExpanded = new String[effectKeys.length*2];
	
	static {
		for (int i = 0; i < effectKeys.length; i++) {
			effectKeysExpanded[i] = new StringBuffer("E").append(effectKeys[i]).toString();
			effectKeysExpanded[i + effectKeys.length] = effectKeys[i];
		}
	}
	
	/**
	 * Any exception from the effect is printed and swallowed, and both actor fields are still
	 * cleared afterwards.
	 */
	public static void applyEffect(Character caster, Character target, String key) {
		EffectApplier.sourceActor = caster;
		EffectApplier.targetActor = target;
		try {
			applyNamedEffect(key);
		} catch (Exception e) {e.printStackTrace();}
		EffectApplier.sourceActor = null;
		EffectApplier.targetActor = null;
	}
	
	private static void applyNamedEffect(String key) {
		int groupIndex = 0, nameIndex = 0;
		boolean succeedName = false;
		searchEffect: for (groupIndex = 0; groupIndex < GameData.effectNames.length; groupIndex++) {
			for (nameIndex = 0; nameIndex < GameData.effectNames[groupIndex].length; nameIndex++) {
				// A hit stops both loops, leaving groupIndex and nameIndex on the matching entry
				// for the switch below.
				if (GameData.effectNames[groupIndex][nameIndex].equals(key)) {
					succeedName = true;
					break;
				}
			}
			if (succeedName == true) break searchEffect;
		}
		// Group 0 has no case, so keys found there fall to default and do nothing.
		switch (groupIndex) {
			
			case 1: switch(nameIndex) {
				
				// Sets critical to 1 when a roll in 0..999 is below critRate: with critRate 50,
				// rolls 0 to 49 give 1, a 5% chance.
				case 0: targetActor.critical = (byte)((Math.abs(new Random().nextInt())%1000)/sourceActor.critRate == 0 ? 1 : 0);
				return;
				
				// The bonus is in 0..level/2; at level 10 the modulus is 6, giving 0 to 5.
				case 1: targetActor.bonusDamage = (Math.abs(new Random().nextInt())%(sourceActor.level/2+1));
				return;
				
				default: return;
				
			}
			
			// Integer math in this order: attack 120 and attackPercent 150 give 18000/100 = 180, a
			// critical doubles it to 360, and a bonus of 3 makes 363. Groups 3 to 6 also multiply
			// by 2 to 5.
			case 2: targetActor.damage = sourceActor.attack*sourceActor.attackPercent/100*(1+targetActor.critical) + targetActor.bonusDamage; return;
			
			case 3: targetActor.damage = sourceActor.attack*sourceActor.attackPercent/100*2*(1+targetActor.critical) + targetActor.bonusDamage; return;
			
			case 4: targetActor.damage = sourceActor.attack*sourceActor.attackPercent/100*3*(1+targetActor.critical) + targetActor.bonusDamage; return;
			
			case 5: targetActor.damage = sourceActor.attack*sourceActor.attackPercent/100*4*(1+targetActor.critical) + targetActor.bonusDamage; return;
			
			case 6: targetActor.damage = sourceActor.attack*sourceActor.attackPercent/100*5*(1+targetActor.critical) + targetActor.bonusDamage; return;
			
			// Timers are overwritten, not added, so any time left over is replaced.
			case 7: targetActor.hurtTimer = 2000; return;
			
			case 8: targetActor.freezeTimer = 5000; return;
			
			case 9: targetActor.curseTimer = 5000; return;
			
			case 10: targetActor.explodeTriggered = 1; return;
			
			// Groups 11, 14 and 18 add 1, 3 or 5 to the combo count, and only when the source's id
			// is 200.
			case 11: if (sourceActor.id == 200) sourceActor.comboCount += 1; return;
			
			case 12: targetActor.pendingDeath = 1; return;
			
			case 13: targetActor.doubleDamage = 1; return;
			
			case 14: if (sourceActor.id == 200) sourceActor.comboCount += 3; return;
			
			// Keeps 70% of hp plus 2, so 100 hp becomes 72.
			case 15: targetActor.hp = targetActor.hp*7/10 + 2; return;
			
			// Bakes the attack percentage into attack and then takes 70% plus 1: attack 100 at
			// 120% gives 120, then 84, then 85.
			case 16: targetActor.attack =  (short)(targetActor.attack*targetActor.attackPercent/100*7/10 + 1); return;
			
			case 17: targetActor.hurtTimer = 5000; return;
			
			case 18: if (sourceActor.id == 200) sourceActor.comboCount += 5; return;
			
			case 19: targetActor.ai.kind = 20; return;
			
			case 20: targetActor.immune = 0; return;
			
			case 21: targetActor.counterMode = 1; return;
			
			case 22: targetActor.active = 0; return;
			
			// The source pays a third of its max hp plus 1: maxHp 90 and hp 80 leave 49.
			case 23: sourceActor.hp = sourceActor.hp - sourceActor.maxHp/3 - 1; return;
			
			case 24: targetActor.hp = 0; return;
				
			default: return;
			
		}
	}
}
