/*
 * Builds and runs one level of a lane-running game. Road seeds a Random with the road length, so
 * each level always gets the same layout, and places obstacles and bonuses on integer rows. Each
 * frame the Ball steers toward x = 1 or x = -1 and moves along y. It checks its current row for a
 * bonus or an obstacle, and the row eight ahead for a warning sound. A collected bonus spawns
 * twenty Butterfly objects, which step moves until each one removes itself. Reaching the last row
 * calls winASD, and a failed obstacle calls gameOverASD.
 */
package asd.kids_games.princess_8_india;

import android.util.Log;
import android.util.SparseArray;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.SoundsAbstract;
import asd.kids_games.abstract_game.gameplay.BallASD;
import asd.kids_games.abstract_game.gameplay.LevelAbstract;
import asd.kids_games.abstract_game.gameplay.Object3d;
import asd.kids_games.abstract_game.util.Storage;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class Level extends LevelAbstract {
    public Road road;
    /**
     * step walks this list backward by index, so a butterfly that removes itself inside fly does
     * not shift any entry still to be visited.
     */
    public CopyOnWriteArrayList<Butterfly> allButterflies = new CopyOnWriteArrayList<>();
    /**
     * lastSoundTime and soundIntervalMs are shared by all three warning sounds, so at most one
     * warning plays per 600 ms.
     */
    long lastSoundTime;
    int soundIntervalMs = 600;

    public Level(MainActivity activity, int level) {
        super(activity, level);
        // The road has 200 + 50 * level rows, so level 2 gives 300 rows.
        road = new Road(200 + (level * 50));
        bonusesCount = 0;
        // placeBonuses only ever creates type 0, so this count equals the number of bonuses; it is
        // stored per level under "bonusesCount_" plus the level number.
        for (int j = 0; j < road.size; j++) {
            if (road.bonuses.get(j) != null && road.bonuses.get(j).type == 0)
                bonusesCount++;
        }
        Storage.setInt("bonusesCount_" + level, activity, bonusesCount);
        ballASD = new Ball();
        winFramesDelay = 50;
        gameOverFramesDelay = 50;
    }

    @Override
    public void enableControl() {

    }

    @Override
    public void gameOverASD() {
        disableControl();
        super.gameOverASD();
    }

    @Override
    public void winASD() {
        disableControl();
        if (activityAbstract != null && ActivityAbstract.getSound() != null) {
            ActivityAbstract.getSound().playSound(SoundsAbstract.WIN);
            Log.d("Level", "sound win");
        }
        super.winASD();
    }

    public void disableControl() {
    }

    @Override
    public void step() {
        // fly may remove the butterfly being visited, so the loop counts down from the end.
        for (int i=allButterflies.size()-1;i>=0;i--)
            allButterflies.get(i).fly();
        super.step();
    }
    public class Road {
        Random random;
        public int size;
        /**
         * Maps a row to an obstacle kind from 0 to 3; rows with no entry are clear.
         */
        public SparseArray<Integer> pregradi = new SparseArray<Integer>();
        public SparseArray<Bonus> bonuses = new SparseArray<Bonus>();

        public Road(int size) {
            this.size = size;
            random = new Random(size);
            // Obstacles must be placed first, because placeBonuses skips any row that already
            // holds an obstacle.
            placePregradi();
            placeBonuses();
        }

        private void placeBonuses() {
            // The first bonus lands on a row from 3 to 7, and later rows step by 0 to 19. A step
            // of 0 reuses the row and replaces its bonus. x is nextInt(2) * 2 - 1, so it is always
            // -1 or 1, the two lanes.
            for (int y = 3 + random.nextInt(5); y < size - 1; y += random.nextInt(20))
                if (pregradi.get(y) == null)
                    bonuses.put(y, new Bonus(random.nextInt(2) * 2 - 1, y, 0));
        }

        private void placePregradi() {
            // The first obstacle is on a row from 5 to 14, then one every 10 to 24 rows, each with
            // a random kind from 0 to 3; none is placed on or past row size - 1.
            for (int y = random.nextInt(10) + 5; y < size - 1; y += random.nextInt(15) + 10)
                pregradi.put(y, random.nextInt(4));
        }

        public class Bonus extends Object3d {
            public int type;

            public Bonus(float x, float y, int type) {
                super(x, y, 0.3f);
                this.type = type;
            }
        }
    }

    public class Ball extends BallASD {
        /**
         * Distance per frame; straight ahead this covers one row in about 5.6 frames.
         */
        float speed = 0.18f;
        float sideSpeed = 0.05f;
        /**
         * Its sign picks the target lane: positive steers toward x = 1 and negative toward x = -1.
         * It starts at -45, and x starts at -1.
         */
        public int userTurn = -45;
        public int frame;
        /**
         * 0 means no action. 1 (20 frames) and 2 (30 frames) come from vertical swipes. 3 and 4
         * are set on a crash, 3 for a case-2 obstacle and 4 for the others.
         */
        public int action;

        public Ball() {
            super();
            x = -1;
        }

        @Override
        public void step() {
            // Once the game is over only a won ball keeps moving; a lost one just counts frames.
            if (isGameOver) {
                frame++;

                if (isWin) {
                    // With turnZ = 45, x grows by 0.18 * sin 45 ≈ 0.127 per frame. Starting at x =
                    // -1 it passes 1 on the 16th frame (≈1.04), and then turnZ drops to 0.
                    if (userTurn > 0) {
                        if (x < 1)
                            turnZ = 45;
                        else turnZ = 0;
                    } else {
                        if (x > -1)
                            turnZ = -45;
                        else turnZ = 0;
                    }
                    moveBall();

                    // After a win any running action still ends on time, but frame is not reset
                    // because it keeps counting for the end sequence.
                    if (action == 1 && frame > 19 || action == 2 && frame > 29) {
                        action = 0;
                    }
                }
            } else {

                // Bonuses are checked at the position from the previous frame, before this frame's
                // move.
                collectBonus();

                if (userTurn > 0) {
                    if (x < 1)
                        turnZ = 45;
                    else turnZ = 0;
                } else {
                    if (x > -1)
                        turnZ = -45;
                    else turnZ = 0;
                }
                moveBall();

                // An action lasts from frame 0 through 29 (action 2) or 19 (action 1), then
                // control returns to action 0.
                if (action == 2 && frame >= 29) {
                    frame = 0;
                    action = 0;
                }
                if (action == 1 && frame >= 19) {
                    frame = 0;
                    action = 0;
                }

                // The last row is size - 1; the obstacle checks below still run in this same
                // frame.
                if (y >= road.size - 1 && !isGameOver) {
                    winASD();
                }

                // Rows are integer keys, so y = 14.6 is checked against row 15. The ball stays
                // near one row for several frames and is tested on each of them.
                int yRounded = Math.round(y);
                Integer pregrada = road.pregradi.get(yRounded);
                if (pregrada != null) {
                    switch (pregrada) {
                        case 0:
                            // A kind-0 obstacle is passed only with action 1 and x on the row's
                            // side: x ≥ 0.5 on even rows, x ≤ -0.5 on odd rows. Anything else ends
                            // the game.
                            boolean left = yRounded % 2 == 0;
                            if (action != 1 || (left ? x < 0.5 : x > -0.5)) {
                                frame = 0;
                                action = 4;
                                // The fail sound is picked by row modulo list size, so with one
                                // sound loaded it is always index 0.
                                ActivityAbstract.getSound().playSound(MainActivity.sounds_Fail.get(yRounded % MainActivity.sounds_Fail.size()), 0.5f);
                                gameOverASD();
                            }
                            break;
                        case 1:
                        case 3:
                            left = yRounded % 2 == 0;
                            // Kinds 1 and 3 ignore the action and fail only on the blocked side: x
                            // > 0.5 on even rows, x < -0.5 on odd rows.
                            if (left && x > 0.5 || !left && x < -0.5) {
                                frame = 0;
                                action = 4;
                                ActivityAbstract.getSound().playSound(MainActivity.sounds_Fail.get(yRounded % MainActivity.sounds_Fail.size()), 0.5f);
                                gameOverASD();
                            }
                            break;
                        case 2:
                            // A kind-2 obstacle is passed only while action 2 is running.
                            if (action != 2) {
                                frame = 0;
                                action = 3;
                                ActivityAbstract.getSound().playSound(MainActivity.sounds_Fail.get(yRounded % MainActivity.sounds_Fail.size()), 0.5f);
                                gameOverASD();
                            }
                            break;
                    }
                }

                // Looks 8 rows ahead, about 44 frames away at straight speed, to play a warning at
                // a random volume between 0.1 and 0.4.
                pregrada = road.pregradi.get(yRounded + 8);
                if (pregrada != null)
                    switch (pregrada) {
                        case 0:
                            if (System.currentTimeMillis() - lastSoundTime > soundIntervalMs) {
                                lastSoundTime = System.currentTimeMillis();
                                ActivityAbstract.getSound().playSound(MainActivity.sounds_Slon.get(yRounded % MainActivity.sounds_Slon.size()), (float) (0.1f + Math.random() * 0.3f));
                            }
                            break;
                        case 1:
                            if (System.currentTimeMillis() - lastSoundTime > soundIntervalMs) {
                                lastSoundTime = System.currentTimeMillis();
                                ActivityAbstract.getSound().playSound(MainActivity.sounds_Gudok.get(yRounded % MainActivity.sounds_Gudok.size()), (float) (0.1f + Math.random() * 0.3f));
                            }
                            // falls through to the cow sound check
                        case 3:
                            if (System.currentTimeMillis() - lastSoundTime > soundIntervalMs) {
                                lastSoundTime = System.currentTimeMillis();
                                ActivityAbstract.getSound().playSound(MainActivity.sounds_Cow.get(yRounded % MainActivity.sounds_Cow.size()), (float) (0.1f + Math.random() * 0.3f));
                            }
                            break;
                    }

                // frame drives the action timers above.
                frame++;
            }
        }

        private void collectBonus() {
            // A bonus counts only within 0.5 of the ball. For a bonus at (1, 20), a ball at (0.9,
            // 20.1) is ≈0.14 away and collects it, while the other lane at x = -1 is 2 away.
            Road.Bonus bonus = road.bonuses.get(Math.round(y));
            if (bonus != null) {
                if (Math.hypot(x - bonus.x, y - bonus.y) < 0.5) {
                    switch (bonus.type) {
                        case 0:
                            levelScore++;
                            ActivityAbstract.getSound().playSound(SoundsAbstract.BONUS);
                            ActivityAbstract.updateScoreCurrentLevel();

                            // Removing an absent key from a SparseArray does nothing, so the
                            // second remove below is harmless here; it also clears bonuses of
                            // other types.
                            road.bonuses.remove(Math.round(y));
                            // Twenty butterflies start at the bonus position and are moved by
                            // Level.step.
                            for (int i=0;i<20;i++) allButterflies.add(new Butterfly(bonus.x, bonus.y, bonus.z));
                            break;
                    }
                    road.bonuses.remove(Math.round(y));
                }

            }

        }

        void moveBall() {
            // turnZ sets the sideways share of the speed, and turnX, from the base class, scales
            // only the advance along y.
            x += speed * Math.sin(Math.toRadians(turnZ));
            y += speed * Math.cos(Math.toRadians(turnZ)) * Math.cos(Math.toRadians(turnX));
        }

    }

    public class Butterfly {
        public int texture;
        public float x, y, z, zTurn;
        public int frame;
        public float stepDistanse;

        public Butterfly(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
            // A random heading, start frame (0 to 19) and texture (0 to 7) make each butterfly
            // differ. Since removal happens at frame 100, each one lives 81 to 100 frames.
            zTurn = (float)(Math.random()*360f);
            frame = (int)(Math.random()*20);
            texture = (int)(Math.random()*8);
            stepDistanse = (float)(0.05f+Math.random()*0.2f);
        }

        void fly(){
            x+=stepDistanse*Math.sin(Math.toRadians(zTurn));
            y+=stepDistanse*Math.cos(Math.toRadians(zTurn));
            // The heading drifts by up to one degree either way per frame, so the path curves
            // slowly.
            zTurn+=(-1+Math.random()*2);
            frame++;
            // Removes itself from the shared list; Level.step iterates backward so this is safe
            // during the loop.
            if (frame>=100)
                allButterflies.remove(this);
        }
    }
}
