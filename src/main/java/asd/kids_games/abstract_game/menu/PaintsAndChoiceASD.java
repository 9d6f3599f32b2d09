/*
 * Shows a panel in the activity's main frame and registers it on the active view stack, where a
 * back press or the close button removes it. Removal pops the stack, then on the UI thread
 * detaches and empties the panel and shows the menu again. UpFrame adds a sideways-scrolling strip
 * for buttons along the top, and DawnFrame adds a frame beneath it.
 */
package asd.kids_games.abstract_game.menu;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.R;

public class PaintsAndChoiceASD extends Movable implements ActivityAbstract.ActiveView {
    public DawnFrame dawnFrame;
    public UpFrame upFrame;
    /**
     * Side of the largest centred square; on a 1920x1080 screen it is 1080, with a left offset of
     * 420.
     */
    public int paintsAndChoiceW = Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH());
    public int paintsAndChoiceLeft = ActivityAbstract.getScreenW()/2-paintsAndChoiceW/2;


    public PaintsAndChoiceASD() {
        super(new FrameLayout(ActivityAbstract.getActivity()));
        ActivityAbstract.getMainFrame().addView(controlledView, viewParams);
        ActivityAbstract.getActiveViewStack().add(this);
    }

    @Override
    public void remove() {
        ActivityAbstract.getActiveViewStack().remove(this);
        // The stack is updated at once, while detaching the view, clearing its children and
        // showing the menu are posted to the UI thread.
        ActivityAbstract.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ((FrameLayout) controlledView.getParent()).removeView(controlledView);
                controlledView.removeAllViews();
                ((ActivityAbstract) ActivityAbstract.getActivity()).showMenu();
            }
        });
    }

    @Override
    public void backPressed() {
        remove();
    }

    public class DawnFrame {
        public FrameLayout frame;

        public DawnFrame() {
            frame = new FrameLayout(ActivityAbstract.getActivity());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP;
            // UpFrame must be created and assigned to upFrame first for this frame to start below
            // it; otherwise it starts at the top.
            if (upFrame != null) {
                lp.topMargin = upFrame.upFrameH;
            }
            controlledView.addView(frame, lp);
        }
    }

    public class UpFrame {
        public int upFrameW = paintsAndChoiceW;
        /**
         * One fifth of the width: 1080 gives 216.
         */
        public int upFrameH = upFrameW / 5;
        public LinearLayout frameForButtons;
        HorizontalScrollView horizontalScrollView;

        public UpFrame() {
            horizontalScrollView = new HorizontalScrollView(ActivityAbstract.getActivity());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(upFrameW, upFrameH);
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.topMargin = 0;


            frameForButtons = new LinearLayout(ActivityAbstract.getActivity());
            // The row wraps its content, so buttons scroll sideways once they outgrow upFrameW.
            horizontalScrollView.addView(frameForButtons, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            controlledView.addView(horizontalScrollView, lp);
        }
    }

    public class CloseButton extends MyButton {

        public CloseButton() {
            super(new Position(PaintsAndChoiceASD.this.paintsAndChoiceW/4, PaintsAndChoiceASD.this.paintsAndChoiceW/5, 0, 0), R.drawable.button_1_fon, R.drawable.button_1_decor, ActivityAbstract.getActivity().getString(R.string.Close),
                    null, Color.WHITE, ActivityAbstract.getActivity(), MenuAbstract.buttonsColor, MenuAbstract.buttonPressedColor);
        }

        @Override
        public void click() {
            PaintsAndChoiceASD.this.remove();
        }
    }
}
