/*
 * Builds GL ES 2.0 shader programs that share one vertex shader and one fragment header, each
 * subclass adding only its own fragment main(). A Program compiles and links in its constructor,
 * so it has to be made on the GL thread while a context is current. useProgram() makes it the
 * active program, and drawMesh() then sets every uniform and attribute on each call from the mesh,
 * the static light arrays and GameRendererASD.viewProjection. That matrix is filled by setEye(),
 * so setEye() runs before a frame's draws.
 */
package asd.kids_games.abstract_game.GLES;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * The shader programs. Each draws a mesh at a world position (see GameRendererASD): its texture
 * times its colour (and model colour), alpha included.
 */
public class GLES_Programs {

	/** World units to eye-space units, where the frustum is measured. */
	public static float WORLD_SCALE = 1;
	/** Light positions in world units. */
	public static float[] spotLight0 = new float[3];
	public static float[] ambiLightPosition = new float[3];
	/**
	 * The program last passed to useProgram(); it tracks glUseProgram only for calls made through
	 * that method.
	 */
	public static Program currentProgram;

	/**
	 * Vertices reach clip space through u_MVP, while v_Position and v_Normal stay in world space
	 * through u_Model, so light() compares them with the world-unit light positions; w = 0 on the
	 * normal drops the translation.
	 */
	static final String VERTEX_SHADER =
			"uniform mat4 u_MVP;\n" +
			"uniform mat4 u_Model;\n" +
			"attribute vec4 a_Position;\n" +
			"attribute vec3 a_Normal;\n" +
			"attribute vec2 a_UV;\n" +
			"varying vec2 v_UV;\n" +
			"varying vec3 v_Position;\n" +
			"varying vec3 v_Normal;\n" +
			"void main() {\n" +
			"	v_UV = a_UV;\n" +
			"	v_Position = (u_Model * a_Position).xyz;\n" +
			"	v_Normal = (u_Model * vec4(a_Normal, 0.0)).xyz;\n" +
			"	gl_Position = u_MVP * a_Position;\n" +
			"}\n";

	/**
	 * Declares every uniform that Program looks up; each subclass's main() is appended right after
	 * this text.
	 */
	static final String FRAGMENT_HEAD =
			"precision mediump float;\n" +
			"uniform sampler2D u_Texture;\n" +
			"uniform vec4 u_Color;\n" +
			"uniform vec3 u_SpotLight;\n" +
			"uniform vec3 u_AmbiLight;\n" +
			"uniform float u_Time;\n" +
			"varying vec2 v_UV;\n" +
			"varying vec3 v_Position;\n" +
			"varying vec3 v_Normal;\n" +
			// Half ambient, half diffuse; both sides lit, as back faces are drawn too.
			"float light(vec3 position) {\n" +
			"	return 0.5 + 0.5 * abs(dot(normalize(v_Normal), normalize(position - v_Position)));\n" +
			"}\n";

	public static class Program {
		int program, uMVP, uModel, uTexture, uColor, uSpotLight, uAmbiLight, uTime;
		/**
		 * Scratch arrays reused by every drawMesh call instead of allocating new ones per draw.
		 */
		float[] model = new float[16], mvp = new float[16], tint = new float[4];

