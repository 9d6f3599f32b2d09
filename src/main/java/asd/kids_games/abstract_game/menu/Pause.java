/*
 * Shows a pause screen made of one centred resume button and makes itself the only entry on the
 * activity's active view stack. Resume just takes the pause view down, while Back takes it down
 * and then asks the activity to show its menu.
 */
package asd.kids_games.abstract_game.menu;

import static asd.kids_games.abstract_game.ActivityAbstract.getActiveViewStack;
import static asd.kids_games.abstract_game.ActivityAbstract.getMainFrame;
import static asd.kids_games.abstract_game.ActivityAbstract.getScreenH;
import static asd.kids_games.abstract_game.ActivityAbstract.getScreenW;

import android.graphics.Color;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.R;

public class Pause implements ActivityAbstract.ActiveView {
	ActivityAbstract activity;
	ResumeButton resumeButton ;

	public Pause(ActivityAbstract activity) {
		this.activity = activity;

		resumeButton = new ResumeButton();

		// Walks the stack from the top down, calling remove() on every entry, so entries that drop
		// themselves from the list don't shift the indices still to visit.
		for (int i = getActiveViewStack().size()-1;i>=0;i--)
			getActiveViewStack().get(i).remove();
		getActiveViewStack().add(this);
	}




	@Override
	public void backPressed() {
		remove();
		activity.showMenu();
	}

	@Override
	public void remove() {
		getActiveViewStack().remove(this);
		resumeButton.removeFromFrame();
	}


	class ResumeButton extends MyButton {

		public ResumeButton() {
			// On a 1600x1000 screen the values are 420, 140, 340 and 590, where 590 = (1600 - 420)
			// / 2 centres the 420-wide button.
			super(new Position ((int)(getScreenH()*0.14f)*3,(int)(getScreenH()*0.14f),(int)(getScreenH()*0.34f),(int)(getScreenW()-getScreenH()*0.14f*3)/2 ), R.drawable.button_0_fon, R.drawable.button_0_decor, Pause.this.activity.getString(R.string.resume), null, Color.WHITE, Pause.this.activity, MenuAbstract.buttonsColor, MenuAbstract.buttonPressedColor);
			getMainFrame().addView(controlledView, viewParams);
		}

		void removeFromFrame(){
			getMainFrame().removeView(controlledView);

		}

		@Override
		public void click() {
			Pause.this.remove();
		}
	}

}
