/*
 * Builds a color picker panel: a scrollable column of target buttons on the left and a palette
 * bitmap on the right. The palette is drawn once as six hue stripes, overlaid with white fading
 * down over the top half and black over the bottom half. Clicking a button selects it, restores
 * its saved palette position and picks the color there. Touching the palette picks a pixel, moves
 * the cross and writes the color into the selected button's rgb array. It also saves the position
 * as fractions of the palette size.
 */
package asd.kids_games.abstract_game.menu;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.R;
import asd.kids_games.abstract_game.util.Storage;
import asd.kids_games.abstract_game.util.UtilMetods;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class PaintASD {

    ImageView paletteView;
    ImageView crossView;
    Canvas paletteCanvas;
    TargetToPaintSelectionButton selectedButton;
    /**
     * Each button's constructor appends it here in creation order. A button's index forms part of
     * its storage keys, so changing the order of addButton calls moves saved positions to other
     * buttons.
     */
    public ArrayList<TargetToPaintSelectionButton> buttons = new ArrayList<>();
    public FrameLayout paintFrame;
    public LinearLayout linearLayout;
    public int w;
    public int h;
    public int palitraW;
    public int buttonsH;
    public int selectedButtonColor = Color.RED;

    /**
     * The palette takes half the width, rounded down, and the button column the rest; with w =
     * 1000 that gives palitraW 500 and buttonsH 166. buttonsH is set last but is only read when
     * buttons are added.
     */
    public PaintASD(int measuredWidth, int measuredHeight){
        w = measuredWidth;
        h = measuredHeight;
        palitraW = measuredWidth/2;
        paintFrame = new FrameLayout(ActivityAbstract.getActivity());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(measuredWidth, measuredHeight);
        paintFrame.setLayoutParams(lp);
        createPalette();
        addScrollArea(measuredWidth - palitraW, measuredHeight);
        setupPaletteTouch();
        buttonsH = (measuredWidth-palitraW)/3;
    }

    private void addScrollArea(int measuredWidth, int measuredHeight) {
        ScrollView scrollView = new ScrollView(ActivityAbstract.getActivity());
        // Added after the palette with default top-left placement and width w - palitraW, so it
        // sits beside the right-aligned palette without overlap.
        paintFrame.addView(scrollView, measuredWidth, measuredHeight);
        linearLayout = new LinearLayout(ActivityAbstract.getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);

    }

    public class TargetToPaintSelectionButton extends MyButton {

        public TargetToPaintSelectionButton(final float[] rgbColor, final String targetKey, float[] defaultPosition) {
            super(new Position(PaintASD.this.w-palitraW, buttonsH, 0,0), R.drawable.button_1_fon, R.drawable.button_1_decor, targetKey, null, Color.WHITE, ActivityAbstract.getActivity() ,MenuAbstract.buttonsColor, MenuAbstract.buttonPressedColor);
            this.defaultPosition = defaultPosition;
            this.rgbColor = rgbColor;
            this.storageKey = targetKey;
            buttons.add(this);
        }

        float[] rgbColor;
        String storageKey;
        float[] defaultPosition;

        @Override
        public void click() {
            selectedButton = this;
            float[] rgbPosition = new float[]{Storage.getFloat(storageKey+buttons.indexOf(selectedButton)+"_x", ActivityAbstract.getActivity()),
                    Storage.getFloat(storageKey+buttons.indexOf(selectedButton)+"_y", ActivityAbstract.getActivity())};
            // Both stored values at zero are taken as never saved, so a pick at the exact top-left
            // corner also falls back to defaultPosition.
            if (rgbPosition[0]==0 && rgbPosition[1]==0){
                rgbPosition = defaultPosition;
            }
            // Fractions become pixels; {0.5, 0.25} on a 500x800 palette picks (250, 200).
            pickColor((int) (palitraW*rgbPosition[0]),
                    (int) (PaintASD.this.h*rgbPosition[1]));

            setKrestikPosition((int) (palitraW*rgbPosition[0]), (int) (PaintASD.this.h*rgbPosition[1]));
            // Retints every button so only the selected one shows selectedButtonColor.
            for (MyButton button: buttons) {
                if (button == selectedButton) {
                    button.buttonColor = selectedButtonColor;
                }else{
                    button.buttonColor = MenuAbstract.buttonsColor;
                }
                button.fon.setColorFilter(button.buttonColor, PorterDuff.Mode.MULTIPLY);
            }
        }


    }

    private void createPalette() {
        FrameLayout paletteFrame = new FrameLayout(ActivityAbstract.getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(palitraW, h);
        lp.gravity = Gravity.RIGHT;
        paintFrame.addView(paletteFrame, lp);

        paletteView = new ImageView(ActivityAbstract.getActivity());
        paletteBitmap = UtilMetods.createBitmap(palitraW, h, Bitmap.Config.ARGB_8888);
        paletteCanvas = new Canvas(paletteBitmap);

        // Each stripe's gradient starts at the canvas origin and repeats mirrored, so stripes at
        // odd positions run from color2 back to color1. Across the width this gives red, magenta,
        // blue, cyan, green, yellow and back to red without seams. With palitraW 600, the second
        // stripe runs from magenta at x 100 to blue at x 200. Seams match only while each stripe
        // width equals its gradient length, which integer division can miss by a pixel.
        drawGradientRect(0, palitraW/6, true, Color.RED, Color.MAGENTA);
        drawGradientRect(palitraW/6, palitraW*2/6, true, Color.BLUE, Color.MAGENTA);
        drawGradientRect(palitraW*2/6, palitraW*3/6, true, Color.BLUE, Color.CYAN);
        drawGradientRect(palitraW*3/6, palitraW*4/6, true, Color.GREEN, Color.CYAN);
        drawGradientRect(palitraW*4/6, palitraW*5/6, true, Color.GREEN, Color.YELLOW);
        drawGradientRect(palitraW*5/6, palitraW*6/6, true, Color.RED, Color.YELLOW);

        // Overlays fade from white to clear across the top half and, mirrored, from clear to black
        // across the bottom half, so the middle row holds pure hues.
        drawGradientRect(0, h/2, false, Color.WHITE, Color.TRANSPARENT);
        drawGradientRect(h/2, h, false, Color.BLACK, Color.TRANSPARENT);

        paletteView.setImageBitmap(paletteBitmap);
        paletteFrame.addView(paletteView, palitraW, h);
        paletteView.invalidate();
        crossView = new ImageView(ActivityAbstract.getActivity());
        // One fifth of the shorter palette side; 500x800 gives 100 px.
        crossSize = Math.min(palitraW, h)/5;
        crossView.setImageBitmap(UtilMetods.getBitmap(ActivityAbstract.getActivity(), R.drawable.krestik, crossSize, crossSize, 0));
        paletteFrame.addView(crossView, crossSize, crossSize);
    }

    public int selectedColor;

    @SuppressLint("ClickableViewAccessibility")
    private void setupPaletteTouch() {
        // A button must have been clicked first, since this path writes to selectedButton.
        paletteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Clamping to the view's pixels keeps getPixel inside the bitmap, which has the
                // same palitraW by h size; dragging past an edge pins the pick to the border.
                if (x < 0) {x = 0;}
                if (x >= paletteView.getWidth()) {x = paletteView.getWidth() - 1;}
                if (y < 0) {y = 0;}
                if (y >= paletteView.getHeight()) {y = paletteView.getHeight() - 1;}
                pickColor(x, y);
                setKrestikPosition(x, y);
                savePosition(x, y);
                Log.d("color", "selected color x="+x*1f/palitraW+"   y="+y*1f/h+"  color="+selectedColor);
                return true;
            }

            private void savePosition(int x, int y) {

                // Saves fractions under the button's key plus its list index, so key "k" at index
                // 0 gives "k0_x". The picked color is stored under the bare key.
                Storage.setFloat(selectedButton.storageKey+buttons.indexOf(selectedButton)+"_x", paletteView.getContext(), x*1f/ palitraW);
                Storage.setFloat(selectedButton.storageKey+buttons.indexOf(selectedButton)+"_y", paletteView.getContext(), y*1f/h);
                Storage.setInt(selectedButton.storageKey, paletteView.getContext(), selectedColor);
            }

        });
    }

    private void pickColor(int x, int y) {
        // The palette's bitmap is kept when it is drawn; only a missing one is fetched from the
        // canvas. If it stays null, selectedColor keeps its previous value.
        if (paletteBitmap == null){
            paletteBitmap = getCanvasBitmap(paletteCanvas);
        }
        if (paletteBitmap != null){
            selectedColor = paletteBitmap.getPixel(x, y);
        }
    }
    private int crossSize;

    public void setKrestikPosition(int x, int y){
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) crossView.getLayoutParams();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        // Margins from the top-left corner centre the cross on the pick; x 250 with crossSize 100
        // gives leftMargin 200.
        lp.leftMargin = x-crossSize/2;
        lp.topMargin = y-crossSize/2;
        crossView.setLayoutParams(lp);
        // Writes into the array given to addButton, so the caller sees the new color. Dividing by
        // 255 maps each channel onto 0..1.
        selectedButton.rgbColor[0] = Color.red(selectedColor)/255f;
        selectedButton.rgbColor[1] = Color.green(selectedColor)/255f;
        selectedButton.rgbColor[2] = Color.blue(selectedColor)/255f;
    }

    Bitmap paletteBitmap;



    // Reads the canvas' backing bitmap through reflection
    private Bitmap getCanvasBitmap(final Canvas canvas) {
        Bitmap bitmap = null;
        // Any failure is logged and null is returned, which pickColor treats as no pick.
        try {
            Field field = Canvas.class.getDeclaredField("mBitmap");
            field.setAccessible(true);
            bitmap = (Bitmap) field.get(canvas);
            UtilMetods.hackBitmap(bitmap);

        } catch (Throwable e) {
            Log.e("getBitmap", e.toString());
        }
        return bitmap;
    }


    // Horizontal stripes span the full height, vertical ones the full palette width
    private void drawGradientRect(int x0,
                                         int x1,
                                         boolean horisontal,
                                         int color1,
                                         int color2
    ) {

        // For vertical bands, the first two arguments are the y range and the band spans the whole
        // palette width; the gradient length is the band's extent, measured from the origin.
        int y0 = horisontal?0: x0;
        int y1 = horisontal?h: x1;
        x0 = horisontal?x0: 0;
        x1 = horisontal?x1: palitraW;
        Shader shader = new LinearGradient(0, 0, horisontal?x1-x0:0, horisontal?0: y1-y0, new int[]{color1,
                color2}, null, Shader.TileMode.MIRROR);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setShader(shader);
        paletteCanvas.drawRect(x0, y0, x1, y1, paint);
        Log.d("drawGradient", "x0, y0, x1, y1,"+x0+","+y0+","+x1+","+y1 );
    }

    /**
     * Each call appends one button below the earlier ones, sized to the column width and buttonsH.
     * rgbColor is updated in place whenever this button's color is picked.
     */
    public void addButton(final float[] rgbColor, String targetKey, float[] defaultPosition) {
        TargetToPaintSelectionButton button = new TargetToPaintSelectionButton(rgbColor, targetKey, defaultPosition);
        linearLayout.addView(button.controlledView, w-palitraW, buttonsH);
    }

}
