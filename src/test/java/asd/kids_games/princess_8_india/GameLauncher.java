package asd.kids_games.princess_8_india;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.GLES.GameRendererASD;
import asd.kids_games.abstract_game.util.Storage;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import scoreserver.ScoreServer;

/**
 * Starts the game under Robolectric, its host here: the score server's stand-in on 127.0.0.1,
 * MainActivity created, started and resumed as Android would, and the GL thread's part played by
 * hand (surface created and sized, then a frame drawn each tick while the game loop runs). Writes
 * the screen to target/screenshot.png. Run with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameLauncher {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(GameLauncher.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		new ScoreServer(ScoreServer.PORT).start();
		Storage.setString("server_address", RuntimeEnvironment.getApplication(), "127.0.0.1");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View screen = controller.get().getWindow().getDecorView();
		GameRendererASD renderer = ActivityAbstract.getGameViewASD().gameRendererASD;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, screen.getWidth(), screen.getHeight());
		// The level strip and the rates panel slide open, as their buttons make them do.
		ActivityAbstract.menu.levelSelect.targetPositionId = 1;
		ActivityAbstract.menu.ratesFrame.targetPositionId = 1;
		for (int tick = 0; tick < 100; tick++) {
			renderer.onDrawFrame(null);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
