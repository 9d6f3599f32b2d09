/*
 * Colour editor for the dress and legs. Each colour is read from storage, or white if nothing is
 * stored, and split into 0 to 1 RGB values in the renderer's own arrays. Those arrays are handed
 * to the buttons, so editing a colour changes what the renderer draws. The dress button is
 * selected first.
 */
package asd.kids_games.princess_8_india;

import android.graphics.Color;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.menu.PaintASD;
import asd.kids_games.abstract_game.util.Storage;
import asd.kids_games.princess_8_india.GLES.MyRenderer;

public class Paint extends PaintASD {

    public Paint(int w, int h) {
        super(w,h);

        float[] defaultPosition= {0.5f,0};
        int dress=Storage.getInt(ActivityAbstract.getActivity().getString(R.string.dress),ActivityAbstract.getActivity());
        // A stored 0 is treated as unset, so an opaque-black-free default of white is used.
        if (dress==0)
            dress=Color.WHITE;

        ((MyRenderer)ActivityAbstract.getGameViewASD().gameRendererASD).dressColor[0]=Color.red(dress) /255f;
        ((MyRenderer)ActivityAbstract.getGameViewASD().gameRendererASD).dressColor[1]=Color.green(dress)/255f;
        ((MyRenderer)ActivityAbstract.getGameViewASD().gameRendererASD).dressColor[2]=Color.blue(dress)/255f;
        // The renderer's array itself is passed, not a copy, along with the default position {0.5,
        // 0}.
        addButton(((MyRenderer)ActivityAbstract.getGameViewASD().gameRendererASD).dressColor, ActivityAbstract.getActivity().getString(R.string.dress), defaultPosition);

        // A fresh array so the two buttons do not share one position.
        defaultPosition= new float[]{0.5f,0};
        int legs=Storage.getInt(ActivityAbstract.getActivity().getString(R.string.legs),ActivityAbstract.getActivity());
        if (legs==0)
            legs=Color.WHITE;

        ((MyRenderer)ActivityAbstract.getGameViewASD().gameRendererASD).legsColor[0]=Color.red(legs) /255f;
        ((MyRenderer)ActivityAbstract.getGameViewASD().gameRendererASD).legsColor[1]=Color.green(legs)/255f;
        ((MyRenderer)ActivityAbstract.getGameViewASD().gameRendererASD).legsColor[2]=Color.blue(legs)/255f;
        addButton(((MyRenderer)ActivityAbstract.getGameViewASD().gameRendererASD).legsColor, ActivityAbstract.getActivity().getString(R.string.legs), defaultPosition);
        // Selects the dress button as the active one.
        buttons.get(0).click();

    }
}
