/*
 * Shows an exit dialog of three buttons laid over an ad frame, or closes the activity at once when
 * no ad is ready. The constructor pushes the instance onto ActivityAbstract's active view stack so
 * that back presses and remove() reach it. remove() takes the ad frame down and pops the instance.
 * The buttons are inner classes because they read size and adFrame from the enclosing instance.
 */
package asd.kids_games.abstract_game;

import android.graphics.Color;
import android.util.Log;

import asd.kids_games.abstract_game.menu.MenuAbstract;
import asd.kids_games.abstract_game.menu.MyButton;
import asd.kids_games.abstract_game.menu.Position;

public class ExitAPP implements ActivityAbstract.ActiveView {

	AdsControl.MyAD.MyAdFrame adFrame;
	int size;
	long startTime;

	public ExitAPP() {
		Log.d("ActivityASD", "ExitAPP");
		// size is the shorter screen side, so the buttons scale the same way in portrait and
		// landscape; for a 1080 by 1920 screen it is 1080.
		size = Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH());
		startTime = System.currentTimeMillis();
		ActivityAbstract.getActiveViewStack().add(this);
		// adFrame must be set before the buttons are built, since each button constructor adds its
		// view into adFrame.adFrame.
		if (ActivityAbstract.getAdsControl().myAD.isReady()) {

			adFrame = ActivityAbstract.getAdsControl().myAD.getMyAdFrame();

			new ExitButton();
			new ResumeButton();
			new TryNewGameButton();
		} else {
			ActivityAbstract.getActivity().finish();
		}
	}

	@Override
	public void backPressed() {
		// A second back press within one second of opening leaves the app; a later one only closes
		// the dialog.
		if (System.currentTimeMillis() - startTime < 1000) {
			ActivityAbstract.getActivity().finish();
		} else
			remove();
	}

	@Override
	public void remove() {
		// adFrame stays null when the constructor took the finish branch.
		if (adFrame != null)
			adFrame.remove();
		if (ActivityAbstract.getActiveViewStack() != null)
			ActivityAbstract.getActiveViewStack().remove(this);
	}

	class TryNewGameButton extends MyButton {

		public TryNewGameButton() {
			super(new Position(size / 2,
					size / 6,
					ActivityAbstract.getScreenH() / 2 - size / 2,
					ActivityAbstract.getScreenW() / 2 - size / 4),
					R.drawable.button_0_fon,
					R.drawable.button_0_decor,
					ActivityAbstract.getActivity().getString(R.string.tryNewGame),
					null, Color.WHITE,
					ActivityAbstract.getActivity(),
					MenuAbstract.buttonsColor,
					MenuAbstract.buttonPressedColor);
			// With size 1080 this button gets 540 and 180 for its first two Position arguments, so
			// its first argument is one and a half times that of the other two buttons.
			adFrame.adFrame.addView(controlledView, viewParams);
		}

		@Override
		public void click() {
			adFrame.openMarket();
		}
	}

	class ResumeButton extends MyButton {

		public ResumeButton() {
			super(new Position(size / 3,
					size / 6,
					ActivityAbstract.getScreenH() / 2 + size / 6 * 2,
					ActivityAbstract.getScreenW() / 2),
					R.drawable.button_0_fon,
					R.drawable.button_0_decor,
					ActivityAbstract.getActivity().getString(R.string.resume),
					null, Color.WHITE,
					ActivityAbstract.getActivity(),
					MenuAbstract.buttonsColor,
					MenuAbstract.buttonPressedColor);
			adFrame.adFrame.addView(controlledView, viewParams);
		}

		@Override
		public void click() {
			// Only dismisses the dialog; the activity keeps running.
			ExitAPP.this.remove();
		}
	}

	class ExitButton extends MyButton {

		public ExitButton() {
			super(new Position(size / 3,
					size / 6,
					ActivityAbstract.getScreenH() / 2 + size / 6 * 2,
					ActivityAbstract.getScreenW() / 2 - size / 3),
					R.drawable.button_0_fon,
					R.drawable.button_0_decor,
					ActivityAbstract.getActivity().getString(R.string.exit),
					null, Color.WHITE,
					ActivityAbstract.getActivity(),
					MenuAbstract.buttonsColor,
					MenuAbstract.buttonPressedColor);
			adFrame.adFrame.addView(controlledView, viewParams);
		}

		@Override
		public void click() {
			ActivityAbstract.getActivity().finish();
		}
	}


}
