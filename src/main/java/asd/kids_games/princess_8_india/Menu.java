/*
 * Main menu with a paint button added at the back of the menu frame. Clicking it removes the menu
 * and opens PaintAndChoice. While a paint editor is set, a touch on the menu frame shows the level
 * list, start button, name fields and rates view again and removes the editor's frame. Settings
 * offer sound volume, music volume and an about entry.
 */
package asd.kids_games.princess_8_india;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.menu.MenuAbstract;
import asd.kids_games.abstract_game.menu.MyButton;
import asd.kids_games.abstract_game.menu.Position;
import asd.kids_games.abstract_game.menu.SettingsAbstract;

public class Menu extends MenuAbstract {
    public Menu() {
        super();
        paint = new Paint(ratesFrame.scrollView.getLayoutParams().width, ratesFrame.scrollView.getLayoutParams().height);
        paint = null;
        // Returns false so the touch still reaches the menu's other handlers.
        menuFrame.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (paint != null) {
                    showMenuItems();
                }
                return false;
            }
        });
        PaintButton paintButton=new PaintButton();
        // Index 0 puts the button first among the frame's children, so it is drawn behind the
        // others.
        menuFrame.addView(paintButton.controlledView, 0, paintButton.viewParams);
        MainActivity.updateScoreAllLevels();
    }

    @Override
    public void remove() {
        super.remove();
    }

    @Override
    public void addStartButton() {
        // A semi-transparent red in ARGB form, set before super.addStartButton builds the button.
        buttonsColor=Color.parseColor("#99ff0000");
        super.addStartButton();
    }

    @Override
    public void startClick() {
        super.startClick();
        // Refreshes the current-level score after the base class starts the game.
        MainActivity.updateScoreCurrentLevel();
    }

    @Override
    public SettingsAbstract createSettings() {
        SettingsAbstract settings = new MySettings();
        // create must run before the controls are added.
        settings.create();
        settings.addVolumeControl();
        settings.addMusicVolumeControl();
        settings.addAbout();
        return settings;
    }

    /**
     * Needs paint to be set, because it removes paint.paintFrame and then clears the field.
     */
    void showMenuItems() {
        ratesFrame.scrollView.setVisibility(View.VISIBLE);
        start.setVisibility(View.VISIBLE);
        levelText.setVisibility(View.VISIBLE);
        levelSelect.scrollableMenu.setVisibility(View.VISIBLE);
        if (nameEditText != null) nameEditText.setVisibility(View.VISIBLE);
        if (nameText != null) nameText.setVisibility(View.VISIBLE);
        menuFrame.removeView(paint.paintFrame);
        paint = null;
    }

    class PaintButton extends MyButton{
        public PaintButton() {
            // Sized like the settings button, using its first position's width and height.
            super(new Position(Menu.this.settingsButton.positions[0].w, Menu.this.settingsButton.positions[0].h,
                            0, Menu.this.settingsButton.positions[0].w), R.drawable.button_1_fon, R.drawable.button_1_decor,
                    null, R.drawable.paint_button, 0,
                    ActivityAbstract.getActivity(), MenuAbstract.buttonsColor, MenuAbstract.buttonPressedColor);

        }

        @Override
        public void click() {
            // The menu is removed before the paint screen is built.
            Menu.this.remove();
            new PaintAndChoice();
        }
    }
}
