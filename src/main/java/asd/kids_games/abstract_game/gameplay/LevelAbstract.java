package asd.kids_games.abstract_game.gameplay;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.util.Storage;

/**
 * One run of a level. After a win or a loss the ball goes on for winFramesDelay or
 * gameOverFramesDelay frames, then the level ends once and the menu comes back.
 */
public abstract class LevelAbstract {
	public int level;
	public boolean isStarted, isGameOver, isWin;
	public int levelScore;
	public int bonusesCount;
	public BallASD ballASD;
	public int winFramesDelay, gameOverFramesDelay;
	public ActivityAbstract activityAbstract;
	int framesAfterEnd;

	public LevelAbstract(ActivityAbstract activityAbstract, int level) {
		this.activityAbstract = activityAbstract;
		this.level = level;
	}

	public void start() {
		isStarted = true;
		enableControl();
	}

	public void enableControl() {
	}

	public void step() {
		ballASD.step();
		if (isGameOver && ++framesAfterEnd == (isWin ? winFramesDelay : gameOverFramesDelay))
			end();
	}

	public void winASD() {
		isGameOver = true;
		isWin = true;
	}

	public void gameOverASD() {
		isGameOver = true;
	}

	/**
	 * A win stores the level's score and, on the newest level, unlocks the next one.
	 */
	void end() {
		if (isWin) {
			Storage.setInt("level_" + level, activityAbstract, levelScore);
			if (level == ActivityAbstract.getCurrentLevel())
				Storage.setInt("level", activityAbstract, level + 1);
			ActivityAbstract.askFeedback();
		}
		activityAbstract.showMenu();
	}
}
