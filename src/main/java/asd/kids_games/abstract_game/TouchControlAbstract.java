package asd.kids_games.abstract_game;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import asd.kids_games.abstract_game.util.Storage;

/**
 * Turns the main frame's touches into game calls: a short touch is a click, a longer one a swipe
 * along its main axis, and two fingers a pinch that sets the camera zoom from 0 (near) to 1 (far).
 */
public abstract class TouchControlAbstract implements View.OnTouchListener {
	float downX, downY, lastX, lastY;
	boolean pinching;
	float pinchStartSpan, pinchStartZoom;
	float currentZoom = 0.5f;

	public TouchControlAbstract() {
		// The zoom stored by an earlier pinch is applied again at start.
		if (ActivityAbstract.getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE).contains("zoom")) {
			currentZoom = Storage.getFloat("zoom", ActivityAbstract.getActivity());
			zoom(currentZoom);
		}
	}

	public abstract void down(float x, float y);

	public abstract void move(float x, float y);

	public abstract void up(float x, float y);

	/**
	 * dx and dy are the pixels moved since the last event.
	 */
	public abstract void drag(float dx, float dy);

	public abstract void click(float x, float y);

	public abstract void verticalSwipe(boolean isUp);

	public abstract void horizontalSwipe(boolean isLeft);

	public abstract void zoom(float zoom);

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX(), y = event.getY();
		// A move shorter than a twentieth of the shorter screen side is a click.
		float minSwipe = Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH()) / 20f;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pinching = false;
				downX = lastX = x;
				downY = lastY = y;
				down(x, y);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() == 2) {
					pinching = true;
					pinchStartSpan = span(event);
					pinchStartZoom = currentZoom;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (pinching && event.getPointerCount() >= 2) {
					// Spreading the fingers by the shorter screen side zooms from far to near.
					float zoom = pinchStartZoom - (span(event) - pinchStartSpan) / (minSwipe * 20);
					currentZoom = Math.max(0, Math.min(1, zoom));
					zoom(currentZoom);
				} else if (!pinching) {
					move(x, y);
					drag(x - lastX, y - lastY);
					lastX = x;
					lastY = y;
				}
				break;
			case MotionEvent.ACTION_UP:
				up(x, y);
				float dx = x - downX, dy = y - downY;
				if (pinching)
					break;
				if (Math.max(Math.abs(dx), Math.abs(dy)) < minSwipe)
					click(x, y);
				else if (Math.abs(dy) > Math.abs(dx))
					verticalSwipe(dy < 0);
				else
					horizontalSwipe(dx < 0);
				break;
		}
		return true;
	}

	private float span(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
