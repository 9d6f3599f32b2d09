package asd.kids_games.abstract_game.GLES;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import asd.kids_games.abstract_game.ActivityAbstract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.List;

/**
 * Meshes from SQLite files in assets, table mesh(name TEXT PRIMARY KEY, positions BLOB, normals
 * BLOB, uvs BLOB): triangle lists as little-endian float32 (x y z, x y z, u v per vertex).
 */
public class MeshLoader {

	private static HashSet<String> copied = new HashSet<String>();

	/** Copies the asset to getFilesDir() once a run, then opens the copy. */
	private static synchronized SQLiteDatabase open(String db) {
		Context context = ActivityAbstract.getActivity();
		File file = new File(context.getFilesDir(), db);
		if (copied.add(file.getPath()) || !file.exists()) {
			try (InputStream in = context.getAssets().open(db); OutputStream out = new FileOutputStream(file)) {
				byte[] bytes = new byte[8192];
				for (int n; (n = in.read(bytes)) > 0;)
					out.write(bytes, 0, n);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	/** The named mesh, or null when the file has none. */
	private static Mesh read(SQLiteDatabase database, String name) {
		try (Cursor cursor = database.rawQuery("SELECT positions, normals, uvs FROM mesh WHERE name = ?", new String[] { name })) {
			if (!cursor.moveToFirst())
				return null;
			Mesh mesh = new Mesh();
			mesh.positions = floats(cursor.getBlob(0));
			mesh.normals = floats(cursor.getBlob(1));
			mesh.uvs = floats(cursor.getBlob(2));
			return mesh;
		}
	}

	private static float[] floats(byte[] bytes) {
		float[] values = new float[bytes.length / 4];
		ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(values);
		return values;
	}

	public static Mesh loadMesh(String db, String name) {
		try (SQLiteDatabase database = open(db)) {
			return read(database, name);
		}
	}

	/** Frames prefix + 0, prefix + 1, … while they exist. */
	public static void loadframes(String db, String prefix, List<Mesh> list) {
		try (SQLiteDatabase database = open(db)) {
			for (int frame = 0;; frame++) {
				Mesh mesh = read(database, prefix + frame);
				if (mesh == null)
					break;
				list.add(mesh);
			}
		}
	}

	/**
	 * Frames from prefix + firstFrame on, loaded on a pool thread, given their buffers and added
	 * to the list in order.
	 */
	public static void loadframesAsinc(final String db, final String prefix, final List<Mesh> list, final int firstFrame,
			final float scale, final float[] color, final Integer texture, final float[] modelColor) {
		ActivityAbstract.runIt(new Runnable() {
			public void run() {
				try (SQLiteDatabase database = open(db)) {
					for (int frame = firstFrame;; frame++) {
						Mesh mesh = read(database, prefix + frame);
						if (mesh == null)
							break;
						GameRendererASD.createBuffers(mesh, scale, color, texture, modelColor);
						list.add(mesh);
					}
				}
			}
		});
	}
}
