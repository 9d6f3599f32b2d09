/*
 * Robolectric tests of the menu screens: the level strip, settings, the shop and paint panels,
 * pause and rotation. Storage is seeded before start() so that the activity builds its menus from
 * those values. The tests then click views, dispatch touches or press back, and read the results
 * from ActivityAbstract's statics, the active view stack and the renderer. Helpers find views by
 * walking the tree: all() collects views by type, and button() finds the frame around a text.
 * Tests that only inspect views stop the game loop so that it does not change state meanwhile.
 */
package asd.kids_games.princess_8_india;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.gameplay.LevelAbstract;
import asd.kids_games.abstract_game.menu.MenuAbstract;
import asd.kids_games.abstract_game.menu.MenuAbstract_MultyLevel;
import asd.kids_games.abstract_game.menu.Movable;
import asd.kids_games.abstract_game.menu.SettingsAbstract;
import asd.kids_games.abstract_game.util.Storage;
import asd.kids_games.princess_8_india.GLES.MyRenderer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The menu screens through MainActivity, Menu and the panels they open; buttons are clicked
 * through their views and back goes through the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
	GameHost host;
	/**
	 * The application context, which Storage can write to before the activity exists.
	 */
	Context app = RuntimeEnvironment.getApplication();

	@After
	public void close() {
		// The host stays null when a test fails before start().
		if (host != null) host.close();
	}

	void start() throws Exception {
		host = new GameHost();
		// Drains the main looper so that layout and posted menu setup are done before the test
		// reads sizes.
		GameHost.idle();
	}

	/**
	 * Depth-first walk, root before its children, appending into found and returning that same
	 * list.
	 */
	static <T extends View> List<T> all(View root, Class<T> type, List<T> found) {
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				all(((ViewGroup) root).getChildAt(i), type, found);
		return found;
	}

	/** The button (the frame holding the text) that shows text. */
	public static View button(View root, String text) {
		for (TextView view : all(root, TextView.class, new ArrayList<>()))
			if (text.contentEquals(view.getText())) return (View) view.getParent();
		return null;
	}

	public static ActivityAbstract.ActiveView top() {
		return ActivityAbstract.getActiveViewStack().get(ActivityAbstract.getActiveViewStack().size() - 1);
	}

	static void touch(View view, int action, float x, float y) {
		// Down and event times and meta state are 0; x and y are in the view's own coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void levelStrip() throws Exception {
		// The newest level is 2; level 0 has 0 coins, and level 1 has 9 of its 10 bonuses.
		Storage.setInt("level", app, 2);
		Storage.setInt("level_0", app, 0);
		Storage.setInt("bonusesCount_1", app, 10);
		Storage.setInt("level_1", app, 9);
		start();
		host.stopGameLoop();
		MenuAbstract.LevelSelect strip = ActivityAbstract.menu.levelSelect;
		ViewGroup scroll = strip.scrollableMenu;
		ViewGroup cells = (ViewGroup) scroll.getChildAt(0);
		// a spacer, the levels up to the newest, two locked cells
		assertEquals(6, cells.getChildCount());
		int cell = cells.getChildAt(1).getWidth();
		assertTrue(cells.getChildAt(4) instanceof ImageView && cells.getChildAt(5) instanceof ImageView);
		// no coins of level 1: red; 9 of 10 on level 2: #4cb300; the newest: green
		assertEquals(Color.RED, ((TextView) cells.getChildAt(1)).getCurrentTextColor());
		assertEquals(0xff4cb300, ((TextView) cells.getChildAt(2)).getCurrentTextColor());
		assertEquals(Color.GREEN, ((TextView) cells.getChildAt(3)).getCurrentTextColor());
		assertEquals(2, ActivityAbstract.getLevel().level);
		// The newest level is scrolled into place: two cell widths past the start.
		assertEquals(2 * cell, scroll.getScrollX());

		// a drag onto the second level creates its game; the strip then snaps to that cell
		touch(scroll, MotionEvent.ACTION_DOWN, 100, 10);
		for (int x = 130; x <= 160; x += 10) touch(scroll, MotionEvent.ACTION_MOVE, x, 10);
		assertEquals(1, ActivityAbstract.getLevel().level);
		touch(scroll, MotionEvent.ACTION_UP, 160, 10);
		// Runs 500 ms of main-looper time so that the snap scroll finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(cell, scroll.getScrollX());
		assertEquals(1, ActivityAbstract.getLevel().level);
		// a tap on the first level creates its game
		cells.getChildAt(1).performClick();
		assertEquals(0, ActivityAbstract.getLevel().level);
		assertEquals(0, scroll.getScrollX());

		// the strip's button slides it in, a step of stepLenght per tick, never past its place
		assertEquals(strip.positions[0].top, strip.viewParams.topMargin);
		button(strip.controlledView, "Level").performClick();
		assertEquals(1, Storage.getInt("levelsTarget", app));
		int target = strip.positions[1].top, ticks = 0;
		// Each tick steps every Movable; the margin must grow by stepLenght, clamped at the
		// target, for instance 95 → 100 with a step of 10 and a target of 100. The 100-tick cap
		// stops a margin that never arrives.
		while (strip.viewParams.topMargin != target) {
			int before = strip.viewParams.topMargin;
			for (Movable movable : ActivityAbstract.getAllMovable()) movable.step();
			assertEquals(Math.min(before + strip.stepLenght, target), strip.viewParams.topMargin);
			assertTrue(++ticks < 100);
		}
		// the choice is kept by the next menu, which slides out again on the button
		host.activity.showMenu();
		GameHost.idle();
		strip = ActivityAbstract.menu.levelSelect;
		assertEquals(target, strip.viewParams.topMargin);
		button(strip.controlledView, "Level").performClick();
		assertEquals(0, Storage.getInt("levelsTarget", app));
		strip.step();
		assertEquals(target - strip.stepLenght, strip.viewParams.topMargin);
	}

	@Test
	public void theMultyLevelStripPicksTheLevelShownInTheMiddle() throws Exception {
		Storage.setInt("level", app, 2);
		start();
		host.stopGameLoop();
		// A separate multi-level menu is built only for its strip; idling lays it out so that cell
		// widths are known.
		MenuAbstract_MultyLevel.LevelSelect.ScrollableMenu strip = new MenuAbstract_MultyLevel().levelSelect.scrollableMenu;
		GameHost.idle();
		int item = ((ViewGroup) strip.getChildAt(0)).getChildAt(1).getWidth();
		// stopped 0.6 of a cell past level 1, the strip shows level 2 in its middle
		strip.onOverScrolled(item * 16 / 10, 0, false, false);
		assertEquals(2, ActivityAbstract.getLevel().level);
	}

	@Test
	public void settings() throws Exception {
		start();
		MenuAbstract menu = ActivityAbstract.menu;
		menu.settingsButton.buttonFrame.performClick();
		SettingsAbstract settings = (SettingsAbstract) top();
		// Settings opens inside the menu frame rather than replacing it.
		assertSame(menu.menuFrame, settings.frame.getParent());
		assertNotNull(button(settings.frame, "Version:  1.0"));
		List<SeekBar> bars = all(settings.linearLayout, SeekBar.class, new ArrayList<>());
		// The defaults: sound at 100, music at 20.
		assertEquals(100, bars.get(0).getProgress());
		assertEquals(20, bars.get(1).getProgress());
		// Progress is divided by 100: 40 gives sound volume 0.4, and 70 stores musicVolume 0.7.
		bars.get(0).setProgress(40);
		bars.get(1).setProgress(70);
		assertEquals(0.4f, ActivityAbstract.getSound().getVolume(), 0);
		assertEquals(0.7f, Storage.getFloat("musicVolume", app), 0);
		button(settings.frame, "Close").performClick();
		assertNull(settings.frame.getParent());
		assertSame(menu, top());
		menu.settingsButton.buttonFrame.performClick();
		settings = (SettingsAbstract) top();
		// Back closes settings just as Close does, leaving the menu on top.
		host.activity.onBackPressed();
		assertNull(settings.frame.getParent());
		assertSame(menu, top());
	}

	@Test
	public void shop() throws Exception {
		// 60 points on level 0 make the total score 60; one texture at 50 leaves 10.
		Storage.setInt("level", app, 1);
		Storage.setInt("level_0", app, 60);
		start();
		Menu menu = (Menu) ActivityAbstract.menu;
		// The first child of the menu frame opens the shop, which takes the menu frame off the
		// screen.
		menu.menuFrame.getChildAt(0).performClick();
		assertNull(menu.menuFrame.getParent());
		PaintAndChoice shop = (PaintAndChoice) top();
		GameHost.idle();
		// the dress tab places the panel at the bottom
		assertEquals(shop.positions[0].top, shop.viewParams.topMargin);
		ViewGroup row = (ViewGroup) ((ViewGroup) shop.dawnFrame.frame.getChildAt(0)).getChildAt(0);
		assertEquals(MyRenderer.dressRes.length, row.getChildCount());
		// the free texture is selected on opening; the others cost 50 and the score pays them
		assertEquals("v", price(row, 0).getText().toString());
		assertEquals("50$", price(row, 1).getText().toString());
		assertEquals(Color.GREEN, price(row, 1).getCurrentTextColor());

		row.getChildAt(1).performClick();
		assertEquals(1, host.renderer.selectedTexture);
		assertEquals(10, MainActivity.getScore());
		assertEquals("v", price(row, 1).getText().toString());
		assertEquals(Color.RED, price(row, 2).getCurrentTextColor());
		// 10 can't pay the next one; the bought one is taken again without paying twice
		row.getChildAt(2).performClick();
		assertEquals(1, host.renderer.selectedTexture);
		assertEquals("50$", price(row, 2).getText().toString());
		// Switching away and back to the bought texture stores it again and charges nothing.
		row.getChildAt(0).performClick();
		row.getChildAt(1).performClick();
		assertEquals(1, Storage.getInt("Texture", app));
		assertEquals(10, MainActivity.getScore());

		// Closing returns the menu frame to the main frame; back does the same.
		button(shop.upFrame.frameForButtons, "Close").performClick();
		GameHost.idle();
		assertNull(shop.controlledView.getParent());
		assertSame(ActivityAbstract.getMainFrame(), ActivityAbstract.menu.menuFrame.getParent());
		ActivityAbstract.menu.menuFrame.getChildAt(0).performClick();
		shop = (PaintAndChoice) top();
		host.activity.onBackPressed();
		GameHost.idle();
		assertNull(shop.controlledView.getParent());
		assertSame(ActivityAbstract.menu, top());
	}

	static TextView price(ViewGroup row, int i) {
		return all(row.getChildAt(i), TextView.class, new ArrayList<>()).get(0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void paint() throws Exception {
		start();
		ActivityAbstract.menu.menuFrame.getChildAt(0).performClick();
		PaintAndChoice shop = (PaintAndChoice) top();
		// The third child of the tab buttons is the paint tab.
		View paintTab = shop.upFrame.frameForButtons.getChildAt(2);
		paintTab.performClick();
		GameHost.idle();
		assertEquals(shop.positions[1].top, shop.viewParams.topMargin);
		ViewGroup paint = (ViewGroup) shop.dawnFrame.frame.getChildAt(0);
		ImageView palette = (ImageView) ((ViewGroup) paint.getChildAt(0)).getChildAt(0);
		View cross = ((ViewGroup) paint.getChildAt(0)).getChildAt(1);
		int w = palette.getWidth(), h = palette.getHeight(), half = cross.getWidth() / 2;
		// Samples the palette at 1/12 and 7/12 of its width, at mid height; the test needs these
		// two colours to differ.
		int dress = ((BitmapDrawable) palette.getDrawable()).getBitmap().getPixel(w / 12, h / 2);
		int legs = ((BitmapDrawable) palette.getDrawable()).getBitmap().getPixel(w * 7 / 12, h / 2);
		assertNotEquals(dress, legs);
		// the dress is selected on opening
		touch(palette, MotionEvent.ACTION_DOWN, w / 12, h / 2);
		assertEquals(dress, Storage.getInt("Dress", app));
		assertEquals(0.5f, Storage.getFloat("Dress0_y", app), 0);
		assertArrayEquals(rgb(dress), host.renderer.dressColor, 0);
		FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) cross.getLayoutParams();
		// The cross is centred on the touch: margin = point − half its width.
		assertEquals(w / 12 - half, at.leftMargin);
		assertEquals(h / 2 - half, at.topMargin);

		// After the Legs button, touches set only the legs colour; the dress colour is kept.
		button(paint, "Legs").performClick();
		touch(palette, MotionEvent.ACTION_DOWN, w * 7 / 12, h / 2);
		assertEquals(legs, Storage.getInt("Legs", app));
		assertArrayEquals(rgb(legs), host.renderer.legsColor, 0);
		assertArrayEquals(rgb(dress), host.renderer.dressColor, 0);

		// reopened, the panel shows the dress's stored point
		paintTab.performClick();
		paint = (ViewGroup) shop.dawnFrame.frame.getChildAt(0);
		at = (FrameLayout.LayoutParams) ((ViewGroup) paint.getChildAt(0)).getChildAt(1).getLayoutParams();
		assertEquals(w / 12 - half, at.leftMargin);
		assertEquals(h / 2 - half, at.topMargin);
		assertArrayEquals(rgb(dress), host.renderer.dressColor, 0);
	}

	static float[] rgb(int color) {
		// Each channel is divided by 255 and alpha is 1, for example 0xff4cb300 → {0.298, 0.702,
		// 0, 1}.
		return new float[] { Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1 };
	}

	@Test
	public void pause() throws Exception {
		start();
		ActivityAbstract.menu.startButton.buttonFrame.performClick();
		LevelAbstract level = ActivityAbstract.getLevel();
		assertTrue(level.isStarted);
		// Pausing and resuming the activity during a level brings up a pause overlay, the only
		// entry on the active view stack.
		host.controller.pause().resume();
		GameHost.idle();
		assertEquals(1, ActivityAbstract.getActiveViewStack().size());
		View resume = button(ActivityAbstract.getMainFrame(), "Resume");
		resume.performClick();
		assertNull(resume.getParent());
		assertTrue(ActivityAbstract.getActiveViewStack().isEmpty());
		// the game loop runs the same level on
		float y = level.ballASD.y;
		// Polls for up to 2 s for the loop to move the ball again.
		for (int i = 0; i < 100 && level.ballASD.y == y; i++) Thread.sleep(20);
		assertSame(level, ActivityAbstract.getLevel());
		assertTrue(level.ballASD.y > y);

		host.controller.pause().resume();
		GameHost.idle();
		// Back on the pause overlay leaves the level and shows a Menu on top.
		host.activity.onBackPressed();
		GameHost.idle();
		assertNull(button(ActivityAbstract.getMainFrame(), "Resume"));
		assertTrue(ActivityAbstract.menu instanceof Menu);
		assertSame(ActivityAbstract.menu, top());
	}

	@Test
	public void configurationChange() throws Exception {
		start();
		host.stopGameLoop();
		int w = ActivityAbstract.getScreenW(), h = ActivityAbstract.getScreenH();
		MenuAbstract menu = ActivityAbstract.menu;
		// Rotating swaps the screen width and height and builds a new menu in place of the old
		// one.
		rotate("+land");
		assertEquals(h, ActivityAbstract.getScreenW());
		assertEquals(w, ActivityAbstract.getScreenH());
		assertNull(menu.menuFrame.getParent());
		assertNotSame(menu, ActivityAbstract.menu);
		assertSame(ActivityAbstract.menu, top());
		// during a level it pauses
		ActivityAbstract.menu.startButton.buttonFrame.performClick();
		rotate("+port");
		assertEquals(w, ActivityAbstract.getScreenW());
		assertEquals(1, ActivityAbstract.getActiveViewStack().size());
		assertNotNull(button(ActivityAbstract.getMainFrame(), "Resume"));
	}

	void rotate(String qualifiers) {
		// The qualifiers must be set before the controller passes the new configuration on, so
		// that the resources report the rotated screen.
		RuntimeEnvironment.setQualifiers(qualifiers);
		host.controller.configurationChange(app.getResources().getConfiguration());
		GameHost.idle();
	}

	@Test
	public void defaultMenu() throws Throwable {
		start();
		// ActivityAbstract's own showMenu, which MainActivity overrides
		MethodHandles.privateLookupIn(MainActivity.class, MethodHandles.lookup())
				.findSpecial(ActivityAbstract.class, "showMenu", MethodType.methodType(void.class), MainActivity.class)
				.invoke(host.activity);
		GameHost.idle();
		assertEquals(MenuAbstract.class, ActivityAbstract.menu.getClass());
		assertSame(ActivityAbstract.getMainFrame(), ActivityAbstract.menu.menuFrame.getParent());
		assertSame(ActivityAbstract.menu, top());
	}
}
