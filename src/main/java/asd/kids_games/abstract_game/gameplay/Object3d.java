package asd.kids_games.abstract_game.gameplay;

/**
 * A point on the level: x across the road, y along it in rows, z up.
 */
public class Object3d {
	public float x, y, z;

	public Object3d(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
