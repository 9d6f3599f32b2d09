/*
 * Checks the engine's GLES pieces under Robolectric: mesh frames read from asset databases, the
 * buffers and per-draw state a program derives from a mesh, the camera's projection, and texture
 * loading. Each test builds a GameHost and stops its game loop before doing anything else, so
 * nothing else steps the game while the test reads the renderer's shared static matrices. The host
 * is closed after each test.
 */
package asd.kids_games.abstract_game.GLES;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.opengl.GLES20;
import android.opengl.Matrix;

import asd.kids_games.princess_8_india.GameHost;
import asd.kids_games.princess_8_india.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	GameHost host;

	@Before
	public void start() throws Exception {
		host = new GameHost();
		host.stopGameLoop();
	}

	@After
	public void close() {
		host.close();
	}

	@Test
	public void meshLoaderReadsFramesInOrderUntilOneIsMissing() throws Exception {
		List<Mesh> butterflies = new ArrayList<>();
		MeshLoader.loadframes("butterflys.db", "butterfly_", butterflies);
		// loadframes reads butterfly_0, butterfly_1 and so on, and stops at the first name with no
		// mesh; butterfly_20 is absent, so exactly 20 frames come back.
		assertEquals(20, butterflies.size());
		assertNull(MeshLoader.loadMesh("butterflys.db", "butterfly_20"));
		// Frame i must match the mesh loaded alone under suffix i, which shows the list is in
		// suffix order.
		for (int i = 0; i < 20; i++)
			assertArrayEquals(MeshLoader.loadMesh("butterflys.db", "butterfly_" + i).positions, butterflies.get(i).positions, 0);

		// Off the caller's thread, from the first frame asked for, each mesh built as it comes.
		List<Mesh> jump = new ArrayList<>();
		float[] color = { 1, 1, 1, 1 };
		MeshLoader.loadframesAsinc("girl_india.db", "india_princess_jump_legs", jump, 21, 0.5f, color, 7, null);
		// The async load fills the list from another thread, so the test polls for up to ten
		// seconds.
		long end = System.currentTimeMillis() + 10000;
		while (jump.size() < 20 && System.currentTimeMillis() < end)
			Thread.sleep(10);
		assertEquals(20, jump.size());
		for (int i = 0; i < 20; i++) {
			Mesh mesh = jump.get(i);
			// Frames start at the given first suffix, 21, so list index i holds the mesh with
			// suffix 21 + i.
			float[] positions = MeshLoader.loadMesh("girl_india.db", "india_princess_jump_legs" + (21 + i)).positions;
			assertArrayEquals(positions, mesh.positions, 0);
			// Each vertex takes three floats in the positions array.
			assertEquals(positions.length / 3, mesh.vertexCount);
			// The buffer holds the positions times the 0.5 scale, while mesh.positions stays
			// unscaled, as checked two lines above.
			assertEquals(positions[2] * 0.5f, mesh.positionBuffer.get(2), 0);
			assertSame(color, mesh.color);
			assertEquals(7, mesh.texture);
		}
	}

	@Test
	public void programsDrawMeshesWithTheirArraysAsTheyAreNow() {
		Mesh mesh = MeshLoader.loadMesh("coin.db", "coin0");
		float[] color = { 1, 1, 1, 1 }, modelColor = { 0.5f, 1, 1, 1 };
		GameRendererASD.createBuffers(mesh, 2, color, null, modelColor);
		// The caller changes its array after the buffers are built; the next draw uses the change.
		color[3] = 0.25f;
		color[1] = 0.5f;
		GLES_Programs.ProgramTextured program = new GLES_Programs.ProgramTextured();
		program.useProgram();
		assertSame(program, GLES_Programs.currentProgram);
		program.drawMesh(mesh, 1, 2, 3, 0, 0, 90, 2, 3, 4);
		// The tint is the component-by-component product of the colour array, read at draw time,
		// and the model colour: {1, 0.5, 1, 0.25} times {0.5, 1, 1, 1} gives {0.5, 0.5, 1, 0.25}.
		assertArrayEquals(new float[] { 0.5f, 0.5f, 1, 0.25f }, program.tint, 0);
		// Scaled, then turned a quarter about z, then moved: x = 1 lands 2 rows ahead.
		float[] point = new float[4];
		Matrix.multiplyMV(point, 0, program.model, 0, new float[] { 1, 0, 0, 1 }, 0);
		// Scale 2 sends (1, 0, 0) to (2, 0, 0), the 90 degree turn about z sends that to (0, 2,
		// 0), and the move by (1, 2, 3) gives (1, 4, 3).
		assertArrayEquals(new float[] { 1, 4, 3, 1 }, point, 1e-5f);
		float[] mvp = new float[16];
		Matrix.multiplyMM(mvp, 0, GameRendererASD.viewProjection, 0, program.model, 0);
		// The exact match means the program multiplies view-projection by model, in this order.
		assertArrayEquals(mvp, program.mvp, 0);
	}

	/** Where a world point lands on the screen, -1 to 1 across each side. */
	static float[] screen(float x, float y, float z) {
		float[] point = new float[4];
		Matrix.multiplyMV(point, 0, GameRendererASD.viewProjection, 0, new float[] { x, y, z, 1 }, 0);
		// Dividing x and y by w gives normalized device coordinates.
		return new float[] { point[0] / point[3], point[1] / point[3] };
	}

	@Test
	public void cameraSeesKAtTheNearPlaneAcrossTheShorterSide() {
		GameRendererASD renderer = host.renderer;
		// 10 rows from the point looked at; near is 2 and k is 1, so one row aside is at a fifth.
		renderer.eyePosition = new float[] { 0, -10, 0 };
		renderer.lookTo = new float[] { 0, 0, 0 };
		renderer.onSurfaceChanged(null, 100, 200);
		renderer.setEye();
		assertArrayEquals(new float[] { 0, 0 }, screen(0, 0, 0), 1e-5f);
		// The width, 100, is the shorter side, so x gets the fifth, 0.2; the height is twice as
		// long, so z gets half of that, 0.1.
		assertArrayEquals(new float[] { 0.2f, 0.1f }, screen(1, 0, 1), 1e-5f);
		// With the sides swapped, the height is now the shorter side, so z takes 0.2 and x takes
		// 0.1.
		renderer.onSurfaceChanged(null, 200, 100);
		renderer.setEye();
		assertArrayEquals(new float[] { 0.1f, 0.2f }, screen(1, 0, 1), 1e-5f);
	}

	@Test
	public void textureHelperGivesANameOrZero() {
		int name = TextureHelper.loadTexture(host.activity, R.drawable.doroga, GLES20.GL_LINEAR_MIPMAP_NEAREST, GLES20.GL_LINEAR);
		assertNotEquals(0, name);
		// The two-argument overload with resource id 0 yields 0 instead of a texture name.
		assertEquals(0, TextureHelper.loadTexture(host.activity, 0));
	}
}
