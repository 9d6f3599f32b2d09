/*
 * Base Android activity for the games: it builds a full-screen FrameLayout holding the game view
 * and publishes the activity, screen size, sound, network, analytics, ads, level, menu and score
 * view through static fields and getters, so other classes reach them without a reference.
 * Lifecycle callbacks forward to AdsControl. onResume restarts the GameControlThread and shows
 * either the menu or a Pause depending on whether the level has started, while onPause shuts the
 * worker pool and interrupts that thread. Overlays register in activeViewStack, whose top entry
 * receives back presses; configuration changes clear the stack. createGameView and createGame are
 * hooks whose base versions return null and do nothing.
 */
package asd.kids_games.abstract_game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import asd.kids_games.abstract_game.GLES.GameViewASD;
import asd.kids_games.abstract_game.gameplay.LevelAbstract;
import asd.kids_games.abstract_game.menu.MenuAbstract;
import asd.kids_games.abstract_game.menu.Movable;
import asd.kids_games.abstract_game.menu.Pause;
import asd.kids_games.abstract_game.menu.ReliefTextView;
import asd.kids_games.abstract_game.util.Storage;
import asd.kids_games.abstract_game.util.UtilMetods;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public abstract class ActivityAbstract extends Activity {

	/**
	 * Set in onCreate; static helpers such as getLogin, askFeedback and the score updaters use it
	 * as their Context, so they need onCreate to have run first.
	 */
	private static Activity currentActivity;
	private static MyAnalitics analytics;
	private static AdsControl adsControl;
	private static NetServices netServices;
	private static SoundsAbstract sound;

	/**
	 * Refreshed by getScreenSize in onCreate and again in onConfigurationChanged.
	 */
	private static int screenW, screenH;
	private static FrameLayout mainFrame;
	private static GameViewASD gameView;
	private static GameControlThread myTimer;
	public static LevelAbstract levelAbstract;
	private static ExecutorService threadPool;
	private static UncaughtExceptionHandler crashHandler;
	public static MenuAbstract menu;
	public static ReliefTextView score;

	private static ArrayList<Movable> allMovable = new ArrayList<>();
	/**
	 * The last element is the top; onBackPressed sends to it and clearActiveStack walks it from
	 * the top down.
	 */
	private static ArrayList<ActiveView> activeViewStack = new ArrayList<>();

	public static String admobBannerId = "ca-app-pub-0000000000000000/0000000000";
	public static String analiticsId = null;

	/**
	 * Created in the constructor, before onCreate, so adsControl.onCreate there has an instance;
	 * each new activity instance replaces the static one.
	 */
	public ActivityAbstract() {
		adsControl = new AdsControl();
	}

	/**
	 * An overlay kept on activeViewStack: backPressed handles a back press while it is on top, and
	 * remove takes it off the screen.
	 */
	public interface ActiveView {
		public void backPressed();

		public void remove();
	}

	private void installCrashHandler() {
		// The error is reported, then the handler found here (the system's) ends the process. A
		// later start in the same process keeps the handler that an earlier one installed.
		final UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// If the default handler is already ours, returning avoids wrapping it a second time and
		// sending each error twice.
		if (defaultHandler != null && defaultHandler == crashHandler)
			return;
		Thread.setDefaultUncaughtExceptionHandler(crashHandler = new UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				ActivityAbstract.getMyAnalitics().sendError(e);
				if (defaultHandler != null)
					defaultHandler.uncaughtException(thread, e);
			}
		});
	}

	/**
	 * Lazily creates a pool of 10 threads and recreates it after stopAllThreads has shut it down.
	 * On rejection the pool is replaced, but the rejected runnable is not submitted again.
	 */
	public static void runIt(Runnable runnable) {
		if (threadPool == null || threadPool.isShutdown()) {
			threadPool = Executors.newFixedThreadPool(10);
		}
		try {
			threadPool.execute(runnable);
		} catch (RejectedExecutionException e) {
			threadPool.shutdownNow();
			threadPool = Executors.newFixedThreadPool(10);
		}
	}

	/**
	 * Called from onPause; shutdownNow interrupts running tasks, and the next runIt builds a fresh
	 * pool.
	 */
	public void stopAllThreads() {
		if (threadPool != null)
			threadPool.shutdownNow();
	}

	public static NetServices getNetServices() {
		return netServices;
	}

	public static GameControlThread getMyTimer() {
		return myTimer;
	}

	public static ArrayList<ActiveView> getActiveViewStack() {
		return activeViewStack;
	}

	public static ArrayList<Movable> getAllMovable() {
		return allMovable;
	}

	public static LevelAbstract getLevel() {
		return levelAbstract;
	}

	public static GameViewASD getGameViewASD() {
		return gameView;
	}

	public static FrameLayout getMainFrame() {
		return mainFrame;
	}

	public static int getScreenW() {
		return screenW;
	}

	public static int getScreenH() {
		return screenH;
	}

	public static SoundsAbstract getSound() {
		return sound;
	}

	public static AdsControl getAdsControl() {
		return adsControl;
	}

	public static MyAnalitics getMyAnalitics() {
		return analytics;
	}

	public static Activity getActivity() {
		return currentActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which is why the frame is
		// attached afterwards.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mainFrame = new FrameLayout(this);
		setContentView(mainFrame);
		currentActivity = this;
		// Analytics is created before installCrashHandler because the handler calls
		// getMyAnalitics().
		analytics = new MyAnalitics();
		installCrashHandler();

		netServices = new NetServices();
		sound = new SoundsAbstract();
		// The screen size is stored before the game view is created, so the size getters hold
		// values by then.
		getScreenSize();
		gameView = createGameView();
		// Index 0 keeps the game view beneath every other child; addScoreText inserts the score at
		// index 1, above it.
		mainFrame.addView(gameView, 0);
		adsControl.onCreate();
	}
	
	public GameViewASD createGameView(){
		return null;
	}

	/**
	 * Returns an empty string when no login is stored.
	 */
	public static String getLogin() {
		String login = Storage.getString("login", currentActivity);
		return login == null ? "" : login;
	}

	public void step() {
		getLevel().step();
	}
	
	/**
	 * While the "feedback" flag is false, each call increments the stored counter. The check uses
	 * the value read before the increment, so the dialog first appears on the call that finds 10
	 * stored and writes 11. The flag is set before the dialog is shown, so the user is asked once
	 * whichever button is pressed. lastAdTime is set to now at the same time.
	 */
	public static void askFeedback() {
		if (!Storage.getBoolean("feedback", currentActivity)) {
			int feedbackCount = Storage.getInt("feedback_count",
					currentActivity);
			Storage.setInt("feedback_count", currentActivity,
					feedbackCount + 1);
			if (feedbackCount >= 10) {
				adsControl.lastAdTime = System.currentTimeMillis();
				currentActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								currentActivity);
						builder.setMessage(
								currentActivity.getResources().getString(
										R.string.feedback2))
								.setCancelable(true)
								.setIcon(R.drawable.enot)
								.setTitle(R.string.feedback1)
								.setPositiveButton(
										currentActivity.getResources()
												.getString(R.string.feedback),
										new DialogInterface.OnClickListener() {
											@SuppressLint("InlinedApi")
											public void onClick(
													DialogInterface dialog,
													int id) {
												try {
													String pName = currentActivity
															.getPackageName();
													Intent intentLike = new Intent(
															Intent.ACTION_VIEW,
															Uri.parse("market://details?id="
																	+ pName));
													intentLike
															.addFlags(
																	Intent.FLAG_ACTIVITY_NO_HISTORY
																			| Intent.FLAG_ACTIVITY_NEW_DOCUMENT
																			| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
													Storage.setBoolean(
															"feedback",
															currentActivity,
															true);
													getMyAnalitics().sendEvent(
															"Feedback", "yes");
													currentActivity
															.startActivity(intentLike);
												} catch (Exception | Error ex) {
													getMyAnalitics()
															.sendError(ex);
												}
											}
										})
								.setNegativeButton(
										currentActivity.getResources()
												.getString(R.string.Close),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												getMyAnalitics().sendEvent(
														"Feedback", "no");
											}
										});
						AlertDialog alert = builder.create();
						Storage.setBoolean("feedback", currentActivity, true);
						getMyAnalitics().sendEvent("Feedback", "ask");
						alert.show();
					}
				});
			}
		}
	}

	public void createGame(int level) {

	}

	/**
	 * MenuAbstract is built on the UI thread, so this may be called from other threads; the new
	 * instance replaces the static menu.
	 */
	public void showMenu() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				menu = new MenuAbstract();
			}
		});
	}

	public static void clearActiveStack() {
		// Each remove is wrapped on its own so that one failing overlay does not stop the rest
		// from being removed.
		for (int i = activeViewStack.size() - 1; i >= 0; i--) {
			try {
				activeViewStack.get(i).remove();
			} catch (Exception ex) {
				getMyAnalitics().sendError(ex);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		getScreenSize();
		clearActiveStack();
		if (levelAbstract == null || !levelAbstract.isStarted) {
			showMenu();
		} else {
			new Pause(this);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is null when the finished activity returned no intent; the "result" extra is logged
		// as an AD event.
		if (data != null) {
			String res = data.getStringExtra("result");
			analytics.sendEvent("AD", res);
			Log.d("AD", res);
		}
	}

	public void stepNotStartedLevel() {

	}

	/**
	 * Any previous score view is removed first, so only one exists. Its width is a third of the
	 * shorter screen side and its height a third of that: on 1080x1920, w=360 and the height is
	 * 120.
	 */
	public void addScoreText() {
		try {
			if (score != null) {
				mainFrame.removeView(score);
			}
			score = new ReliefTextView(this);
			score.setText(getString(R.string.score) + levelAbstract.levelScore);
			score.setTextColor(Color.WHITE);
			score.setGravity(Gravity.CENTER);
			int w = Math.min(screenW, getScreenH()) / 3;
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(w, w / 3);
			p.gravity = Gravity.TOP | Gravity.RIGHT;
			score.setBackgroundResource(R.drawable.frame1);
			mainFrame.addView(score, 1, p);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void getScreenSize() {
		Point p = UtilMetods.getScreenParams(this);
		screenW = p.x;
		screenH = p.y;
	}

	/**
	 * Posted to the UI thread, so game threads may call it. The text is the score label plus
	 * levelScore, with "/bonusesCount" appended only when bonusesCount is non-zero: levelScore 5
	 * and bonusesCount 8 give "…5/8".
	 */
	public static void updateScoreCurrentLevel() {
		currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (score != null && levelAbstract != null) {
					score.setText(currentActivity.getString(R.string.score)
							+ levelAbstract.levelScore
							+  (levelAbstract.bonusesCount != 0 ? ("/" + levelAbstract.bonusesCount) : ""));
				}
			}
		});

	}

	public static int getCurrentLevel() {
		return Storage.getInt("level", currentActivity);
	}

	/**
	 * Sums the stored per-level scores "level_0" through "level_(n-1)", where n is
	 * getCurrentLevel(); level 3 sums level_0, level_1 and level_2. getCurrentLevel is read again
	 * on every iteration.
	 */
	public static void updateScoreAllLevels() {
		if (score != null) {
			currentActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					int count = 0;
					for (int i = 0; i < getCurrentLevel(); i++) {
						count += Storage.getInt("level_" + i, currentActivity);
					}
					score.setText(currentActivity.getString(R.string.score)
							+ count);
				}
			});
		}
	}

	@Override
	protected void onStart() {
		adsControl.onStart();
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("Activity", "resume");
		// The previous timer thread is interrupted before a new one replaces it in the static
		// field.
		if (myTimer != null) {
			myTimer.interrupt();
		}
		myTimer = new GameControlThread();
		myTimer.start();
		if (levelAbstract == null || !levelAbstract.isStarted) {
			showMenu();
		} else {
			new Pause(this);
		}
		adsControl.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("Activity", "pause");
		// Stops the pool and the timer while paused; onResume starts a new timer, and runIt
		// rebuilds the pool on demand.
		stopAllThreads();
		myTimer.interrupt();
		adsControl.onPause();
	}

	@Override
	protected void onStop() {
		adsControl.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		adsControl.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// AdsControl gets the back press first and consumes it by returning true. Otherwise an
		// empty stack shows the menu and a non-empty one passes the press to its top entry. Any
		// Throwable is reported rather than propagated.
		if (!adsControl.onBackPressed()) {
			try {
				if (activeViewStack.isEmpty()) {
					showMenu();
				} else {
					activeViewStack.get(activeViewStack.size() - 1).backPressed();
				}
			} catch (Throwable e) {
				analytics.sendError(e);
			}
		}
	}
}
