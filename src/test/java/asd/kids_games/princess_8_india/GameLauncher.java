package asd.kids_games.princess_8_india;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import asd.kids_games.abstract_game.ActivityAbstract;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the game under Robolectric, its host here (GameHost), draws a frame each tick while the
 * game loop runs and writes the screen to target/screenshot.png. Run with: mvn -q test-compile exec:java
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
		GameHost host = new GameHost();
		// The level strip and the rates panel slide open, as their buttons make them do.
		ActivityAbstract.menu.levelSelect.targetPositionId = 1;
		ActivityAbstract.menu.ratesFrame.targetPositionId = 1;
		for (int tick = 0; tick < 100; tick++) {
			host.frame();
			Thread.sleep(30);
		}
		Bitmap bitmap = Bitmap.createBitmap(host.screen.getWidth(), host.screen.getHeight(), Bitmap.Config.ARGB_8888);
		host.screen.draw(new Canvas(bitmap));
		File file = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
