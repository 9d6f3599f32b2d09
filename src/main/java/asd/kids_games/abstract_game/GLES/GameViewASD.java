package asd.kids_games.abstract_game.GLES;

import android.opengl.GLSurfaceView;

import asd.kids_games.abstract_game.ActivityAbstract;

public class GameViewASD extends GLSurfaceView {

	public GameRendererASD gameRendererASD;

	public GameViewASD() {
		super(ActivityAbstract.getActivity());
	}

	/**
	 * Renders only on requestRender(), which the game loop calls every tick.
	 */
	public void initialization() {
		setEGLContextClientVersion(2);
		createRenderer();
		setRenderer(gameRendererASD);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public void createRenderer() {
	}
}
