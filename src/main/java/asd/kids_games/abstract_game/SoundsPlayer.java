/*
 * Owns the SoundPool and caps how many sounds play at once. loadSound registers each sample as a
 * Sound in a list, and its index is the handle callers pass to playSound. playSound first drops
 * sounds whose duration has elapsed. When the cap is still reached, it evicts the playing sound
 * with the smallest loop value or skips the new one.
 */
package asd.kids_games.abstract_game;

import android.annotation.SuppressLint;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class SoundsPlayer {
	private SoundPool soundPool;
	private ArrayList<Sound> sounds = new ArrayList<>();
	private CopyOnWriteArrayList<Sound> playingSounds = new CopyOnWriteArrayList<>();
	private int maxStreams;

	/**
	 * With the values SoundsAbstract passes, the cap is 2 streams below Android 4.0 and 5 from
	 * then on.
	 */
	public SoundsPlayer(int maxSoundsPerSoundPoolForLessThenSDK14, int maxSoundsPerSoundPoolForMoreThenSDK14){
		if(soundPool==null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				maxStreams = maxSoundsPerSoundPoolForLessThenSDK14;
			} else {
				maxStreams = maxSoundsPerSoundPoolForMoreThenSDK14;
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				initLegacySoundPool();
			} else {
				initSoundPoolWithAttributes();
			}
		}
	}

	SoundPool getSoundPool(){
		return soundPool;
	}

	// Creates the SoundPool with audio attributes (API 21+).
	@SuppressLint("NewApi")
	private void initSoundPoolWithAttributes(){

			AudioAttributes attributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_GAME)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

			soundPool = new SoundPool.Builder().setAudioAttributes(attributes).setMaxStreams(maxStreams).build();
	}

	@SuppressWarnings("deprecation")
	private void initLegacySoundPool(){
		soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
	}

	public void playSound(int resId, float volume) {

		stopFinishedSounds();

		Sound sound = sounds.get(resId);

		// Example with a cap of 5: if the playing sounds have loops 0, 1, 1, 1, 1 and the new one
		// has loop 1, the loop 0 sound is stopped. If all have loop 1, the new sound is not
		// played.
		if(playingSounds.size()>=maxStreams){
			Sound lowPriorSound = playingSounds.get(0);
			for(int i=1; i<playingSounds.size(); i++)
				if(playingSounds.get(i).loop<lowPriorSound.loop)
					lowPriorSound = playingSounds.get(i);
			if(lowPriorSound.loop>=sound.loop)
				return;
			playingSounds.remove(lowPriorSound);
			lowPriorSound.stop();
		}
		// Removing before adding moves a replayed sound to the end, so it is never counted twice.
		playingSounds.remove(sound);
		playingSounds.add(sound);

		sounds.get(resId).play(volume);
	}

	private void stopFinishedSounds() {
		// Iterates backwards so that removals don't shift entries still to be visited.
		for(int i=playingSounds.size()-1; i>=0; i--) {
			Sound sound = playingSounds.get(i);
			if (System.currentTimeMillis() - sound.lastPlayTime > sound.duration) {
				sound.stop();
				playingSounds.remove(sound);
			}
		}
	}

	public int loadSound(int resId, int loop, int duration) {
		int id = getSoundPool().load(ActivityAbstract.getActivity(), resId, 0);
		if(duration<=0)
			duration = (int) SoundUtility.getDurationOfSound(ActivityAbstract.getActivity(), resId);
		// Falls back to one second when no positive duration was given or measured.
		if(duration<=0) duration = 1000;
		Log.d("load sound", "duration="+duration);
		Sound sound = new Sound(id, loop, duration);
		sounds.add(sound);
		// The new Sound is the last element, so this is its list index.
		return sounds.indexOf(sound);
	}
}
