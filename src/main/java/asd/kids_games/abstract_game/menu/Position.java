package asd.kids_games.abstract_game.menu;

/**
 * A view's size and top-left corner in pixels.
 */
public class Position {
	public int w, h, top, left;

	public Position(int w, int h, int top, int left) {
		this.w = w;
		this.h = h;
		this.top = top;
		this.left = left;
	}
}
