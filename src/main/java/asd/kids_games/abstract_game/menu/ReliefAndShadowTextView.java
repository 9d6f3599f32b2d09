/*
 * Draws its auto-resizing text in two passes on API 11 and later. The first pass uses a gray paint
 * with a blur filter as a soft shadow. The second uses the original color with an emboss filter
 * for a raised look. Older versions skip both effects and draw once like the parent.
 */
package asd.kids_games.abstract_game.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class ReliefAndShadowTextView extends AutoResizeTextView {
	/**
	 * Light comes from direction (0.5, 0.8, 1), with ambient 0.8, specular 3 and blur radius 1 for
	 * the bevel.
	 */
	EmbossMaskFilter embossFilter = new EmbossMaskFilter(new float[] {0.5f,0.8f,1f},0.8f,3,1);
	BlurMaskFilter blurFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);
	boolean shadowEnabled = false;

	@SuppressLint("NewApi")
	public ReliefAndShadowTextView(Context context) {
		super(context);
		// Mask filters need software drawing, so the view uses a software layer whenever the
		// effects are enabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			shadowEnabled = true;
		}
		if (shadowEnabled)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	@SuppressLint("NewApi")
	public ReliefAndShadowTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			shadowEnabled = true;
		}
		if (shadowEnabled)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@SuppressLint("NewApi")
	public ReliefAndShadowTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			shadowEnabled = true;
		}
		if (shadowEnabled)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		if (shadowEnabled) {
			int color = getPaint().getColor();
			getPaint().setColor(Color.GRAY);
			getPaint().setMaskFilter(blurFilter);
			super.onDraw(canvas);
			// The saved color is restored before the second pass, and the emboss filter then stays
			// on the paint after drawing.
			getPaint().setColor(color);
			getPaint().setMaskFilter(embossFilter);
		}
		super.onDraw(canvas);
	}
}
