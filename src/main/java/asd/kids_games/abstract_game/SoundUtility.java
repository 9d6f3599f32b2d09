/*
 * Reads a raw sound resource's length from its media metadata, turning any failure into 0.
 */
package asd.kids_games.abstract_game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

public class SoundUtility {

	/**
	 * Length of a raw sound in ms, 0 when it can't be read.
	 */
	public static long getDurationOfSound(Context context, int resId) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			AssetFileDescriptor fd = context.getResources().openRawResourceFd(resId);
			retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			// The duration is a string of milliseconds; a value that isn't a number throws and
			// reaches the catch below.
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return duration == null ? 0 : Long.parseLong(duration);
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				// Release runs on every path, and its own failure is swallowed so it cannot
				// replace the result.
				retriever.release();
			} catch (Exception ignored) {
			}
		}
	}
}
