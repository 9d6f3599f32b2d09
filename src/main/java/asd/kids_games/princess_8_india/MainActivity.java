/*
 * Activity that loads the game's sounds, creates Level instances, installs the touch control and
 * shows the total score. The static sound lists are filled in onCreate, and Level picks from them
 * by row modulo list size, so each list needs at least one entry before a level runs. The total
 * score comes from stored per-level results minus stored texture prices.
 */
package asd.kids_games.princess_8_india;

import android.os.Bundle;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.GLES.GameViewASD;
import asd.kids_games.abstract_game.SoundsAbstract;
import asd.kids_games.abstract_game.util.Storage;
import asd.kids_games.princess_8_india.GLES.MyGameView;

import java.util.ArrayList;

public class MainActivity extends ActivityAbstract {
    {
        analiticsId="YOUR_ANALYTICS_ID";
    }
    public static ArrayList<Integer> sounds_Cow= new ArrayList<Integer>();
    public static ArrayList<Integer> sounds_Gudok= new ArrayList<Integer>();
    public static ArrayList<Integer> sounds_Fail= new ArrayList<Integer>();
    public static ArrayList<Integer> sounds_Slon= new ArrayList<Integer>();
    public int controlType=0;

    @Override
    public void showMenu() {
        // The menu and score text are views, so they are built on the UI thread. The level behind
        // the menu is rebuilt for the current level.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                menu = new Menu();
                addScoreText();
                updateScoreAllLevels();
                createGame(getCurrentLevel());
            }
        });
    }

    @Override
    public GameViewASD createGameView() {
        return new MyGameView(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getAdsControl().new ADMob("YOUR_ADMOB_AD_UNIT_ID");
        getAdsControl().new ChartBoost("YOUR_CHARTBOOST_APP_ID","YOUR_CHARTBOOST_APP_SIGNATURE");
        super.onCreate(savedInstanceState);
        // Sound ids are loaded only after super.onCreate has run.
        SoundsAbstract.WIN=SoundsAbstract.loadSound(R.raw.win);
        SoundsAbstract.BONUS=SoundsAbstract.loadSound(R.raw.bonus);

        sounds_Cow.add(SoundsAbstract.loadSound(R.raw.cow1));
        sounds_Cow.add(SoundsAbstract.loadSound(R.raw.cow2));
        sounds_Cow.add(SoundsAbstract.loadSound(R.raw.cow3));

        sounds_Gudok.add(SoundsAbstract.loadSound(R.raw.gudok));
        sounds_Gudok.add(SoundsAbstract.loadSound(R.raw.gudok3));
        sounds_Gudok.add(SoundsAbstract.loadSound(R.raw.gudok2));

        sounds_Slon.add(SoundsAbstract.loadSound(R.raw.slon));

        sounds_Fail.add(SoundsAbstract.loadSound(R.raw.padenie));

        // Level 0 is created first, and showMenu later replaces it with the current level.
        createGame(0);
        addScoreText();

        // A stored value of 1 makes MyTouchControl pass down and move events to touchAt.
        controlType = Storage.getInt("controlType",this);

        getMainFrame().setOnTouchListener(new MyTouchControl(this));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Music is stopped before the base class handles the pause.
        getSound().stopMusic();
        super.onPause();
    }

    @Override
    public void createGame(int level) {
        levelAbstract = new Level(this, level);
    }

    public static void updateScoreAllLevels() {
        // Does nothing until the score text view exists.
        if (score != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    score.setText(getActivity().getString(R.string.score) + getScore());
                }
            });
    }

    /**
     * Sums stored "level_i" results for levels below the current one, then subtracts any stored
     * "texturePriceN" for N from 0 to 9. For example, results 5 and 7, current level 2 and
     * texturePrice3 = 4 give 8.
     */
    public static int getScore() {
        int score = 0;
        for (int i = 0; i < getCurrentLevel(); i++)
            score += Storage.getInt("level_" + i, getActivity());
        for (int i = 0; i < 10; i++) {
            Integer val = Storage.getInteger("texturePrice" + i, getActivity());
            if (val != null)
                score -= val;
        }
        return score;
    }
}
