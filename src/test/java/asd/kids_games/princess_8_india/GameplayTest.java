/*
 * Robolectric tests that play a level through GameHost: the menu's start button, the live game
 * loop thread, and frame-by-frame stepping with swipes from GameRulesTest's helpers. Each test
 * gets a fresh GameHost and closes it afterwards. Results are read from ActivityAbstract's static
 * state (menu, levelAbstract, score view) and from Storage. play() reads the road's obstacle map
 * to choose the swipes, so a won run needs no hard-coded input.
 */
package asd.kids_games.princess_8_india;

import static asd.kids_games.princess_8_india.GameRulesTest.played;
import static asd.kids_games.princess_8_india.GameRulesTest.step;
import static asd.kids_games.princess_8_india.GameRulesTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.gameplay.LevelAbstract;
import asd.kids_games.abstract_game.menu.MenuAbstract;
import asd.kids_games.abstract_game.menu.Pause;
import asd.kids_games.abstract_game.util.Storage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Levels played through the menu, the game loop and the main frame's touches. Native graphics, as
 * the score text is fitted to its view by measuring it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameplayTest {
	/**
	 * Rebuilt before each test and closed after it, so no test sees another's activity or game
	 * loop.
	 */
	GameHost host;

	@Before
	public void setUp() throws Exception {
		host = new GameHost();
	}

	@After
	public void tearDown() {
		host.close();
	}

	/**
	 * Expected score text: the score string resource followed by value, for example the resource
	 * then "0/21" while a level runs.
	 */
	String score(String value) {
		return host.activity.getString(R.string.score) + value;
	}

	String scoreText() {
		return ActivityAbstract.score.getText().toString();
	}

	/** Swipes for the next obstacle: to the lane its rule asks for and, a row before it, a duck or a jump. */
	static void play(Level lv) {
		// Scans forward from the ball's rounded row to the first row holding an obstacle and
		// handles only that one, then returns; rows past the road's size are never read.
		Level.Ball b = (Level.Ball) lv.ballASD;
		for (int row = Math.round(b.y); row < lv.road.size; row++) {
			Integer kind = lv.road.pregradi.get(row);
			if (kind == null)
				continue;
			// Kind 2 needs no lane change. For other kinds the wanted side is userTurn > 0 exactly
			// when "kind is 0" matches "row is even", so kind 0 on row 14 wants userTurn > 0; a
			// mismatch gets a horizontal swipe.
			if (kind != 2 && b.userTurn > 0 != ((kind == 0) == (row % 2 == 0)))
				swipe(b.userTurn > 0 ? 100 : -100, 0);
			// Even kinds also get a vertical swipe once the obstacle is under one row ahead and
			// the ball is doing no action: +100 for kind 0, -100 for kind 2.
			if (kind % 2 == 0 && row - b.y < 1 && b.action == 0)
				swipe(0, kind == 0 ? 100 : -100);
			return;
		}
	}

	@Test
	public void startRunsTheLevelInTheGameLoopWhileNoOverlayIsUp() throws Exception {
		// Kept before starting, because the start clears ActivityAbstract.menu and the old frame
		// must still be checked.
		MenuAbstract menu = ActivityAbstract.menu;
		((Menu) menu).startClick();
		GameHost.idle();
		LevelAbstract lv = ActivityAbstract.levelAbstract;
		assertTrue(lv.isStarted);
		assertNull(ActivityAbstract.menu);
		assertNull(menu.menuFrame.getParent());
		assertEquals(score("0/21"), scoreText());
		// Polls for up to 100 × 20 ms = 2 s for the game loop thread to move the ball to row 1.
		for (int wait = 0; wait < 100 && lv.ballASD.y < 1; wait++)
			Thread.sleep(20);
		assertTrue(lv.ballASD.y >= 1);
		// The pause overlay must halt the loop; the 100 ms sleep lets a frame already under way
		// finish before y is sampled.
		Pause pause = new Pause(host.activity);
		Thread.sleep(100);
		float y = lv.ballASD.y;
		Thread.sleep(150);
		assertEquals(y, lv.ballASD.y, 0);
		// Removing the overlay lets the loop move the ball again.
		pause.remove();
		Thread.sleep(150);
		assertTrue(lv.ballASD.y > y);
	}

	@Test
	public void theScoreTextShrinksToFitAndGrowsBack() {
		ActivityAbstract.score.setText(score("0"));
		float size = ActivityAbstract.score.getTextSize();
		// Ten digits do not fit at the first size, so the text is measured and shrunk; the single
		// digit afterwards restores the size exactly.
		ActivityAbstract.score.setText(score("0000000000"));
		assertTrue(ActivityAbstract.score.getTextSize() < size);
		ActivityAbstract.score.setText(score("0"));
		assertEquals(size, ActivityAbstract.score.getTextSize(), 0);
	}

	@Test
	public void aPlayerWinsLevel0AndTheMenuComesBackOnLevel1() throws Exception {
		// Seeded so that the win is expected to leave a dialog showing.
		Storage.setInt("feedback_count", host.activity, 10);
		Level lv = GameRulesTest.start(host);
		// Plays until three rows before the road's end, then silences the sounds so far so that
		// the win sound is checked on its own.
		while (lv.ballASD.y < lv.road.size - 3) {
			play(lv);
			step(1);
		}
		// the sounds so far end, as they would at the game's pace
		GameRulesTest.quiet();
		while (!lv.isGameOver) {
			play(lv);
			step(1);
		}
		assertTrue(lv.isWin);
		assertTrue(played(R.raw.win));
		assertTrue(lv.levelScore > 0);
		assertEquals(score(lv.levelScore + "/21"), scoreText());
		// For winFramesDelay 3 this checks that the menu is absent, steps, checks again and steps;
		// only after that last step must the menu appear.
		for (int frame = 1; frame < lv.winFramesDelay; frame++) {
			assertNull(ActivityAbstract.menu);
			step(1);
		}
		assertNotNull(ActivityAbstract.menu);
		// The win stores the score as level_0, advances the current level to 1, and shows the
		// total without "/21".
		assertEquals(lv.levelScore, Storage.getInt("level_0", host.activity));
		assertEquals(1, ActivityAbstract.getCurrentLevel());
		assertEquals(1, ActivityAbstract.levelAbstract.level);
		assertEquals(lv.levelScore, MainActivity.getScore());
		assertEquals(score("" + lv.levelScore), scoreText());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void runningIntoTheSnakeLosesAndTheMenuComesBackOnLevel0() throws Exception {
		Level lv = GameRulesTest.start(host);
		Level.Ball b = (Level.Ball) lv.ballASD;
		// level 0: x = -1 passes the cow of row 14; row 25's snake wants a jump
		while (b.y < 24)
			step(1);
		GameRulesTest.quiet();
		while (!lv.isGameOver)
			step(1);
		assertFalse(lv.isWin);
		assertEquals(3, b.action);
		assertEquals(25, Math.round(b.y));
		assertTrue(played(R.raw.padenie));
		float y = b.y;
		// During the game-over delay the ball is frozen; the menu is back after those frames.
		step(lv.gameOverFramesDelay - 1);
		assertEquals(y, b.y, 0);
		assertNotNull(ActivityAbstract.menu);
		assertFalse(played(R.raw.win));
		// A loss stores no score for level 0 and keeps level 0 selected.
		assertNull(Storage.getInteger("level_0", host.activity));
		assertEquals(0, Storage.getInt("feedback_count", host.activity));
		assertEquals(0, ActivityAbstract.levelAbstract.level);
		assertEquals(score("0"), scoreText());
	}
}
