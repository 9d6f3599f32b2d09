/*
 * Builds a touchable button as a FrameLayout that stacks a tinted background image, an optional
 * decoration, an optional icon and optional text. Its touch listener swaps the background tint
 * between pressedColor and buttonColor as the finger goes down, moves or lifts. It fires a click
 * only when the finger is released inside the view. The click listener then runs click(), which
 * subclasses override, and reports anything it throws to analytics.
 */
package asd.kids_games.abstract_game.menu;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.util.UtilMetods;

public abstract class MyButton extends Movable {


    public int buttonColor;
    public ImageView fon;

    /**
     * Reused by every containsPoint call. Touch coordinates are relative to the view, and
     * getDrawingRect gives the view's own bounds. On a 200x100 button, a release at (-3, 50) lies
     * outside, so no click fires.
     */
    Rect hitRect = new Rect();
    /**
     * Does nothing here; subclasses override it, and it only runs from the click listener set in
     * the constructor.
     */
    public void click() {}


    private boolean containsPoint(View v, int x, int y) {
        v.getDrawingRect(hitRect);
        return hitRect.contains(x, y);
    }

    public FrameLayout buttonFrame;
    public ReliefAndShadowTextView reliefAndShadowTextView;
    int backgroundRes;


    /**
     * Same as the full constructor with iconPaddingFactor 0.25, which leaves the icon half the
     * button's width and height.
     */
    public MyButton(final Position position, int background, int decor, String textForButton, Integer icon, final int textColor, Activity context, final int buttonColor, final int pressedColor) {
        this(position, background, decor, textForButton, icon, textColor, context, buttonColor, pressedColor, 0.25f);
    }

    public MyButton(final Position position, int background, int decor, String textForButton, Integer icon, final int textColor, Activity context, final int buttonColor, final int pressedColor, float iconPaddingFactor) {
        super(new FrameLayout(context));
        this.backgroundRes = background;
        this.positions= new Position[]{position};


        buttonFrame = controlledView;
        setPosition(position);


        fon = new ImageView(context);
        fon.setImageBitmap(UtilMetods.getBitmap(context, background, position.w, position.h, 0));
        // MULTIPLY scales each pixel by the tint, so white areas of the background take the tint
        // exactly; the touch listener swaps this filter to show the pressed state.
        fon.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
        this.buttonColor = buttonColor;
        buttonFrame.addView(fon);
        if (decor != 0) {
            ImageView decorView = new ImageView(context);
            decorView.setImageBitmap(UtilMetods.getBitmap(context, decor, position.w, position.h, 0));
            buttonFrame.addView(decorView);
        }
        if (icon != null) {
            ImageView iconView = new ImageView(context);
            // Padding takes iconPaddingFactor of the size on every side. With a 200x100 button and
            // 0.25 that is 50 and 25 px, leaving a 100x50 area that matches the half-size bitmap
            // loaded next.
            iconView.setPadding((int) (position.w * iconPaddingFactor), (int) (position.h * iconPaddingFactor), (int) (position.w * iconPaddingFactor), (int) (position.h * iconPaddingFactor));
            iconView.setImageBitmap(UtilMetods.getBitmap(context, icon, position.w / 2, position.h / 2, 0));
            buttonFrame.addView(iconView);
        }
        if (textForButton != null) {
            reliefAndShadowTextView = new ReliefAndShadowTextView(context);
            reliefAndShadowTextView.setTextColor(textColor);
            reliefAndShadowTextView.setText(textForButton);
            reliefAndShadowTextView.setGravity(Gravity.CENTER);
            reliefAndShadowTextView.setPadding(position.w/10, position.h/10, position.w/10, position.h/10);
            buttonFrame.addView(reliefAndShadowTextView);
        }
        // Returning true consumes every event, so the frame's click listener only runs through the
        // performClick call on release.
        buttonFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        fon.setColorFilter(pressedColor, PorterDuff.Mode.MULTIPLY);
                        break;
                    case MotionEvent.ACTION_UP:
                        fon.setColorFilter(MyButton.this.buttonColor, PorterDuff.Mode.MULTIPLY);
                        if (containsPoint(view, (int) motionEvent.getX(), (int) motionEvent.getY()))
                        view.performClick();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        fon.setColorFilter(MyButton.this.buttonColor, PorterDuff.Mode.MULTIPLY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The tint follows the finger: pressed while inside, resting once it
                        // slides out, so a release outside shows no press.
                        if (containsPoint(view, (int) motionEvent.getX(), (int) motionEvent.getY())) {
                            fon.setColorFilter(pressedColor, PorterDuff.Mode.MULTIPLY);

                        }else{
                            fon.setColorFilter(MyButton.this.buttonColor, PorterDuff.Mode.MULTIPLY);
                        }
                        break;
                }
                return true;
            }
        });

        buttonFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    click();
                }catch (Throwable t){
                    ActivityAbstract.getMyAnalitics().sendError(t);
                }
            }
        });

    }



}
