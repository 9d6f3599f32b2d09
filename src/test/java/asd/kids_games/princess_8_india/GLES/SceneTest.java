package asd.kids_games.princess_8_india.GLES;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.GLES.GLES_Programs;
import asd.kids_games.abstract_game.GLES.GameRendererASD;
import asd.kids_games.abstract_game.GLES.Mesh;
import asd.kids_games.abstract_game.menu.PaintsAndChoiceASD;
import asd.kids_games.abstract_game.util.Storage;
import asd.kids_games.princess_8_india.GameHost;
import asd.kids_games.princess_8_india.Level;
import asd.kids_games.princess_8_india.MenuScreensTest;
import asd.kids_games.princess_8_india.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {
	GameHost host;
	MyRenderer renderer;
	final List<Draw> draws = new ArrayList<>();

	/** A mesh as a program drew it: its row, colour and texture at that moment. */
	static class Draw {
		Mesh mesh;
		float y;
		float[] color;
		int texture;
	}

	class AmbiLightSpy extends GLES_Programs.ProgramTextured_AmbiLight {
		@Override
		public void drawMesh(Mesh mesh, float x, float y, float z, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ) {
			note(mesh, y);
			super.drawMesh(mesh, x, y, z, rotX, rotY, rotZ, scaleX, scaleY, scaleZ);
		}
	}

	class TexturedSpy extends GLES_Programs.ProgramTextured {
		@Override
		public void drawMesh(Mesh mesh, float x, float y, float z, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ) {
			note(mesh, y);
			super.drawMesh(mesh, x, y, z, rotX, rotY, rotZ, scaleX, scaleY, scaleZ);
		}
	}

	void note(Mesh mesh, float y) {
		Draw draw = new Draw();
		draw.mesh = mesh;
		draw.y = y;
		draw.color = mesh.color == null ? null : mesh.color.clone();
		try {
			Field texture = Mesh.class.getDeclaredField("texture");
			texture.setAccessible(true);
			draw.texture = texture.getInt(mesh);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		draws.add(draw);
	}

	Draw drawOf(Mesh mesh) {
		for (Draw draw : draws)
			if (draw.mesh == mesh)
				return draw;
		throw new AssertionError("not drawn");
	}

	/** The girl's frame lists by action (run, down, jump, fall, fall2), each dress, body, legs. */
	List<?>[][] girlFrames() {
		MyRenderer.GirlModel g = renderer.girl;
		return new List<?>[][] {
				{ g.runAnimation.dressMeshes, g.runAnimation.bodyMeshes, g.runAnimation.legMeshes },
				{ g.downAnimation.dressMeshes, g.downAnimation.bodyMeshes, g.downAnimation.legMeshes },
				{ g.jumpAnimation.dressMeshes, g.jumpAnimation.bodyMeshes, g.jumpAnimation.legMeshes },
				{ g.fallAnimation.dressMeshes, g.fallAnimation.bodyMeshes, g.fallAnimation.legMeshes },
				{ g.fall2Animation.dressMeshes, g.fall2Animation.bodyMeshes, g.fall2Animation.legMeshes } };
	}

	/** Starts the game and waits for the girl's frames, which load on pool threads. */
	void start() throws Exception {
		host = new GameHost();
		host.stopGameLoop();
		renderer = host.renderer;
		int[] frames = { 21, 20, 20, 19, 20 };
		long end = System.currentTimeMillis() + 20000;
		for (int action = 0; action < 5; action++)
			for (List<?> list : girlFrames()[action])
				while (list.size() < frames[action]) {
					assertTrue("frames still loading", System.currentTimeMillis() < end);
					Thread.sleep(10);
				}
	}

	@After
	public void close() {
		host.close();
	}

	@Test
	public void loadsTheSceneAndDrawsARunningLevel() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// An earlier pinch zoomed all the way out; 60 coins earned on level 0 buy a dress.
		Storage.setFloat("zoom", app, 1);
		Storage.setInt("level", app, 1);
		Storage.setInt("level_0", app, 60);
		start();
		GLSurfaceView view = ActivityAbstract.getGameViewASD();
		assertSame(view, ActivityAbstract.getMainFrame().getChildAt(0));
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());

		// The loading overlay hides the menu until the first frame of the created scene.
		String loading = host.activity.getString(R.string.loadingText);
		assertFalse(GameRendererASD.isLoaded());
		assertNotNull(MenuScreensTest.button(ActivityAbstract.getMainFrame(), loading));
		assertEquals(View.INVISIBLE, ActivityAbstract.menu.menuFrame.getVisibility());
		host.frame();
		assertTrue(GameRendererASD.isLoaded());
		assertNull(MenuScreensTest.button(ActivityAbstract.getMainFrame(), loading));
		assertEquals(View.VISIBLE, ActivityAbstract.menu.menuFrame.getVisibility());

		// The shop: the third dress, then back to the menu.
		ActivityAbstract.menu.menuFrame.getChildAt(0).performClick();
		PaintsAndChoiceASD shop = (PaintsAndChoiceASD) ActivityAbstract.getActiveViewStack().get(0);
		ViewGroup dresses = (ViewGroup) ((ViewGroup) shop.dawnFrame.frame.getChildAt(0)).getChildAt(0);
		dresses.getChildAt(2).performClick();
		shop.backPressed();
		GameHost.idle();
		// Colours as the paint panel writes them into the renderer's arrays.
		System.arraycopy(new float[] { 0.2f, 0.4f, 0.6f }, 0, renderer.dressColor, 0, 3);
		System.arraycopy(new float[] { 0.8f, 0.6f, 0.4f }, 0, renderer.legsColor, 0, 3);
		ActivityAbstract.menu.startButton.click();
		renderer.programAmbiLight = new AmbiLightSpy();
		renderer.programTextured = new TexturedSpy();

		// Steered to the other lane, as a swipe does, the girl takes the coin on row 4; the run stops
		// before the snake on row 11.
		Level level = (Level) ActivityAbstract.getLevel();
		Level.Ball ball = (Level.Ball) level.ballASD;
		ball.userTurn = 45;
		for (int tick = 0; tick < 45; tick++) {
			host.activity.step();
			draws.clear();
			host.frame();
		}
		assertTrue(level.isStarted && !level.isGameOver);
		assertFalse(level.allButterflies.isEmpty());

		// The stored zoom puts the camera 15 rows behind and 5 up from the point it looks at.
		assertArrayEquals(new float[] { 0, ball.y, 1 }, renderer.lookTo, 1e-4f);
		assertArrayEquals(new float[] { 0, ball.y - 15, 6 }, renderer.eyePosition, 1e-4f);

		// The girl runs in the chosen dress, tinted by the picked colours at 1.5 times.
		MyRenderer.GirlModel girl = renderer.girl;
		Draw dress = drawOf(girl.runAnimation.dressMeshes.get(ball.frame % 21));
		Draw legs = drawOf(girl.runAnimation.legMeshes.get(ball.frame % 21));
		assertEquals((int) girl.dressTextures.get(2), dress.texture);
		assertArrayEquals(new float[] { 0.3f, 0.6f, 0.9f, 1 }, dress.color, 1e-6f);
		assertArrayEquals(new float[] { 1.2f, 0.9f, 0.6f, 1 }, legs.color, 1e-6f);

		// Rows past the front edge fade out with their distance; nearer rows are opaque.
		int front = renderer.viewDistanceFront, far = renderer.viewDistanceFar;
		int faded = 0;
		for (Draw draw : draws)
			if (draw.mesh == renderer.cityScenery.grassMesh) {
				float alpha = draw.y > front + (int) ball.y ? 1 - (draw.y - (front + ball.y)) / (far - front) : 1;
				assertEquals(alpha, draw.color[3], 1e-4f);
				faded += alpha < 1 ? 1 : 0;
			}
		assertTrue(faded > 0);

		// Each butterfly fades with its age and shows its own texture.
		List<Draw> butterflies = new ArrayList<>();
		for (Draw draw : draws)
			if (renderer.butterflySwarm.butterflyMeshes.contains(draw.mesh))
				butterflies.add(draw);
		assertEquals(level.allButterflies.size(), butterflies.size());
		for (int i = 0; i < butterflies.size(); i++) {
			Level.Butterfly butterfly = level.allButterflies.get(i);
			assertEquals(1 - butterfly.frame / 100f, butterflies.get(i).color[3], 1e-6f);
			assertEquals((int) renderer.butterflySwarm.butterflyTextures.get(butterfly.texture), butterflies.get(i).texture);
		}
	}

	@Test
	public void everyAnimationHasTheFramesItPlays() throws Exception {
		start();
		Level level = (Level) ActivityAbstract.getLevel();
		Level.Ball ball = (Level.Ball) level.ballASD;
		renderer.programAmbiLight = new AmbiLightSpy();
		renderer.programAmbiLight.useProgram();
		// A jump lasts 30 frames; the others repeat or hold their last frame.
		for (int action = 0; action < 5; action++)
			for (int frame = 0; frame < 30; frame++) {
				ball.action = action;
				ball.frame = frame;
				draws.clear();
				renderer.girl.draw(level, 0, 0, 0);
				assertEquals(3, draws.size());
				for (int part = 0; part < 3; part++)
					assertTrue(girlFrames()[action][part].contains(draws.get(part).mesh));
			}
		// The jump's last frame, and one drawn after it, shows its last mesh.
		ball.action = 2;
		for (ball.frame = 29; ball.frame <= 30; ball.frame++) {
			draws.clear();
			renderer.girl.draw(level, 0, 0, 0);
			assertSame(renderer.girl.jumpAnimation.dressMeshes.get(19), draws.get(0).mesh);
		}
	}
}
