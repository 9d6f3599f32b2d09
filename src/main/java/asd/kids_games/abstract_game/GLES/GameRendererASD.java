package asd.kids_games.abstract_game.GLES;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import asd.kids_games.abstract_game.ActivityAbstract;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * World positions, mesh sizes, lights and the camera are all in world units (one road row is 1,
 * z is up). The view matrix scales them by GLES_Programs.WORLD_SCALE into eye space, where k,
 * near and far are measured.
 */
public class GameRendererASD implements GLSurfaceView.Renderer {

	public float gameScale;
	/** Half-size of the frustum's shorter side at the near plane. */
	public float k = 0.05f, near = 0.1f, far = 100;
	public boolean isCreateComplite;
	public float[] lookTo = new float[3];
	public float[] eyePosition = new float[3];

	static float[] projection = new float[16];
	/** Projection times view, set by setEye(). */
	static float[] viewProjection = new float[16];
	private float[] view = new float[16];
	private static volatile boolean loaded;

	public GameRendererASD() {
		loaded = false;
	}

	/**
	 * False until the first frame of a created scene is drawn.
	 */
	public static boolean isLoaded() {
		return loaded;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0.5f, 0.7f, 1f, 1f);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		float w = k, h = k;
		if (width > height)
			w = k * width / height;
		else
			h = k * height / width;
		Matrix.frustumM(projection, 0, -w, w, -h, h, near, far);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		if (!isCreateComplite)
			return;
		drawGame();
		if (!loaded) {
			loaded = true;
			// Posted to the UI thread, where the menu adds its overlay, so the overlay of a menu
			// built meanwhile is already there when this runs.
			ActivityAbstract.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (ActivityAbstract.menu != null)
						ActivityAbstract.menu.removeWait();
				}
			});
		}
	}

	public void drawGame() {
	}

	public void setEye() {
		float s = GLES_Programs.WORLD_SCALE;
		Matrix.setLookAtM(view, 0, eyePosition[0] * s, eyePosition[1] * s, eyePosition[2] * s,
				lookTo[0] * s, lookTo[1] * s, lookTo[2] * s, 0, 0, 1);
		Matrix.scaleM(view, 0, s, s, s);
		Matrix.multiplyMM(viewProjection, 0, projection, 0, view, 0);
	}

	/**
	 * Builds the mesh's vertex buffers with its positions multiplied by scale. Only java.nio
	 * work, so it may run off the GL thread.
	 */
	public static void createBuffers(Mesh mesh, float scale, float[] color, Integer texture, float[] modelColor) {
		float[] positions = new float[mesh.positions.length];
		for (int i = 0; i < positions.length; i++)
			positions[i] = mesh.positions[i] * scale;
		mesh.positionBuffer = floatBuffer(positions);
		mesh.normalBuffer = floatBuffer(mesh.normals);
		mesh.uvBuffer = floatBuffer(mesh.uvs);
		mesh.vertexCount = positions.length / 3;
		mesh.color = color;
		mesh.texture = texture == null ? 0 : texture;
		mesh.modelColor = modelColor;
	}

	private static FloatBuffer floatBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
