/*
 * Draws its auto-resizing text with an emboss mask filter for a raised look on API 11 and later,
 * rendering through a software layer there. On older versions it draws like its parent.
 */
package asd.kids_games.abstract_game.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class ReliefTextView extends AutoResizeTextView {
	EmbossMaskFilter embossFilter = new EmbossMaskFilter(new float[] {0.5f,0.8f,1f},0.8f,3,1);
	
	boolean reliefEnabled = false;

	@SuppressLint("NewApi")
	public ReliefTextView(Context context) {
		super(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			reliefEnabled = true;
		}
		// Hardware-accelerated drawing does not apply mask filters, so the software layer is
		// requested together with the effect.
		if (reliefEnabled)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	@SuppressLint("NewApi")
	public ReliefTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			reliefEnabled = true;
		}
		if (reliefEnabled)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@SuppressLint("NewApi")
	public ReliefTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			reliefEnabled = true;
		}
		if (reliefEnabled)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);

	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		// The filter is set on every draw, before the parent renders the text with that paint.
		if (reliefEnabled) getPaint().setMaskFilter(embossFilter);
		super.onDraw(canvas);
	}
}
