/*
 * Names for eight sound effects, from explosion through undo.
 */
package com.garvonex.boxslider2.entities;

public enum Sounds {
	SOUND_EXPLOSION,
	SOUND_HEAL,
	SOUND_CLICK1,
	SOUND_CLICK2,
	SOUND_WIN,
	SOUND_LOSE,
	SOUND_RESET,
	SOUND_UNDO,
}
