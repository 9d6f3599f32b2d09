package asd.kids_games.abstract_game.GLES;

import java.nio.FloatBuffer;

/**
 * A triangle list. The float arrays come from MeshLoader, the buffers from
 * GameRendererASD.createBuffers.
 */
public class Mesh {
	/** Tint (rgba) applied on every draw; the caller's own array, so its changes show at once. */
	public float[] color;
	float[] modelColor;
	int texture;

	float[] positions, normals, uvs;
	FloatBuffer positionBuffer, normalBuffer, uvBuffer;
	int vertexCount;

	public void setTexture(int texture) {
		this.texture = texture;
	}
}
