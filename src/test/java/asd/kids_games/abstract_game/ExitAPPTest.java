/*
 * Checks the exit dialog that the first back press on the menu opens over the app's own ad frame.
 * back() presses back and returns the top screen as an ExitAPP. One test walks through Resume, a
 * late back press, the store button and Exit; the other covers a quick second back press and the
 * case with no ad ready, where the first press finishes the activity.
 */
package asd.kids_games.abstract_game;

import static asd.kids_games.princess_8_india.MenuScreensTest.button;
import static asd.kids_games.princess_8_india.MenuScreensTest.top;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;

import asd.kids_games.abstract_game.menu.MenuAbstract;
import asd.kids_games.princess_8_india.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The exit dialog that back opens on the menu, over the app's own ad frame.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitAPPTest {
	GameHost host;

	@After
	public void close() {
		host.close();
	}

	void start() throws Exception {
		host = new GameHost();
		GameHost.idle();
	}

	ExitAPP back() {
		host.activity.onBackPressed();
		return (ExitAPP) top();
	}

	@Test
	public void exitDialog() throws Exception {
		start();
		MenuAbstract menu = ActivityAbstract.menu;
		FrameLayout main = ActivityAbstract.getMainFrame();
		ExitAPP exit = back();
		FrameLayout frame = exit.adFrame.adFrame;
		// The ad frame is the last child of the main frame, so it sits above everything else and
		// holds three children.
		assertSame(frame, main.getChildAt(main.getChildCount() - 1));
		assertEquals(3, frame.getChildCount());
		button(frame, "Resume").performClick();
		assertNull(frame.getParent());
		assertSame(menu, top());
		// a back later than a second after opening only closes it
		exit = back();
		// Moves the opening time back a full second so the next back press counts as late without
		// waiting.
		exit.startTime -= 1000;
		host.activity.onBackPressed();
		assertNull(exit.adFrame.adFrame.getParent());
		assertSame(menu, top());

		exit = back();
		button(exit.adFrame.adFrame, "Try new game").performClick();
		Intent store = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The id is the package name of the app under test.
		assertEquals("market://details?id=asd.kids_games.princess_8_india", store.getDataString());
		// Opening the store leaves the activity running.
		assertFalse(host.activity.isFinishing());
		button(exit.adFrame.adFrame, "Exit").performClick();
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void exitAtOnce() throws Exception {
		start();
		// a second back within a second of the first
		back();
		assertFalse(host.activity.isFinishing());
		host.activity.onBackPressed();
		assertTrue(host.activity.isFinishing());
		host.close();
		// with no ad ready the first back finishes
		start();
		// Makes isReady() false, so back has no ad frame to show.
		ActivityAbstract.getAdsControl().myAD.ready = false;
		int views = ActivityAbstract.getMainFrame().getChildCount();
		host.activity.onBackPressed();
		assertTrue(host.activity.isFinishing());
		// The child count is unchanged, so no ad frame was added before finishing.
		assertEquals(views, ActivityAbstract.getMainFrame().getChildCount());
	}
}
