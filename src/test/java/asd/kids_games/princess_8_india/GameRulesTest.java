package asd.kids_games.princess_8_india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.SoundsAbstract;
import asd.kids_games.abstract_game.util.Storage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	static final int SHIFT = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	GameHost host;

	@Before
	public void setUp() throws Exception {
		host = new GameHost();
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** Starts the level as the start button does, the game loop stopped so that the test steps it. */
	static Level start(GameHost host) throws InterruptedException {
		host.stopGameLoop();
		((Menu) ActivityAbstract.menu).startClick();
		GameHost.idle();
		return (Level) ActivityAbstract.levelAbstract;
	}

	/** Steps the game as a tick of the game loop does. */
	static void step(int ticks) {
		for (int i = 0; i < ticks; i++) {
			((ActivityAbstract) ActivityAbstract.getActivity()).step();
			GameHost.idle();
		}
	}

	/** One touch event to the main frame with the pointers at the given x, y pairs. */
	static void touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		MotionEvent event = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		ActivityAbstract.getMainFrame().dispatchTouchEvent(event);
		event.recycle();
	}

	/** A one-finger swipe from the middle of the 320x470 screen. */
	static void swipe(float dx, float dy) {
		touch(MotionEvent.ACTION_DOWN, 160, 235);
		touch(MotionEvent.ACTION_MOVE, 160 + dx / 2, 235 + dy / 2);
		touch(MotionEvent.ACTION_UP, 160 + dx, 235 + dy);
	}

	static ShadowSoundPool pool() {
		Object player = ReflectionHelpers.getStaticField(SoundsAbstract.class, "player");
		return shadowOf((SoundPool) ReflectionHelpers.callInstanceMethod(player, "getSoundPool"));
	}

	/**
	 * Waits until the sounds played so far no longer count toward the cap (their length can't be
	 * read here, so each counts 1000 ms) and forgets them.
	 */
	static void quiet() throws InterruptedException {
		Thread.sleep(1050);
		pool().clearPlayed();
	}

	static boolean played(int... res) {
		for (int r : res)
			if (pool().wasResourcePlayed(r))
				return true;
		return false;
	}

	static int last(List<Integer> sounds) {
		return sounds.get(sounds.size() - 1);
	}

	/** A level with only one obstacle, of the kind on the row; the ball at y on lane x, the action just begun. */
	Level road(int kind, int row, float y, int x, int action) {
		Level lv = new Level(host.activity, 0);
		lv.road.pregradi.clear();
		lv.road.bonuses.clear();
		lv.road.pregradi.put(row, kind);
		Level.Ball b = (Level.Ball) lv.ballASD;
		b.y = y;
		b.x = x;
		b.userTurn = 45 * x;
		b.action = action;
		return lv;
	}

	/** Runs the ball over the obstacle from a row before it: 0 when passed, else the fall (action 3 or 4). */
	int meet(int kind, int row, int x, int action) {
		Level lv = road(kind, row, row - 1, x, action);
		for (int i = 0; i < 12; i++)
			lv.step();
		return lv.isGameOver ? ((Level.Ball) lv.ballASD).action : 0;
	}

	@Test
	public void eachObstacleKindHasItsMove() {
		// kind 0: a duck on the lane of x = 1 on even rows, x = -1 on odd rows
		assertEquals(0, meet(0, 20, 1, 1));
		assertEquals(4, meet(0, 20, -1, 1));
		assertEquals(4, meet(0, 20, 1, 0));
		assertEquals(0, meet(0, 21, -1, 1));
		assertEquals(4, meet(0, 21, 1, 1));
		// kinds 1 and 3: the other lane, x = -1 on even rows, x = 1 on odd rows
		for (int kind : new int[] {1, 3}) {
			assertEquals(0, meet(kind, 20, -1, 0));
			assertEquals(4, meet(kind, 20, 1, 0));
			assertEquals(0, meet(kind, 21, 1, 0));
			assertEquals(4, meet(kind, 21, -1, 0));
		}
		// kind 2: a jump only
		assertEquals(0, meet(2, 20, -1, 2));
		assertEquals(3, meet(2, 20, -1, 0));
		assertEquals(3, meet(2, 20, -1, 1));
	}

	@Test
	public void aCoinOnTheBallsLaneCountsOnceWithSoundAndButterflies() throws Exception {
		Level lv = start(host);
		Level.Ball b = (Level.Ball) lv.ballASD;
		// level 0's first coin is on row 7 at x = 1; the ball runs at x = -1
		while (b.y < 8)
			step(1);
		assertEquals(0, lv.levelScore);
		assertNotNull(lv.road.bonuses.get(7));
		b.y = 3;
		swipe(-100, 0);
		quiet();
		while (b.y < 8)
			step(1);
		assertEquals(1, lv.levelScore);
		assertNull(lv.road.bonuses.get(7));
		assertTrue(pool().wasResourcePlayed(R.raw.bonus));
		assertEquals(20, lv.allButterflies.size());
		Level.Butterfly butterfly = lv.allButterflies.get(0);
		float x = butterfly.x, y = butterfly.y;
		b.y = 6.5f;
		while (b.y < 8)
			step(1);
		assertTrue(x != butterfly.x || y != butterfly.y);
		// an empty road ahead while the butterflies live out their 100 frames
		lv.road.pregradi.clear();
		lv.road.bonuses.clear();
		step(100);
		assertEquals(1, lv.levelScore);
		assertTrue(lv.allButterflies.isEmpty());
	}

	@Test
	public void aWinStoresTheScoreUnlocksFromTheNewestLevelAndFeedbackIsAskedOnce() throws Exception {
		// levels 0 and 1 won as the newest level, then level 0 again after a tap on its cell in the
		// level strip: {level, its score, the newest level after}
		for (int[] run : new int[][] {{0, 2, 1}, {1, 3, 2}, {0, 4, 2}}) {
			host.activity.createGame(run[0]);
			Level lv = start(host);
			lv.ballASD.y = lv.road.size - 1.1f;
			lv.levelScore = run[1];
			step(lv.winFramesDelay);
			assertTrue(lv.isWin);
			assertNotNull(ActivityAbstract.menu);
			assertEquals(run[1], Storage.getInt("level_" + run[0], host.activity));
			assertEquals(run[2], ActivityAbstract.getCurrentLevel());
		}
		assertEquals(4 + 3, MainActivity.getScore());
		assertEquals(3, Storage.getInt("feedback_count", host.activity));
		for (int call = 4; call <= 10; call++)
			ActivityAbstract.askFeedback();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ActivityAbstract.askFeedback();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		ActivityAbstract.askFeedback();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(11, Storage.getInt("feedback_count", host.activity));
	}

	@Test
	public void swipesMoveTheBallWhileTheLevelRunsAndAPinchZooms() throws Exception {
		Level lv = start(host);
		Level.Ball b = (Level.Ball) lv.ballASD;
		swipe(0, -100);
		assertEquals(2, b.action);
		swipe(0, 100);
		assertEquals(2, b.action);
		step(30);
		assertEquals(0, b.action);
		swipe(0, 100);
		assertEquals(1, b.action);
		swipe(-100, 0);
		assertEquals(45, b.userTurn);
		swipe(100, 0);
		assertEquals(-45, b.userTurn);
		// spreading two fingers by 120 of the screen's 320 pixels zooms from 0.5 to 0.125, at
		// most to 0; pinching them in zooms out
		touch(MotionEvent.ACTION_DOWN, 100, 235);
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << SHIFT, 100, 235, 220, 235);
		touch(MotionEvent.ACTION_MOVE, 40, 235, 280, 235);
		assertEquals(0.125f, host.renderer.cameraZoom, 1e-6);
		assertEquals(0.125f, Storage.getFloat("zoom", host.activity), 1e-6);
		touch(MotionEvent.ACTION_MOVE, 0, 235, 400, 235);
		assertEquals(0, host.renderer.cameraZoom, 0);
		touch(MotionEvent.ACTION_MOVE, 140, 235, 180, 235);
		assertEquals(0.75f, host.renderer.cameraZoom, 1e-6);
		touch(MotionEvent.ACTION_POINTER_UP | 1 << SHIFT, 140, 235, 180, 235);
		touch(MotionEvent.ACTION_UP, 40, 235);
		assertEquals(-45, b.userTurn);
		lv.gameOverASD();
		swipe(-100, 0);
		assertEquals(-45, b.userTurn);
		host.close();
		host = new GameHost();
		assertEquals(0.75f, host.renderer.cameraZoom, 1e-6);
	}

	static SeekBar seekBar(View view) {
		if (view instanceof SeekBar)
			return (SeekBar) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				SeekBar found = seekBar(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void soundsAreCappedPlayAtTheSettingsVolumeAndWarn8RowsAhead() throws Exception {
		ActivityAbstract.menu.settingsButton.click();
		seekBar(ActivityAbstract.menu.menuFrame).setProgress(50);
		host.close();
		host = new GameHost();
		quiet();
		int[] sounds = {SoundsAbstract.WIN, SoundsAbstract.BONUS, last(MainActivity.sounds_Gudok),
				last(MainActivity.sounds_Fail), last(MainActivity.sounds_Cow), last(MainActivity.sounds_Slon)};
		for (int sound : sounds)
			ActivityAbstract.getSound().playSound(sound, 0.4f);
		for (int res : new int[] {R.raw.win, R.raw.bonus, R.raw.gudok2, R.raw.padenie, R.raw.cow3})
			assertEquals(0.2f, pool().getResourcePlaybacks(res).get(0).leftVolume, 1e-6);
		assertFalse(pool().wasResourcePlayed(R.raw.slon));
		quiet();
		// the warnings: elephant for kind 0, horn for 1, cow for 3, none for the snake (2)
		int[] all = {R.raw.slon, R.raw.gudok, R.raw.gudok2, R.raw.gudok3, R.raw.cow1, R.raw.cow2, R.raw.cow3};
		int[][] warnings = {{0, 0, 1}, {1, 1, 4}, {3, 4, 7}, {2, 0, 0}};
		for (int[] warning : warnings) {
			pool().clearPlayed();
			Level lv = road(warning[0], 30, 30 - 8.7f, -1, 0);
			lv.step();
			assertFalse(played(all));
			lv.step();
			assertEquals(warning[0] != 2, played(Arrays.copyOfRange(all, warning[1], warning[2])));
		}
	}
}
