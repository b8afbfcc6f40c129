/*
 * Walks the screens around the run by tapping the views' own button rectangles and stepping
 * updateFrame by hand. The screens are the main menu, the pause panel, game over, key handling,
 * the achievements list and the menu's other buttons. start builds the activity with the running
 * flag cleared and calls surfaceCreated itself. tearDown resets the static mute flag and destroys
 * any RGManager singleton left behind. Music state is read from SoundManager's static musicPlayer.
 */
package bralelia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import com.lantetix.RGActivity;
import com.lantetix.RGManager;
import com.renzhe.mainactivity.R;

import bralelia.mainactivity.MyninjarushActivity;
import bralelia.mainactivity.UserAchieve;
import bralelia.mainsurfaceview.BraleLiaSurfaceView;
import bralelia.sound.SoundManager;
import stubs.AdServer;

// The screens around the run on an 800x480 landscape screen, stepped by hand (no game thread).
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ScreensTest {
	private MyninjarushActivity activity;
	private BraleLiaSurfaceView view;

	@Before
	public void setUp() throws Exception {
		AdServer.start();
		// A 500 ms length and no preparation delay let the music start playing under the shadow.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		activity = start();
	}

	private MyninjarushActivity start() {
		ActivityController<MyninjarushActivity> controller = Robolectric.buildActivity(MyninjarushActivity.class).create();
		BraleLiaSurfaceView.running = false;
		controller.start().resume().visible();
		view = controller.get().findViewById(R.id.game_view);
		// surfaceCreated is invoked directly, so the view runs its surface setup without a real
		// surface.
		view.surfaceCreated(view.getHolder());
		return controller.get();
	}

	@After
	public void tearDown() {
		// Mute is static, so a test that pressed the sound button would otherwise leave later
		// tests silent.
		ControlPanel.muted = false;
		if (RGManager.getInstance() != null)
			RGManager.getInstance().destroy();
	}

	private Object field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	private void tap(int x, int y) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	// taps button i of a menu or game over view
	private void tap(String screen, int i) {
		// The screen's private rects array holds its buttons' rectangles; index i picks one and
		// the tap goes to its centre.
		Rect r = ((Rect[]) field(field(view, screen), "rects"))[i];
		tap(r.centerX(), r.centerY());
	}

	// taps the pause panel's left, right or third button
	private void tapPanel(String button) {
		Object panel = field(view, "pausePanel");
		// Panel buttons are found by their X and Y fields, such as resumeButtonX and
		// resumeButtonY, and +5 lands just inside the top-left corner.
		tap((Integer) field(panel, button + "X") + 5, (Integer) field(panel, button + "Y") + 5);
	}

	private boolean musicPlaying() {
		MediaPlayer music = ReflectionHelpers.getStaticField(SoundManager.class, "musicPlayer");
		// No player yet counts as not playing.
		return music != null && music.isPlaying();
	}

	private void play() {
		tap("mainMenu", 0);
		// Play from the menu goes through loading (-1), and one update enters the run (1).
		assertEquals(-1, BraleLiaSurfaceView.gameState);
		view.updateFrame();
		assertEquals(1, BraleLiaSurfaceView.gameState);
	}

	private void pause() {
		int[] pause = ((ControlPad) field(view, "controlPad")).getPauseBounds();
		tap(pause[0] + 5, pause[1] + 5);
		// State 3 is the pause, and pausing must stop the music.
		assertEquals(3, BraleLiaSurfaceView.gameState);
		assertFalse(musicPlaying());
	}

	@Test
	public void playFromMenuStartsRun() {
		assertEquals(0, BraleLiaSurfaceView.gameState);
		play();
		assertTrue(musicPlaying());
		view.updateFrame();
		// The first update inside the run scores 1.
		assertEquals(1, ((GameWorld) field(view, "gameWorld")).getScore());
	}

	@Test
	public void pauseAndResume() {
		play();
		pause();
		view.updateFrame();
		tapPanel("resumeButton");
		assertEquals(1, BraleLiaSurfaceView.gameState);
		assertTrue(musicPlaying());
	}

	@Test
	public void muteKeepsResumedRunSilent() {
		play();
		pause();
		tapPanel("soundButton");
		assertTrue(ControlPanel.muted);
		tapPanel("resumeButton");
		assertEquals(1, BraleLiaSurfaceView.gameState);
		assertFalse(musicPlaying());
		// With mute on, playSound returns 0 for the jump sound.
		assertEquals(0, SoundManager.playSound(R.raw.jump, 0));
	}

	@Test
	public void pauseQuitGoesToMenu() {
		play();
		pause();
		tapPanel("quitButton");
		assertEquals(0, BraleLiaSurfaceView.gameState);
	}

	private void key(int code) {
		// Keys go to the activity, not the view, and each press is a down followed by an up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void keysInRunAndGameOver() {
		play();
		NinjaPlayer player = (NinjaPlayer) field(view, "player");
		int lives = (Integer) field(player, "lives");
		key(KeyEvent.KEYCODE_DPAD_UP);
		// Up adds a life and left powers the player; Back then leaves the run for the menu and
		// stops the music.
		assertEquals(lives + 1, (int) (Integer) field(player, "lives"));
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(player.isPowered());
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(0, BraleLiaSurfaceView.gameState);
		assertFalse(musicPlaying());
		play();
		// Back from state 2 also returns to the menu.
		BraleLiaSurfaceView.gameState = 2;
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(0, BraleLiaSurfaceView.gameState);
	}

	@Test
	public void gameOverTryAgainStartsNewRun() {
		play();
		Object world = field(view, "gameWorld");
		// Forcing state 2 and updating once reaches the game over view before its first button is
		// tapped.
		BraleLiaSurfaceView.gameState = 2;
		view.updateFrame();
		tap("gameOverView", 0);
		assertEquals(-1, BraleLiaSurfaceView.gameState);
		view.updateFrame();
		assertEquals(1, BraleLiaSurfaceView.gameState);
		// Try again builds a fresh GameWorld and does not reuse the old one.
		assertNotSame(world, field(view, "gameWorld"));
		assertTrue(musicPlaying());
	}

	@Test
	public void achievementsSavedAtGameOverAndLoadedAtStart() {
		play();
		UserAchieve.achievements[5] = 1;
		BraleLiaSurfaceView.gameState = 2;
		view.updateFrame();
		// Wiping the static array and starting the activity again shows the value was reloaded
		// from what game over saved.
		UserAchieve.achievements = new int[9];
		start();
		assertEquals(1, UserAchieve.achievements[5]);
		// Menu button 1 opens a list in which item 1 shows achievement 5 as got and item 2 as not
		// yet.
		tap("mainMenu", 1);
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("A chain of 5: got", list.getItems()[1].toString());
		assertEquals("A chain of 15: not yet", list.getItems()[2].toString());
	}

	@Test
	public void moreOpensWallAndQuitFinishes() {
		tap("mainMenu", 2);
		// Button 2 starts RGActivity; button 3 finishes the activity and clears the running flag.
		assertEquals(RGActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		tap("mainMenu", 3);
		assertTrue(activity.isFinishing());
		assertFalse(BraleLiaSurfaceView.running);
	}
}
