package asd.kids_games.abstract_game.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

public class UtilMetods {

	/**
	 * Screen size in pixels.
	 */
	public static Point getScreenParams(Activity activity) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	/**
	 * The drawable decoded and scaled to w×h. The last argument is not used; every caller passes 0.
	 */
	public static Bitmap getBitmap(Context context, int resId, int w, int h, int flags) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	public static Bitmap createBitmap(int w, int h, Bitmap.Config config) {
		return Bitmap.createBitmap(w, h, config);
	}

	/**
	 * The palette is drawn opaque, so its colours are read back opaque too: a picked black stays
	 * 0xff000000 and never reads as the stored 0 that means no colour.
	 */
	public static void hackBitmap(Bitmap bitmap) {
		bitmap.setHasAlpha(false);
	}
}
