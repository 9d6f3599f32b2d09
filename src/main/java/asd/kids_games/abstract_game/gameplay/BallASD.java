package asd.kids_games.abstract_game.gameplay;

/**
 * The player's body on the level. turnZ and turnX are its heading and pitch in degrees.
 */
public abstract class BallASD {
	public float x, y, z;
	public float turnZ, turnX;

	public abstract void step();
}
