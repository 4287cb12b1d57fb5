/*
 * Maps a numeric effect type to a new effect whose id, and so its length in frames, is effectId;
 * any type outside 2 to 9 returns null.
 */
package com.solrodex.smap.scenario.effect;

public class EffectFactory
{
	public static EffectBase create(int effectType, int effectId)
	{
		EffectBase base = null;
		
		switch (effectType)
		{
			case 2:
				base = new FadeInEffect(effectId);
				break;
			case 3:
				base = new FadeOutEffect(effectId);
				break;
			case 4:
				base = new ImageSequenceEffect(effectId);
				break;
			case 5:
				base = new FadeEffect(effectId);
				break;
			case 6:
				// Types 6 and 8 anchor their bands at the bottom of the screen, and types 7 and 9
				// anchor them at the top.
				base = new ShrinkWipeEffect(effectId, 1);
				break;
			case 7:
				base = new ShrinkWipeEffect(effectId, 0);
				break;
			case 8:
				base = new ExpandWipeEffect(effectId, 0);
				break;
			case 9:
				base = new ExpandWipeEffect(effectId, 1);
				break;
		}
		
		return base;
	}
	
}
