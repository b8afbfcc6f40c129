package bralelia.sound;

import java.util.HashMap;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.renzhe.mainactivity.R;

import bralelia.ui.ControlPanel;

/**
 * The game's sounds: short effects through a SoundPool; the music and the run and wind loops
 * through MediaPlayers. Nothing starts while ControlPanel.muted is set.
 */
public class SoundManager {
	public static MediaPlayer runPlayer;
	private static MediaPlayer musicPlayer, windPlayer;
	private static SoundPool soundPool;
	private static HashMap<Integer, Integer> sounds = new HashMap<Integer, Integer>();
	private static Context context;
	private static final int[] EFFECTS = { R.raw.land, R.raw.jump, R.raw.shoot, R.raw.hurt,
			R.raw.eat, R.raw.changed, R.raw.dead, R.raw.crow_hurt, R.raw.enemy_die,
			R.raw.boss_hurt, R.raw.boss_die };

	// Called by the activity: loads the effects and makes the music and loop players.
	public static void init(Context c) {
		context = c.getApplicationContext();
		// Up to 8 effects at once, on the music stream so the volume keys govern them.
		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		for (int id : EFFECTS)
			sounds.put(id, soundPool.load(context, id, 1));
		musicPlayer = loop(R.raw.bg);
		runPlayer = loop(R.raw.run);
		windPlayer = loop(R.raw.wind);
	}

	private static MediaPlayer loop(int resId) {
		MediaPlayer player = MediaPlayer.create(context, resId);
		player.setLooping(true);
		return player;
	}

	private static void start(MediaPlayer player) {
		// Does nothing while muted or already playing, so calling it every tick restarts nothing.
		if (!ControlPanel.muted && !player.isPlaying())
			player.start();
	}

	private static void pause(MediaPlayer player) {
		// Tolerates a player already released and set to null.
		if (player != null && player.isPlaying())
			player.pause();
	}

	// Returns the stream, 0 when muted.
	public static int playSound(int resId, int loop) {
		if (ControlPanel.muted)
			return 0;
		// Full volume on both sides, priority 1, normal rate. loop is SoundPool's count: 0 plays
		// once, -1 repeats until stopped.
		return soundPool.play(sounds.get(resId), 1, 1, 1, loop, 1);
	}

	public static void stopStream(int streamId) {
		soundPool.stop(streamId);
	}

	// Silences the effects and the run and wind loops.
	public static void stopSounds() {
		// Pauses every active stream of the pool at once.
		soundPool.autoPause();
		stopRunSound();
		stopWindSound();
	}

	public static void startMusic() {
		start(musicPlayer);
	}

	// A new player for the track, as releaseMusic dropped the last one.
	public static void playMusic(int resId) {
		// The old player is released first, so only one music player exists at a time.
		releaseMusic();
		musicPlayer = loop(resId);
		start(musicPlayer);
	}

	// Back from the pause panel.
	public static void playBackgroundMusic() {
		start(musicPlayer);
	}

	public static void stopMusic() {
		pause(musicPlayer);
	}

	public static void releaseMusic() {
		if (musicPlayer != null) {
			musicPlayer.release();
			musicPlayer = null;
		}
	}

	public static void startRunSound() {
		start(runPlayer);
	}

	public static void resumeRunSound(int resId) {
		// resId is used only to remake a player dropped by releaseMediaPlayer.
		if (runPlayer == null)
			runPlayer = loop(resId);
		start(runPlayer);
	}

	public static void stopRunSound() {
		pause(runPlayer);
	}

	public static void startWindSound() {
		start(windPlayer);
	}

	public static void resumeWindSound(int resId) {
		if (windPlayer == null)
			windPlayer = loop(resId);
		start(windPlayer);
	}

	public static void stopWindSound() {
		pause(windPlayer);
	}

	public static void releaseSoundPool() {
		// The pool cannot play again until init runs. The stale ids are dropped with it.
		soundPool.release();
		sounds.clear();
	}

	// The run and wind loops.
	public static void releaseMediaPlayer() {
		if (runPlayer != null)
			runPlayer.release();
		// Set to null so the resume methods remake the player and pause skips it.
		runPlayer = null;
		if (windPlayer != null)
			windPlayer.release();
		windPlayer = null;
	}

	// Whatever is left: the music.
	public static void releaseAll() {
		releaseMusic();
	}
}
