package asd.kids_games.princess_8_india;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.util.Storage;
import asd.kids_games.princess_8_india.GLES.MyRenderer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.BindException;

import scoreserver.ScoreServer;

/**
 * Plays the host's part for the game under Robolectric: the score server's stand-in on 127.0.0.1
 * (the "server_address" setting points the game at it), MainActivity created, started and resumed
 * as Android would, and the GL thread's part (surface created and sized, frames drawn).
 */
public class GameHost {
	static ScoreServer server;
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final MyRenderer renderer;
	public final View screen;

	public GameHost() throws IOException {
		if (server == null) {
			try {
				server = new ScoreServer(ScoreServer.PORT).start();
			} catch (BindException e) {
				// another sandbox of this run serves it already
			}
		}
		Storage.setString("server_address", RuntimeEnvironment.getApplication(), "127.0.0.1");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		screen = activity.getWindow().getDecorView();
		renderer = (MyRenderer) ActivityAbstract.getGameViewASD().gameRendererASD;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, screen.getWidth(), screen.getHeight());
	}

	/** Draws a frame and runs what was posted to the UI thread. */
	public void frame() {
		renderer.onDrawFrame(null);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Ends the game loop, so that a test steps the game itself. */
	public void stopGameLoop() throws InterruptedException {
		ActivityAbstract.getMyTimer().interrupt();
		ActivityAbstract.getMyTimer().join();
	}

	public void close() {
		controller.pause().stop().destroy();
	}
}
