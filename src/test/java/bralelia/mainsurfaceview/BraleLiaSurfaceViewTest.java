/*
 * Steps the game view by hand, one update and one render per frame, and checks landing, jumping,
 * darts, items, enemies, bamboo, the boss and game over. setUp clears the static running flag
 * between create and the later lifecycle calls. The tests read and plant sprites in the view's
 * private fields by reflection. Most tests first reset the static gameState to -1 and step 45
 * frames, so the player stands on the first obstacle, the ground. Statics such as gameState,
 * GameWorld.moving and the achievements array carry over between tests.
 */
package bralelia.mainsurfaceview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import com.renzhe.mainactivity.R;

import app.ninja.entity.GameSprite;
import app.ninja.hazard.HazardSprite;
import bralelia.mainactivity.MyninjarushActivity;
import bralelia.mainactivity.UserAchieve;
import bralelia.ui.CollisionUtil;
import bralelia.ui.ControlPad;
import bralelia.ui.ControlPanel;
import bralelia.ui.GameWorld;
import bralelia.ui.NinjaPlayer;
import bralelia.ui.ObstacleSprite;
import stubs.AdServer;
import stubs.ShadowBitmapSurfaceView;

// The run, stepped frame by frame on an 800x480 landscape screen.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = ShadowBitmapSurfaceView.class)
public class BraleLiaSurfaceViewTest {
	private BraleLiaSurfaceView view;

	@Before
	public void setUp() throws Exception {
		// The activity sets up the SDK, whose reports go to the stand-in server.
		AdServer.start();
		// The mute flag is static and may have been left set by another test, so it is cleared
		// before the activity is built.
		ControlPanel.muted = false;
		// Gives every media source a 500 ms length and no preparation delay, so the shadow
		// MediaPlayer can prepare and play the music.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// Only create() runs here, so the static flag can be cleared before start, resume and
		// visible.
		ActivityController<MyninjarushActivity> controller = Robolectric.buildActivity(MyninjarushActivity.class).create();
		// No game thread: the tests step the frames themselves.
		BraleLiaSurfaceView.running = false;
		controller.start().resume().visible();
		view = controller.get().findViewById(R.id.game_view);
	}

	/**
	 * Reads a private field of the view by name, so a renamed field fails here with a reflection
	 * error.
	 */
	private Object get(String name) {
		return ReflectionHelpers.getField(view, name);
	}

	private NinjaPlayer player() {
		return (NinjaPlayer) get("player");
	}

	private GameWorld world() {
		return (GameWorld) get("gameWorld");
	}

	private ObstacleSprite ground() {
		// The ground is the first obstacle in the view's vector; tests move its x to take it from
		// under the player.
		return (ObstacleSprite) ((Vector) get("obstacles")).elementAt(0);
	}

