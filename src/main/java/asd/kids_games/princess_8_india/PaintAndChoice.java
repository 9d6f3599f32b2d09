/*
 * Builds a panel with two modes. Its upper frame holds a close button plus dress and paint choice
 * buttons, and its lower frame shows either a scrolling row of dress textures or a Paint view.
 * Dress mode is opened during construction. Choosing a texture buys it, if score allows, and saves
 * it through Storage under "Texture" plus a per-texture price key. The chosen index is also
 * written into MyRenderer.selectedTexture.
 */
package asd.kids_games.princess_8_india;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.menu.MenuAbstract;
import asd.kids_games.abstract_game.menu.MyButton;
import asd.kids_games.abstract_game.menu.PaintsAndChoiceASD;
import asd.kids_games.abstract_game.menu.Position;
import asd.kids_games.abstract_game.util.Storage;
import asd.kids_games.princess_8_india.GLES.MyRenderer;

import java.util.ArrayList;

public class PaintAndChoice extends PaintsAndChoiceASD {
    ArrayList<ChoiceButton> choiceButtons = new ArrayList<>();

    public PaintAndChoice() {
        upFrame = new UpFrame();
        dawnFrame = new DawnFrame();
        CloseButton closeButton = new CloseButton();
        upFrame.frameForButtons.addView(closeButton.controlledView,closeButton.viewParams.width,closeButton.viewParams.height);

        // The two panel layouts are dress mode (index 0) and paint mode (index 1). For
        // paintsAndChoiceW = 1000 and a screen height of 1920, the heights are 390 and 500, and
        // the third arguments are 1530 and 1420.
        positions = new Position[]{new Position(paintsAndChoiceW, (int) (paintsAndChoiceW * 0.39f), ActivityAbstract.getScreenH() - (int) (paintsAndChoiceW * 0.39f), paintsAndChoiceLeft),
                new Position(paintsAndChoiceW, (int) (paintsAndChoiceW * 0.5f), ActivityAbstract.getScreenH() - (int) (paintsAndChoiceW * 0.5f), paintsAndChoiceLeft)};
        // The dress button is created and clicked first. This sits it before the paint button in
        // the frame and opens texture selection as the initial mode.
        new DressButton().click();
        new PaintButton();
    }


    class ChoiceButton extends MyButton {
        public ChoiceButton(Integer image) {
            super(new Position(paintsAndChoiceW / 5, paintsAndChoiceW / 5, 0, 0), R.drawable.button_1_fon, R.drawable.button_1_decor,
                    null, image, -1, ActivityAbstract.getActivity(), MenuAbstract.buttonsColor, MenuAbstract.buttonPressedColor);
            choiceButtons.add(this);
            upFrame.frameForButtons.addView(this.controlledView, paintsAndChoiceW / 5, paintsAndChoiceW / 5);
        }
    }

    class DressButton extends ChoiceButton {

        public DressButton() {
            super(R.drawable.dress_red);
        }

        @Override
        public void click() {
            // Highlights the clicked choice button with the pressed color and resets the others to
            // the normal color.
            for (ChoiceButton choiceButton : choiceButtons) {
                choiceButton.fon.setColorFilter(choiceButton == this ? MenuAbstract.buttonPressedColor : MenuAbstract.buttonsColor, PorterDuff.Mode.MULTIPLY);
            }
            new TextureSelector();
            PaintAndChoice.this.setPosition(PaintAndChoice.this.positions[0]);
        }
    }

    class PaintButton extends ChoiceButton {

        public PaintButton() {
            super(R.drawable.paint_button);
        }

        @Override
        public void click() {
            for (ChoiceButton choiceButton : choiceButtons) {
                choiceButton.fon.setColorFilter(choiceButton == this ? MenuAbstract.buttonPressedColor : MenuAbstract.buttonsColor, PorterDuff.Mode.MULTIPLY);
            }
            // Paint mode replaces the lower frame's content with a fresh Paint view sized half by
            // a quarter of the panel width.
            Paint paint = new Paint(paintsAndChoiceW / 2, paintsAndChoiceW / 4);
            dawnFrame.frame.removeAllViews();
            dawnFrame.frame.addView(paint.paintFrame);
            PaintAndChoice.this.setPosition(PaintAndChoice.this.positions[1]);
        }
    }

