/*
 * Starts the game through GameHost under Robolectric and checks three edge cases of
 * ActivityAbstract; @After closes the host after every test. The crash test puts a recording
 * handler in as the default before the start, so it can see errors passed on by the handler that
 * the activity installs.
 */
package asd.kids_games.abstract_game;

import static asd.kids_games.princess_8_india.MenuScreensTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import asd.kids_games.princess_8_india.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity's own edges: its crash handler, a pause before any task ran, and the score with no
 * level.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityAbstractTest {
	GameHost host;

	@After
	public void close() {
		host.close();
	}

	@Test
	public void anUncaughtErrorGoesOnToTheSystemsHandler() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> system = new ArrayList<>();
		// Records errors instead of ending the test process; the finally block puts the real
		// handler back.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> system.add(e));
		try {
			host = new GameHost();
			Error error = new Error("crash");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
			assertEquals(List.of(error), system);
			// a second start in the same process reports the next error once too
			host.close();
			host = new GameHost();
			Error again = new Error("crash again");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), again);
			assertEquals(List.of(error, again), system);
			// One log line under tag ERROR for each of the two reported errors.
			assertEquals(2, ShadowLog.getLogsForTag("ERROR").size());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void aPauseBeforeAnyTaskRanAndTheResumeAfterIt() throws Exception {
		host = new GameHost();
		// A null pool stands for a pause that arrives before any task ever created the pool; after
		// resuming, the menu has to be on top.
		ReflectionHelpers.setStaticField(ActivityAbstract.class, "threadPool", null);
		host.controller.pause().resume();
		GameHost.idle();
		assertSame(ActivityAbstract.menu, top());
	}

	@Test
	public void aScoreUpdateWithNoLevelKeepsTheScore() throws Exception {
		host = new GameHost();
		// With the loop stopped, nothing else rewrites the score text between the read and the
		// check.
		host.stopGameLoop();
		String shown = ActivityAbstract.score.getText().toString();
		ActivityAbstract.levelAbstract = null;
		ActivityAbstract.updateScoreCurrentLevel();
		GameHost.idle();
		assertEquals(shown, ActivityAbstract.score.getText().toString());
	}
}
