/*
 * Loads the game's sound effects into a SoundPool once and plays them through the SOUND_
 * constants, which the map turns into pool sound ids. The default volume is fixed at construction
 * as half of the music stream's current level relative to its maximum. The mute flag is checked
 * before every play call. The named methods are shortcuts that each play one constant at that
 * default volume.
 */
package com.garvonex.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.garvonex.boxslider2.R;

import java.util.HashMap;

public class SoundPlayer {
	private SoundPool soundPool;
	/**
	 * Maps a SOUND_ constant to the id returned by load. A constant with no entry makes get return
	 * null, which fails when it is unboxed for play.
	 */
	private HashMap<Integer, Integer> soundPoolMap;
	public static final int SOUND_EXPLOSION = 1;
	public static final int SOUND_HEAL = 2;
	public static final int SOUND_CLICK1 = 3;
	public static final int SOUND_CLICK2 = 4;
	public static final int SOUND_WIN = 5;
	public static final int SOUND_LOSE = 6;
	public static final int SOUND_RESET = 7;
	public static final int SOUND_UNDO = 8;
	public static final int SOUND_TELEPORT = 9;
	public static final int SOUND_SQUASH = 10;
	public static final int SOUND_POP = 11;
	public static final int SOUND_FLOOR_PAINT = 12;


	float volume = 0.0f;
	boolean mute = false;

	public SoundPlayer(Context context){
		// At most 4 sounds play at once on the music stream.
		this.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		this.soundPoolMap = new HashMap<Integer, Integer>();
		this.soundPoolMap.put(SOUND_EXPLOSION, soundPool.load(context, R.raw.boom, 1));
		this.soundPoolMap.put(SOUND_HEAL, soundPool.load(context, R.raw.heal, 1));
		this.soundPoolMap.put(SOUND_CLICK1, soundPool.load(context, R.raw.plop2, 1));
		this.soundPoolMap.put(SOUND_CLICK2, soundPool.load(context, R.raw.boom6, 1));
		this.soundPoolMap.put(SOUND_WIN, soundPool.load(context, R.raw.win, 1));
		this.soundPoolMap.put(SOUND_LOSE, soundPool.load(context, R.raw.lose, 1));
		this.soundPoolMap.put(SOUND_RESET, soundPool.load(context, R.raw.reset2, 1));
		this.soundPoolMap.put(SOUND_UNDO, soundPool.load(context, R.raw.undo, 1));
		this.soundPoolMap.put(SOUND_TELEPORT, soundPool.load(context, R.raw.tele, 1));
		this.soundPoolMap.put(SOUND_POP, soundPool.load(context, R.raw.bubblepop, 1));
		// The floor-paint sound reuses the undo resource, and floorPaint plays it differently.
		this.soundPoolMap.put(SOUND_FLOOR_PAINT, soundPool.load(context, R.raw.undo, 1));

		AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// For example, current level 10 of maximum 15 gives 0.667, which is halved to 0.333.
		volume = streamVolumeCurrent / streamVolumeMax;
		volume /=2;
	}

	public void playSound(int sound){
		if(!mute)
			soundPool.play(soundPoolMap.get(sound),volume, volume, 1,0,1f);
	}
	/**
	 * The parameter shadows the field, so this plays at the caller's volume instead of the
	 * computed one.
	 */
	public void playSound(int sound, float volume){
		if(!mute)
			soundPool.play(soundPoolMap.get(sound),volume, volume, 1,0,1f);
	}
	public void explode(){

		playSound(SOUND_EXPLOSION);
	}
	public void click1(){
		playSound(SOUND_CLICK1);

	}
	public void click2(){
		playSound(SOUND_CLICK2);

	}
	public void win(){
		playSound(SOUND_WIN);

	}
	public void lose(){
		playSound(SOUND_LOSE);

	}
	public void resetClick() {
		playSound(SOUND_RESET);

	}
	public void teleport(){
		playSound(SOUND_TELEPORT);
	}
	public void heal(){
		playSound(SOUND_HEAL);

	}
	public void undo(){
		playSound(SOUND_UNDO);
	}
	public void setMute(boolean m){
		mute = m;
	}
	public void pop() {
		playSound(SOUND_POP);
		
	}
	public void floorPaint() {
		// Plays at full volume and a quarter rate, and like every sound not while muted.
		if(!mute)
			soundPool.play(soundPoolMap.get(SOUND_FLOOR_PAINT),1f, 1f, 1,0,0.25f);
		
	}


}
