/*
 * Game view for this game, which keeps the main activity and supplies MyRenderer as its renderer.
 */
package asd.kids_games.princess_8_india.GLES;

import asd.kids_games.abstract_game.GLES.GameViewASD;
import asd.kids_games.princess_8_india.MainActivity;

public class MyGameView extends GameViewASD {

    MainActivity activity;

    public MyGameView(MainActivity activity) {
        this.activity = activity;
        initialization();
    }

    @Override
    public void createRenderer() {
        gameRendererASD = new MyRenderer();
    }
}
