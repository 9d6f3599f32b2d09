package asd.kids_games.abstract_game.menu;

import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * A view placed by the margins of top-left gravity. step() slides it toward
 * positions[targetPositionId]; the game loop calls it on every tick.
 */
public class Movable {
	public FrameLayout controlledView;
	public FrameLayout.LayoutParams viewParams;
	public Position[] positions;
	public int targetPositionId;
	public int stepLenght;

	public Movable(FrameLayout controlledView) {
		this.controlledView = controlledView;
		viewParams = new FrameLayout.LayoutParams(0, 0);
		viewParams.gravity = Gravity.TOP | Gravity.LEFT;
	}

	public void setPosition(Position position) {
		viewParams.width = position.w;
		viewParams.height = position.h;
		viewParams.topMargin = position.top;
		viewParams.leftMargin = position.left;
		controlledView.setLayoutParams(viewParams);
	}

	/**
	 * Moves at most stepLenght pixels on each axis, so a step never overshoots the target.
	 */
	public void step() {
		Position target = positions[targetPositionId];
		if (viewParams.topMargin == target.top && viewParams.leftMargin == target.left)
			return;
		setPosition(new Position(target.w, target.h, approach(viewParams.topMargin, target.top), approach(viewParams.leftMargin, target.left)));
	}

	private int approach(int from, int to) {
		if (from < to)
			return Math.min(to, from + stepLenght);
		return Math.max(to, from - stepLenght);
	}
}