		Program(String fragmentMain) {
			program = GLES20.glCreateProgram();
			GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
			GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_HEAD + fragmentMain));
			// Attribute locations only take effect at link time, so they are bound before
			// glLinkProgram; 0, 1 and 2 must match the indices used in drawMesh.
			GLES20.glBindAttribLocation(program, 0, "a_Position");
			GLES20.glBindAttribLocation(program, 1, "a_Normal");
			GLES20.glBindAttribLocation(program, 2, "a_UV");
			GLES20.glLinkProgram(program);
			// A uniform the shader does not use gets location -1, and glUniform calls on -1 are
			// ignored, so drawMesh can set all of them for every subclass.
			uMVP = GLES20.glGetUniformLocation(program, "u_MVP");
			uModel = GLES20.glGetUniformLocation(program, "u_Model");
			uTexture = GLES20.glGetUniformLocation(program, "u_Texture");
			uColor = GLES20.glGetUniformLocation(program, "u_Color");
			uSpotLight = GLES20.glGetUniformLocation(program, "u_SpotLight");
			uAmbiLight = GLES20.glGetUniformLocation(program, "u_AmbiLight");
			uTime = GLES20.glGetUniformLocation(program, "u_Time");
		}

		static int shader(int type, String source) {
			int shader = GLES20.glCreateShader(type);
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			int[] status = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
			// A failed compile throws with the driver's info log.
			if (status[0] == 0)
				throw new RuntimeException(GLES20.glGetShaderInfoLog(shader));
			return shader;
		}

		public void useProgram() {
			// drawMesh sets uniforms on whichever program is active, so this call comes first.
			GLES20.glUseProgram(program);
			currentProgram = this;
		}

		public void drawMesh(Mesh mesh, float x, float y, float z, float rotX, float rotY, float rotZ) {
			drawMesh(mesh, x, y, z, rotX, rotY, rotZ, 1, 1, 1);
		}

		public void drawMesh(Mesh mesh, float x, float y, float z, float rotX, float rotY, float rotZ,
				float scaleX, float scaleY, float scaleZ) {
			// Each call post-multiplies, so a vertex is scaled first, then rotated about X, Y and
			// Z (in degrees), then translated to x, y, z.
			Matrix.setIdentityM(model, 0);
			Matrix.translateM(model, 0, x, y, z);
			Matrix.rotateM(model, 0, rotZ, 0, 0, 1);
			Matrix.rotateM(model, 0, rotY, 0, 1, 0);
			Matrix.rotateM(model, 0, rotX, 1, 0, 0);
			Matrix.scaleM(model, 0, scaleX, scaleY, scaleZ);
			// mvp = viewProjection × model, so this mesh's model matrix is applied after the
			// camera's.
			Matrix.multiplyMM(mvp, 0, GameRendererASD.viewProjection, 0, model, 0);
			GLES20.glUniformMatrix4fv(uMVP, 1, false, mvp, 0);
			GLES20.glUniformMatrix4fv(uModel, 1, false, model, 0);
			// A null colour counts as all ones; for example, color (1, 0, 0, 1) and modelColor (1,
			// 1, 1, 0.5) give a tint of (1, 0, 0, 0.5).
			for (int i = 0; i < 4; i++)
				tint[i] = (mesh.color == null ? 1 : mesh.color[i]) * (mesh.modelColor == null ? 1 : mesh.modelColor[i]);
			GLES20.glUniform4fv(uColor, 1, tint, 0);
			GLES20.glUniform3fv(uSpotLight, 1, spotLight0, 0);
			GLES20.glUniform3fv(uAmbiLight, 1, ambiLightPosition, 0);
			// Seconds that wrap every 100 s; for example, a clock ending in 1234567 ms gives 34567
			// ms, which is 34.567.
			GLES20.glUniform1f(uTime, System.currentTimeMillis() % 100000 / 1000f);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			// Texture name 0 is what createBuffers stores when it is given a null texture.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mesh.texture);
			GLES20.glUniform1i(uTexture, 0);
			// Client-side arrays are passed straight to GL, so no vertex buffer object has to be
			// bound.
			attribute(0, 3, mesh.positionBuffer);
			attribute(1, 3, mesh.normalBuffer);
			attribute(2, 2, mesh.uvBuffer);
			// vertexCount is the position count / 3 from createBuffers, drawn as separate
			// triangles.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mesh.vertexCount);
		}

		static void attribute(int index, int size, FloatBuffer buffer) {
			GLES20.glVertexAttribPointer(index, size, GLES20.GL_FLOAT, false, 0, buffer);
			GLES20.glEnableVertexAttribArray(index);
		}
	}

	/** Texture times colour, unlit. */
	public static class ProgramTextured extends Program {
		public ProgramTextured() {
			super("void main() {\n" +
					"	gl_FragColor = texture2D(u_Texture, v_UV) * u_Color;\n" +
					"}\n");
		}
	}

	/** Lit by the light at ambiLightPosition. */
	public static class ProgramTextured_AmbiLight extends Program {
		public ProgramTextured_AmbiLight() {
			super("void main() {\n" +
					"	vec4 c = texture2D(u_Texture, v_UV) * u_Color;\n" +
					"	gl_FragColor = vec4(c.rgb * light(u_AmbiLight), c.a);\n" +
					"}\n");
		}
	}

	/** Water: the texture rippled by rings from three drops, lit by spotLight0. */
	public static class ProgramWaterTextured3Drop extends Program {
		/**
		 * Each sine adds at most 0.01, so the UV shift stays within ±0.03; the ring centres are
		 * fixed, and the rings move outward at speeds 4, 5 and 3.
		 */
		public ProgramWaterTextured3Drop() {
			super("void main() {\n" +
					"	vec2 uv = v_UV + 0.01 * (sin(40.0 * distance(v_UV, vec2(0.2, 0.3)) - 4.0 * u_Time)\n" +
					"			+ sin(40.0 * distance(v_UV, vec2(0.7, 0.2)) - 5.0 * u_Time)\n" +
					"			+ sin(40.0 * distance(v_UV, vec2(0.5, 0.8)) - 3.0 * u_Time));\n" +
					"	vec4 c = texture2D(u_Texture, uv) * u_Color;\n" +
					"	gl_FragColor = vec4(c.rgb * light(u_SpotLight), c.a);\n" +
					"}\n");
		}
	}
}
