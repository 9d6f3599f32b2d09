/*
 * Wraps one SoundPool sample: play restarts it on a new stream at a volume scaled by
 * SoundsAbstract.volume, and stop ends it. SoundsPlayer reads lastPlayTime and duration to decide
 * when it has finished.
 */
package asd.kids_games.abstract_game;

public class Sound{
	int soundId;
	long lastPlayTime;
	int duration;
	int streamId=-1;
	/**
	 * loop goes to SoundPool.play as the repeat count and also serves SoundsPlayer as the eviction
	 * priority.
	 */
	int loop;

	public Sound(int soundId, int loop, int duration){
		this.soundId=soundId;
		this.loop=loop;
		this.duration=duration;
	}

	public void play(float volume){
		stop();
		streamId=
				SoundsAbstract.getPlayer().getSoundPool().play(soundId, SoundsAbstract.volume * volume, SoundsAbstract.volume * volume, loop, 0, 1f);
		lastPlayTime= System.currentTimeMillis();
	}

	public void stop(){
		SoundsAbstract.getPlayer().getSoundPool().stop(streamId);
		// A zero start time makes SoundsPlayer treat the sound as finished on its next check.
		lastPlayTime=0;
	}
}