	/**
	 * Each step updates and then renders, so a check after frames(n) sees n updates and the latest
	 * draw.
	 */
	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			view.updateFrame();
			view.renderFrame();
		}
	}

	private void touch(int action, int x, int y) {
		// Down time, event time and meta state are all zero; each call obtains a fresh event.
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	// Loading, then play; the player falls onto the ground at the 43rd frame.
	private void startAndLand() {
		// Setting -1 puts the view back to loading, so the first update switches to play. The 45
		// frames leave two frames past the landing at the 43rd.
		BraleLiaSurfaceView.gameState = -1;
		frames(45);
	}

	@Test
	public void runStartsFromLoading() {
		BraleLiaSurfaceView.gameState = -1;
		view.renderFrame();
		// The shadow draws the surface into a bitmap, so after one render the screen centre (400,
		// 240) must match the loading image's centre pixel.
		Bitmap screen = ((ShadowBitmapSurfaceView) Shadow.extract(view)).getBitmap();
		assertEquals(800, screen.getWidth());
		Bitmap loading = BitmapFactory.decodeResource(view.getResources(), R.drawable.loading);
		assertEquals(loading.getPixel(loading.getWidth() / 2, loading.getHeight() / 2), screen.getPixel(400, 240));
		view.updateFrame();
		// A single update leaves loading for state 1, the run.
		assertEquals(1, BraleLiaSurfaceView.gameState);
		frames(60);
		// The score rises by one per update, so 60 frames give 60; the update that left loading
		// added nothing.
		assertEquals(60, world().getScore());
		Vector obstacles = (Vector) get("obstacles");
		assertTrue(obstacles.size() >= 2);
		int type = ((ObstacleSprite) obstacles.lastElement()).getType();
		// Obstacles keep being added as the run scrolls, and the newest one is of type 273 or 274.
		assertTrue(type == 273 || type == 274);
	}

	@Test
	public void landsOnTheGroundAndJumps() {
		startAndLand();
		int[] bounds = player().getBounds();
		// Bounds are read as x, y, width, height, so the feet are the top plus the height. They
		// must sit on the ground's top or at most landTolerance below it.
		int feet = bounds[1] + bounds[3];
		assertTrue(feet >= ground().getTop() && feet <= ground().getTop() + CollisionUtil.landTolerance);
		frames(2);
		// Once landed, two more frames must not move the player vertically.
		assertEquals(bounds[1], player().getBounds()[1]);
		// the run's sparks are drawn at the feet, none at the screen's corner (no lives drawn there)
		ReflectionHelpers.setField(player(), "lives", 0);
		Bitmap drawn = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		player().draw(new Canvas(drawn), new Paint());
		for (int x = 0; x < 12; x++)
			for (int y = 0; y < 12; y++)
				assertEquals(0, drawn.getPixel(x, y));
		touch(MotionEvent.ACTION_DOWN, 400, 200);
		touch(MotionEvent.ACTION_UP, 400, 200);
		frames(3);
		// Three frames after a tap, the player must have risen at least 18 px.
		assertTrue(player().getBounds()[1] <= bounds[1] - 18);
	}

	@Test
	public void dartKillsAnAnt() {
		startAndLand();
		Vector enemies = (Vector) get("enemies");
		int top = ground().getTop();
		// A type-802 enemy given the span 520..560 at the ground's height.
		GameSprite ant = new GameSprite(802, (Bitmap) get("enemyBitmap"), new int[] { 520, top, 560, top });
		enemies.add(ant);
		int[] dart = ((ControlPad) get("controlPad")).getDartBounds();
		// Presses inside the dart button, steps one frame with it held, then releases.
		touch(MotionEvent.ACTION_DOWN, dart[0] + 10, dart[1] + 10);
		frames(1);
		touch(MotionEvent.ACTION_UP, dart[0] + 10, dart[1] + 10);
		// Allows up to four frames for the dart to reach the ant.
		for (int i = 0; i < 4 && !ant.isFinished(); i++)
			frames(1);
		assertTrue(ant.isFinished());
		// The hit leaves exactly one effect, and one more frame removes the finished ant from the
		// enemies vector.
		assertEquals(1, ((Vector) get("effects")).size());
		frames(1);
		assertTrue(enemies.isEmpty());
	}

	@Test
	public void threeBoostItemsAreCollected() {
		startAndLand();
		Vector items = (Vector) get("items");
		for (int i = 0; i < 3; i++)
			items.add(new HazardSprite((Bitmap) get("dartFood"), 100, ground().getTop()));
		frames(12);
		assertTrue(items.isEmpty());
		// Collecting all three leaves the player in state 2.
		assertEquals(2, player().getState());
	}

	@Test
	public void antsAndKnivesKeepToTheirBamboo() {
		Bitmap knife = BitmapFactory.decodeResource(view.getResources(), R.drawable.dao);
		Bitmap antBitmap = BitmapFactory.decodeResource(view.getResources(), R.drawable.enemy);
		// Repeated 20 times; each pass builds fresh sprites on the span 100..500 at y 300.
		for (int i = 0; i < 20; i++) {
			// a row of knives lies wholly on the bamboo
			GameSprite row = new GameSprite(803, knife, new int[] { 100, 300, 500, 300 });
			int count = ReflectionHelpers.getField(row, "repeatCount");
			// The row's start plus repeatCount widths must stay inside 100..500.
			assertTrue(row.getX() >= 100 && row.getX() + count * row.getWidth() <= 500);
			// an ant walks the way it faces
			GameSprite ant = new GameSprite(802, antBitmap, new int[] { 100, 300, 500, 300 });
			int x = ant.getX();
			boolean left = ReflectionHelpers.getField(ant, "facingLeft");
			ant.update();
			// One update moves the ant 5 px the way it faces.
			assertEquals(left ? x - 5 : x + 5, ant.getX());
			// and at the span's end it turns once, back onto the bamboo
			ReflectionHelpers.setField(ant, "x", 100);
			for (int j = 0; j < 4; j++)
				ant.update();
			assertTrue(ant.getX() > 100);
		}
	}

	@Test
	public void hangsAtTheHeightOfTheGrabbedBamboo() {
		startAndLand();
		int[] bounds = player().getBounds();
		// Putting the ground's x one pixel left of the player removes its support, the same move
		// the falling test relies on.
		ground().x = bounds[0] - 1;
		Vector obstacles = (Vector) get("obstacles");
		Bitmap left = (Bitmap) get("flyBamLeft"), mid = (Bitmap) get("flyBamMid"), right = (Bitmap) get("flyBamRight");
		// A type-274 bamboo starting 10 px left of the player at height 150, so it is already
		// under the player.
		ObstacleSprite grabbed = new ObstacleSprite(left, mid, right, (Bitmap) get("groundDart"), bounds[0] - 10, 150, 274);
		obstacles.add(grabbed);
		// a later one, higher and still off screen
		obstacles.add(new ObstacleSprite(left, mid, right, (Bitmap) get("groundDart"), 2000, 50, 274));
		frames(1);
		// The hang height is the grabbed bamboo's bottom plus half the left cap's height. The
		// later, higher bamboo at x 2000 must not set it.
		assertEquals(grabbed.getBottom() + left.getHeight() / 2, (int) ReflectionHelpers.getField(player(), "slideY"));
	}

	@Test
	public void bossAppearsAndDies() {
		startAndLand();
		// Clears achievement 7 so the boss kill can be seen to set it.
		UserAchieve.achievements[7] = 0;
		// A score of 999 makes the next update bring the boss in.
		ReflectionHelpers.setField(get("gameWorld"), "score", 999);
		frames(1);
		assertNotNull(get("boss"));
		int[] dart = ((ControlPad) get("controlPad")).getDartBounds();
		// Fires one dart per frame (press, frame, release) for up to 80 frames.
		for (int i = 0; i < 80 && get("boss") != null; i++) {
			touch(MotionEvent.ACTION_DOWN, dart[0] + 10, dart[1] + 10);
			frames(1);
			touch(MotionEvent.ACTION_UP, dart[0] + 10, dart[1] + 10);
		}
		assertNull(get("boss"));
		assertEquals(1, UserAchieve.achievements[7]);
		// Killing the boss also leaves the player powered.
		assertTrue(player().isPowered());
	}

	@Test
	public void fallingOffTheBottomEndsTheRun() {
		startAndLand();
		ground().x = player().getBounds()[0] - 1;
		// With no ground, 22 frames keep the run going and the 23rd ends it with state 2.
		frames(22);
		assertEquals(1, BraleLiaSurfaceView.gameState);
		frames(1);
		assertEquals(2, BraleLiaSurfaceView.gameState);
	}

	@Test
	public void bambooSideStopsTheRunUntilThePlayerIsAboveIt() {
		startAndLand();
		int[] bounds = player().getBounds();
		ground().x = bounds[0] - 1;
		// A bamboo 20 px above the feet, whose side the player meets 3 px deep after this tick's scroll
		((Vector) get("obstacles")).add(new ObstacleSprite((Bitmap) get("bamLeft"), (Bitmap) get("bamMid"),
				(Bitmap) get("bamRight"), (Bitmap) get("bamUnder"), bounds[0] + bounds[2] + 72, ground().getTop() - 20, 273));
		frames(1);
		// Blocked by the bamboo's side, the world's speed drops to 0 and the static moving flag is
		// cleared.
		assertEquals(0, world().getSpeed());
		assertFalse(GameWorld.moving);
		touch(MotionEvent.ACTION_DOWN, 400, 200);
		touch(MotionEvent.ACTION_UP, 400, 200);
		// For four frames of the jump the world stays stopped. On the fifth the feet clear the
		// bamboo and the speed returns to 15.
		frames(4);
		assertEquals(0, world().getSpeed());
		frames(1);
		assertEquals(15, world().getSpeed());
		assertTrue(GameWorld.moving);
	}
}