    class TextureRow {
        LinearLayout row;

        public TextureRow() {
            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(ActivityAbstract.getActivity());
            // Each new row clears the lower frame, so any earlier texture row or paint view is
            // dropped.
            dawnFrame.frame.removeAllViews();
            dawnFrame.frame.addView(horizontalScrollView, paintsAndChoiceW, (int) (paintsAndChoiceW / 5.5f));
            row = new LinearLayout(ActivityAbstract.getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            horizontalScrollView.addView(row);
        }

    }

    class TextureSelector extends TextureRow {
        int selectedTexture;
        ArrayList<TextureButton> textureButtons = new ArrayList<>();

        public TextureSelector() {
            // The saved index is used directly to pick a button below, so it must lie within the
            // range of dressRes.
            selectedTexture = Storage.getInt("Texture", ActivityAbstract.getActivity());
            int price = 0;
            int[] dressRes = MyRenderer.dressRes;
            // Prices run 0, 50, 50, ...: price rises only after the first texture, so every later
            // texture costs 50.
            for (int i = 0; i < dressRes.length; i++) {
                new TextureButton(dressRes[i], price);
                // only the first texture is free
                if (i == 0) {
                    price += 50;
                }
            }
            textureButtons.get(selectedTexture).click();
        }

        void refreshPrices() {
            int score = MainActivity.getScore();
            for (TextureButton cur : textureButtons) {
                // A texture other than the first that has no stored price is not yet owned. Its
                // label turns green if the score covers the price and red otherwise, while owned
                // or free textures show a green "v".
                if (Storage.getInteger("texturePrice" + textureButtons.indexOf(cur), ActivityAbstract.getActivity()) == null && textureButtons.indexOf(cur) != 0) {
                    cur.reliefAndShadowTextView.setTextColor(score >= cur.price ? Color.GREEN : Color.RED);
                } else {
                    cur.reliefAndShadowTextView.setTextColor(Color.GREEN);
                    cur.reliefAndShadowTextView.setText("v");
                }
            }
        }

        class TextureButton extends MyButton {
            int price;
            String priceKey;

            public TextureButton(Integer image, int price) {
                super(new Position(paintsAndChoiceW / 5, paintsAndChoiceW / 5, 0, 0), R.drawable.button_1_fon, R.drawable.button_1_decor,
                        price + "$", image, Color.GREEN, ActivityAbstract.getActivity(), MenuAbstract.buttonsColor, MenuAbstract.buttonPressedColor, 0.15f);

                this.price = price;

                textureButtons.add(this);
                row.addView(this.controlledView, (int) (paintsAndChoiceW / 5.5f), (int) (paintsAndChoiceW / 5.5f));
                // Set after the button is added to the list, so indexOf returns this button's
                // position and the key matches the one refreshPrices builds.
                priceKey = "texturePrice" + textureButtons.indexOf(this);
            }

            @Override
            public void click() {
                // Once bought, the stored price is added back to the score, so an owned texture
                // can be chosen again without enough score; an unaffordable click does nothing.
                if (MainActivity.getScore() + Storage.getInt(priceKey, ActivityAbstract.getActivity()) >= price) {
                    for (TextureButton textureButton : textureButtons) {
                        textureButton.fon.setColorFilter(textureButton == this ? MenuAbstract.buttonPressedColor : MenuAbstract.buttonsColor, PorterDuff.Mode.MULTIPLY);
                    }
                    ((MyRenderer)ActivityAbstract.getGameViewASD().gameRendererASD).selectedTexture=selectedTexture = textureButtons.indexOf(this);
                    Storage.setInt("Texture", ActivityAbstract.getActivity(), textureButtons.indexOf(this));
                    // Storing the price marks the texture as owned, for both this check and
                    // refreshPrices. The score is recomputed after that write.
                    Storage.setInt(priceKey, ActivityAbstract.getActivity(), price);
                    MainActivity.updateScoreAllLevels();
                    refreshPrices();
                }
            }
        }
    }
}
