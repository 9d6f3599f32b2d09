/*
 * Turns touch gestures into changes on the current level's Ball while the level has started and is
 * not over. Horizontal swipes set the steering lane, and vertical swipes start a jump or duck
 * action when none is running. Zoom is saved and applied to the renderer's camera. With
 * controlType 1, down and move go to touchAt, which does nothing.
 */
package asd.kids_games.princess_8_india;

import android.util.Log;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.TouchControlAbstract;
import asd.kids_games.abstract_game.util.Storage;
import asd.kids_games.princess_8_india.GLES.MyRenderer;

public class MyTouchControl extends TouchControlAbstract {
    private ActivityAbstract activity;
    private String logTag="MyTouchControl";

    public MyTouchControl(ActivityAbstract activity) {
        this.activity = activity;
    }

    @Override
    public void down(float x, float y) {
        if (((MainActivity) activity).controlType == 1)
            touchAt(x,y);
    }

    void touchAt(float x, float y) {

    }

    @Override
    public void click(float x, float y) {

    }

    @Override
    public void verticalSwipe(boolean isUp) {
        if (ActivityAbstract.levelAbstract.isStarted && !ActivityAbstract.levelAbstract.isGameOver) {
            // A new action starts only when the last one has ended. frame is reset so Ball times
            // the full 20 or 30 frames; up gives 2, down gives 1.
            if (((Level.Ball) ActivityAbstract.levelAbstract.ballASD).action == 0) {
                ((Level.Ball) ActivityAbstract.levelAbstract.ballASD).action = isUp ? 2 : 1;
                ((Level.Ball) ActivityAbstract.levelAbstract.ballASD).frame = 0;
            }
        }
    }

    @Override
    public void horizontalSwipe(boolean isLeft) {
        if (ActivityAbstract.levelAbstract.isStarted && !ActivityAbstract.levelAbstract.isGameOver) {
            ((Level.Ball) ActivityAbstract.levelAbstract.ballASD).userTurn = isLeft ? 45 : -45;
        }
    }

    @Override
    public void drag(float x, float y) {
    }

    @Override
    public void up(float x, float y) {
    }

    @Override
    public void zoom(float zoom) {
        Log.d(logTag,"zoom="+zoom);
        // Saved under "zoom" and applied to the renderer at once.
        Storage.setFloat("zoom",ActivityAbstract.getActivity(), zoom);
        ((MyRenderer) ActivityAbstract.getGameViewASD().gameRendererASD).cameraZoom=zoom;
    }

    @Override
    public void move(float x, float y) {
        if (((MainActivity) activity).controlType == 1)
            touchAt(x,y);
    }
}
