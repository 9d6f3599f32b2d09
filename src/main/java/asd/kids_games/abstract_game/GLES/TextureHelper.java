/*
 * Uploads drawable resources as GL ES 2.0 textures clamped at the edges, making GL calls that need
 * the GL thread and a current context.
 */
package asd.kids_games.abstract_game.GLES;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class TextureHelper {

	public static int loadTexture(Context context, int resId) {
		// Linear in both directions, with no mipmaps built.
		return loadTexture(context, resId, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
	}

	/**
	 * The drawable, unscaled, as a GL texture; 0 when it fails. A mipmap min filter builds the
	 * mipmaps, which GL ES 2.0 allows only for power-of-two sizes.
	 */
	public static int loadTexture(Context context, int resId, int minFilter, int magFilter) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Keeps the file's pixel size instead of density scaling, so a power-of-two image stays
		// power of two.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		if (bitmap == null)
			return 0;
		int[] name = new int[1];
		GLES20.glGenTextures(1, name, 0);
		// With a texture name of 0 the setup is skipped, and 0 is still returned after the bitmap
		// is recycled.
		if (name[0] != 0) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, name[0]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			// Only the two filters that sample no mipmap levels skip building mipmaps.
			if (minFilter != GLES20.GL_LINEAR && minFilter != GLES20.GL_NEAREST)
				GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		}
		// texImage2D has already copied the pixels into GL, so the bitmap is no longer needed.
		bitmap.recycle();
		return name[0];
	}
}
