/*
 * Holds the game's sound settings and the shared SoundsPlayer. The effects volume is a static
 * field that every Sound reads, and the music volume multiplies it for the music player; Storage
 * keeps both. loadSound creates the player on first use and returns the index that playSound later
 * takes.
 */
package asd.kids_games.abstract_game;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import asd.kids_games.abstract_game.util.Storage;

import java.util.ArrayList;
import java.util.List;

public class SoundsAbstract {

    /**
     * These stay -1 until they are given indexes returned by loadSound.
     */
    public static int WIN=-1, FAIL=-1, BONUS=-1;
    static List<Integer> loadedSounds= new ArrayList<>();

	public static int maxSoundsPerSoundPoolForLessThenSDK14 = 2, maxSoundsPerSoundPoolForMoreThenSDK14 = 5;
    static SoundsPlayer player;
    private MediaPlayer musicPlayer;
    static float  volume;
    private float musicVolume;

    public SoundsAbstract() {

        // On first run no volume is stored, so full effects volume and 0.2 music volume are
        // written before being read back below.
        if(!ActivityAbstract.getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE).contains("volume")) {
            setVolume(1f);
            setMusicVolume(0.2f);
        }
        volume = Storage.getFloat("volume", ActivityAbstract.getActivity());
        musicVolume = Storage.getFloat("musicVolume", ActivityAbstract.getActivity());
    }

    static SoundsPlayer getPlayer(){
        if(player==null){
            player=new SoundsPlayer(maxSoundsPerSoundPoolForLessThenSDK14, maxSoundsPerSoundPoolForMoreThenSDK14);
        }
        return player;
    }

    public void stopMusic(){
        if(musicPlayer!=null){
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    public void playSound(int index){
        playSound(index, 1f);
    }

    public void playSound(int index, float volume){
		try {
			// player is read directly, so a sound plays only after getPlayer or loadSound has
			// created it. Otherwise the exception is caught and logged, as it is for an index that
			// loadSound never returned.
			player.playSound(index, volume);
		}catch (Throwable t){
			t.printStackTrace();
			Log.e("ERROR", "cant play sound "+index);
		}
    }

    public static int loadSound(int resId){
        // Loads with loop 1 and duration 0, so the player measures the duration itself.
        return getPlayer().loadSound(resId, 1, 0);
    }

    public void setVolume(float volume) {
        this.volume = volume;
        Storage.setFloat("volume", ActivityAbstract.getActivity(), volume);
        if(musicPlayer!=null) {
            // Music plays at the product of both volumes; for example, 1 times 0.2 gives 0.2.
            musicPlayer.setVolume(this.volume * musicVolume, this.volume * musicVolume);
        }
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
        Storage.setFloat("musicVolume", ActivityAbstract.getActivity(), musicVolume);
        if(musicPlayer!=null) {
            musicPlayer.setVolume(volume * this.musicVolume, volume * this.musicVolume);
        }
    }

    public float getVolume() {
        return volume;
    }

    public float getMusicVolume() {
        return musicVolume;
    }
}
