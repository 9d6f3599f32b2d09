/*
 * Builds the main menu on top of the activity's main frame: a start button, a settings button, a
 * level bar that slides in and a rates panel that slides up with a player-name field. The
 * constructor makes the menu the only active view. It builds the two buttons before the level bar,
 * because the bar's layout is computed from their positions, and then asks the network services to
 * fill the rates scroll view. The level bar and the rates panel are Movable views registered with
 * ActivityAbstract; their toggle buttons only change targetPositionId and store it. Choosing a
 * level calls createGame for that level, startClick starts the game and tears the menu down, and
 * each edit of the name is filtered and then checked on a background thread kept in nameChecker.
 */
package asd.kids_games.abstract_game.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.ExitAPP;
import asd.kids_games.abstract_game.GLES.GameRendererASD;
import asd.kids_games.abstract_game.R;
import asd.kids_games.abstract_game.util.Storage;
import asd.kids_games.abstract_game.util.UtilMetods;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements ActivityAbstract.ActiveView so the activity can keep it on the active view stack and
 * call remove and backPressed on it.
 */
public class MenuAbstract_MultyLevel implements ActivityAbstract.ActiveView {
    /**
     * The normal and pressed tints passed to every MyButton built in this class. They are static,
     * so changing them affects every menu built afterwards.
     */
    public static int buttonsColor = Color.parseColor("#99ff00ba");
    public static int buttonPressedColor = Color.parseColor("#99e4ff00");
    /**
     * Thread for the most recent name check. Starting a new check interrupts the previous one, so
     * only the newest typed name can finish and report.
     */
    public Thread nameChecker;
    /**
     * Set by NameEntry. It stays null until the rates frame has built it, which is why
     * hideKeyboard and the filter write-back check it first.
     */
    public EditText nameEditText;
    public FrameLayout menuFrame;
    public SettingsButton settingsButton;
    public StartButton startButton;
    public RatesFrame ratesFrame;
    public LevelSelect levelSelect;
    /**
     * Read once at construction. Levels 0 to currentLevel are listed, this level is selected
     * first, and two locked items follow it.
     */
    public int currentLevel;
    /**
     * Non-null only while the loading overlay exists. removeOverlay clears it on the UI thread.
     */
    LoadingOverlay loadingOverlay;

    public MenuAbstract_MultyLevel() {
        Log.d("TMP", "menu");
        // Clearing the stack before adding makes this menu the only active view.
        ActivityAbstract.clearActiveStack();
        ActivityAbstract.getActiveViewStack().add(this);
        menuFrame = new FrameLayout(ActivityAbstract.getActivity());
        currentLevel = ActivityAbstract.getCurrentLevel();
        // The start and settings buttons must exist before addLevelSelect, whose constructor reads
        // their positions. The rates frame must exist before its scroll view gets the listener
        // below.
        addStartButton();
        addSettingsButton();
        addRatesFrame();
        addLevelSelect();
        ActivityAbstract.updateScoreAllLevels();
        ActivityAbstract.getMyAnalitics().sendScreen("menu");
        // Rates arrive as children of the scroll view. Each time a child is added, the panel's
        // target changes from the off-screen position 2 to the stored ratesTarget, and the
        // keyboard is hidden.
        ratesFrame.scrollView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewRemoved(View parent, View child) {

            }

            @Override
            public void onChildViewAdded(View parent, View child) {
                ratesFrame.targetPositionId = Storage.getInt("ratesTarget", ActivityAbstract.getActivity());
                hideKeyboard();
            }

        });
        // The scroll view is passed in to be filled. The listener is attached before this call so
        // that the first added row is seen.
        ActivityAbstract.getNetServices().getGameRates(ratesFrame.scrollView);
        // The overlay hides the menu until the renderer reports that it is loaded.
        if (!GameRendererASD.isLoaded()) addWait();
        // The menu is attached to the main frame only after all its parts are built.
        ActivityAbstract.getMainFrame().addView(menuFrame);
    }

    /**
     * Both null checks are needed. The outer one avoids posting a second runnable, and the inner
     * one, under the lock, stops two posted runnables from each creating an overlay. The overlay's
     * views are always created on the UI thread.
     */
    public void addWait() {
        if (loadingOverlay == null)
            ActivityAbstract.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (MenuAbstract_MultyLevel.this) {
                        if (loadingOverlay == null) loadingOverlay = new LoadingOverlay();
                    }
                }
            });
    }

    public void addLevelSelect() {
        levelSelect = new LevelSelect();
        menuFrame.addView(levelSelect.levelFrame, levelSelect.viewParams);
    }

    public void addRatesFrame() {
        ratesFrame = new RatesFrame();
        menuFrame.addView(ratesFrame.controlledView, ratesFrame.viewParams);
    }

    /**
     * Detaches the menu, takes the level bar and the rates panel out of the movable list, clears
     * ActivityAbstract.menu and removes a loading overlay if one is still shown.
     */
    @Override
    public void remove() {
        ActivityAbstract.getMainFrame().removeView(menuFrame);
        ActivityAbstract.getActiveViewStack().remove(this);
        menuFrame.setOnTouchListener(null);
        ActivityAbstract.getAllMovable().remove(levelSelect);
        ActivityAbstract.getAllMovable().remove(ratesFrame);
        ActivityAbstract.menu = null;
        if (loadingOverlay != null) loadingOverlay.removeOverlay();
    }

    /**
     * Hides the keyboard while the name field is still attached, starts the level if createGame
     * has produced one, and logs the screen with currentLevel. remove() comes last, so the menu is
     * torn down only after the game has started.
     */
    public void startClick() {
        Log.d("Menu", "start");
        hideKeyboard();
        if (ActivityAbstract.getLevel() != null)
            ActivityAbstract.getLevel().start();
        ActivityAbstract.getMyAnalitics().sendScreen("game. level:" + currentLevel);
        ActivityAbstract.updateScoreCurrentLevel();
        remove();
    }

    /**
     * Builds a new settings panel on every call. SettingsButton adds its frame on top of the menu.
     */
    public SettingsAbstract createSettings() {
        SettingsAbstract settings = new SettingsAbstract();
        settings.create();
        settings.addVolumeControl();
        settings.addAbout();
        return settings;
    }

    public void addStartButton() {
        startButton = new StartButton();
        menuFrame.addView(startButton.buttonFrame);
    }

    public void addSettingsButton() {
        settingsButton = new SettingsButton();
        menuFrame.addView(settingsButton.buttonFrame);
    }

    /**
     * Does nothing before NameEntry has created the field. It uses the field's window token to
     * close the keyboard for that window.
     */
    public void hideKeyboard() {
        if (nameEditText != null) {
            InputMethodManager imm = (InputMethodManager) ActivityAbstract.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        }
    }

    /**
     * Back from the menu exits the app through ExitAPP instead of returning to an earlier view.
     */
    @Override
    public void backPressed() {
        new ExitAPP();
    }

    public class StartButton extends MyButton {
        public StartButton() {
            // The Position arguments are width, height, top and left, as read back through w, h
            // and top elsewhere. On a 1080x1920 screen the side unit is 268, so the button is 804
            // wide, 268 high, top 652, left (int)(1080 - 806.4) / 2 = 136.
            super(new Position((int) (ActivityAbstract.getScreenH() * 0.14f) * 3, (int) (ActivityAbstract.getScreenH() * 0.14f), (int) (ActivityAbstract.getScreenH() * 0.34f), (int) (ActivityAbstract.getScreenW() - ActivityAbstract.getScreenH() * 0.14f * 3) / 2), R.drawable.button_0_fon, R.drawable.button_0_decor,
                    ActivityAbstract.getActivity().getString(R.string.startButton), null, Color.WHITE, ActivityAbstract.getActivity(), buttonsColor, buttonPressedColor);
        }

        @Override
        public void click() {
            startClick();
        }
    }

    public class SettingsButton extends MyButton {
        public SettingsButton() {
            // A square of one sixth of the shorter screen side in the top-left corner, 180 px on
            // 1080x1920. Its size drives the level bar and toggle layout.
            super(new Position(Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH()) / 6, Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH()) / 6, 0, 0), R.drawable.button_1_fon, R.drawable.button_1_decor,
                    null, R.drawable.settings, 0, ActivityAbstract.getActivity(), buttonsColor, buttonPressedColor);
        }

        @Override
        public void click() {
            // Each click creates a new settings panel and adds it above the menu's other children.
            SettingsAbstract settings = createSettings();
            menuFrame.addView(settings.frame);
        }
    }

    /**
     * The level bar is a frame holding a background, the horizontal level list and a toggle button
     * below them. It is laid out from the start and settings buttons and registered as movable.
     */
    public class LevelSelect extends Movable {
        public ScrollableMenu scrollableMenu;
        FrameLayout levelFrame;
        LevelToggleButton levelToggle;

        public LevelSelect() {
            super(new FrameLayout(ActivityAbstract.getActivity()));
            levelFrame = controlledView;
            int width;
            int scrollHeight;
            // In portrait the bar uses the full width and the band between the settings button and
            // the start button. In landscape it uses the width minus four settings sides and the
            // height above the start button.
            if (ActivityAbstract.getScreenH() > ActivityAbstract.getScreenW()) {
                width = ActivityAbstract.getScreenW();
                scrollHeight = startButton.positions[0].top - settingsButton.positions[0].h;
            } else {
                width = ActivityAbstract.getScreenW() - settingsButton.positions[0].w * 4;
                scrollHeight = startButton.positions[0].top;
            }
            int buttonHeight = settingsButton.positions[0].h;
            // The level bar is 5.5 item heights wide, limited by the free height and by the width.
            // For example, on 1080x1920 the start button top is 652 and the settings side is 180,
            // so scrollHeight is 472. height = min(262.8, 196.4) = 196, frameWidth 1078,
            // frameHeight 235, totalHeight 415, yStart 208 and xStart 1.
            int height = (int) Math.min((scrollHeight - buttonHeight) * 0.9f, width / 5.5f);
            int frameWidth = (int) (height * 5.5f);
            int frameHeight = (int) (height * 1.2f);
            int toggleWidth = settingsButton.positions[0].w * 2;
            int totalHeight = buttonHeight + frameHeight;
            int yStart;
            if (ActivityAbstract.getScreenH() > ActivityAbstract.getScreenW()) {
                // The bar is centred in the free band. In portrait it is also pushed down by the
                // settings button's height so that it starts below that button.
                yStart = (scrollHeight - totalHeight) / 2 + settingsButton.positions[0].h;
            } else {
                yStart = (scrollHeight - totalHeight) / 2;
            }
            int xStart = (ActivityAbstract.getScreenW() - frameWidth) / 2;
            positions = new Position[2];
            positions[1] = new Position(frameWidth, totalHeight, yStart, xStart);
            // hidden position: only the toggle button stays visible at the top
            positions[0] = new Position(frameWidth, totalHeight, -frameHeight, xStart);
            stepLenght = totalHeight / 30;
            // The last toggled state is restored, so the bar opens the way it was left. The stored
            // value is used as an index and must be 0 or 1.
            targetPositionId = Storage.getInt("levelsTarget", ActivityAbstract.getActivity());
            setPosition(positions[targetPositionId]);
            ImageView backgroundImage = new ImageView(ActivityAbstract.getActivity());
            // The requested bitmap size is capped at 500x100, and FIT_XY stretches it to fill the
            // frame.
            backgroundImage.setImageBitmap(UtilMetods.getBitmap(ActivityAbstract.getActivity(), R.drawable.frame2, Math.min(frameWidth, 500), Math.min(totalHeight, 100), 0));
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
            levelFrame.addView(backgroundImage, frameWidth, frameHeight);
            // The list is five item heights wide, with a quarter-height left margin and a
            // tenth-height top margin, which centres it in the 5.5 by 1.2 frame. With height 196
            // it is 980 wide at left 49 and top 19.
            scrollableMenu = new ScrollableMenu(height * 5, height, (int) (height * 0.25f), height / 10);
            // The toggle is two settings sides wide and sits at top frameHeight, so it hangs just
            // below the bar and stays on screen when the bar is at the hidden position.
            levelToggle = new LevelToggleButton(new Position(toggleWidth, buttonHeight, frameHeight, (frameWidth - toggleWidth) / 2),
                    R.drawable.button_1_fon, R.drawable.button_1_decor,
                    ActivityAbstract.getActivity().getString(R.string.level), null, Color.WHITE
            );
            levelFrame.addView(levelToggle.controlledView, levelToggle.viewParams);
            // Registered with ActivityAbstract's movable list; remove() unregisters it.
            ActivityAbstract.getAllMovable().add(this);
        }

        class LevelToggleButton extends MyButton {
            public LevelToggleButton(Position pos, int backgroundDrawable, int decorDrawable, String text, Integer iconId, int textColor) {
                super(pos, backgroundDrawable, decorDrawable, text, iconId, textColor, ActivityAbstract.getActivity(), buttonsColor, buttonPressedColor);
            }

            @Override
            public void click() {
                // Flips between 0 (hidden) and 1 (shown) and stores the result, which the
                // constructor reads when the next menu is built.
                targetPositionId++;
                targetPositionId = targetPositionId % 2;
                Storage.setInt("levelsTarget", ActivityAbstract.getActivity(), targetPositionId);
            }
        }

        /**
         * Horizontal list made of a spacer, one item per unlocked level and two locked items. The
         * scroll position selects the level.
         */
        public class ScrollableMenu extends HorizontalScrollView {
            /**
             * Holds only level and locked items, not the spacer, so index i is level i, centred at
             * scrollX i * itemSize.
             */
            List<MenuItem> items;
            private float itemSize;
            private int menuWidth;
            private LinearLayout itemContainer;
            private volatile boolean inTouch;

            @SuppressLint("ClickableViewAccessibility")
            ScrollableMenu(int width, int height, int marginLeft, int marginTop) {
                super(ActivityAbstract.getActivity());
                items = new ArrayList<>();
                itemSize = height;
                menuWidth = width;
                levelFrame.addView(this);
                LayoutParams lp = new LayoutParams(menuWidth, height);
                lp.gravity = Gravity.TOP | Gravity.LEFT;
                lp.leftMargin = marginLeft;
                lp.topMargin = marginTop;
                super.setLayoutParams(lp);
                itemContainer = new LinearLayout(ActivityAbstract.getActivity());
                addView(itemContainer, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                // leading spacer so the first level can be scrolled to the middle
                TextView empty = new TextView(ActivityAbstract.getActivity());
                itemContainer.addView(empty, new LinearLayout.LayoutParams((int) (itemSize * 2), (int) itemSize));
                // Each item adds itself to items and to the container, so they must be created in
                // display order: levels first, then the locked items.
                for (int i = 0; i <= currentLevel; i++)
                    new LevelItem(i);
                for (int i = 0; i < 2; i++)
                    new LockedItem();
                ((ActivityAbstract) ActivityAbstract.getActivity()).createGame(currentLevel);

                // The first scroll waits for layout, because a HorizontalScrollView clamps
                // scrollTo to its measured content. The listener removes itself first, so it runs
                // only once.
                ViewTreeObserver vto = getViewTreeObserver();
                ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        // Below Jelly Bean only removeGlobalOnLayoutListener exists; later
                        // versions use the renamed method.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        // Scrolling by currentLevel items places that level in the middle slot
                        // behind the two-item spacer.
                        scrollTo((int) (currentLevel * itemSize), 0);
                        updateItemAlphas();
                    }
                };
                vto.addOnGlobalLayoutListener(onGlobalLayoutListener);
            }

            @Override
            public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
                super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
                Log.d("MENU", "onOverScrolled. inTouch=" + inTouch + "   scrollX=" + scrollX + "  clampedX=" + clampedX);

                // This also runs during touch scrolls and flings, not only at the edges, so
                // createGame is called repeatedly while scrolling. Rounding picks the level shown
                // in the middle: itemSize 100 and scrollX 240 give level 2, scrollX 260 level 3.
                // The scroll range ends at currentLevel items. The content is 2 spacer +
                // (currentLevel+1) level + 2 locked items wide and the view is 5 wide, so a locked
                // item is never selected.
                updateItemAlphas();
                ((ActivityAbstract) ActivityAbstract.getActivity()).createGame(Math.round(scrollX / itemSize));
                Log.d("MENU", "onOverScrolled. create game");
            }

            // fades items out with their distance from the selected one
            @SuppressLint("NewApi")
            private void updateItemAlphas() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) //setAlpha needs API 11
                {
                    // Distance is measured in items from the centred one. With itemSize 100 and
                    // scrollX 250, item 2 gets alpha 1 - 0.5/3 ≈ 0.83 and item 1 gets 0.5.
                    for (int i = 0; i < items.size(); i++) {
                        float distance = this.getScrollX() / itemSize - i;
                        float alpha = 1 - Math.max(0, Math.abs(distance) / 3f);
                        items.get(i).itemView.setAlpha(alpha);
                    }
                }
            }

            /**
             * Shows the level number counting from 1. Its text colour shows progress from the
             * stored bonus counters for that level.
             */
            class LevelItem extends MenuItem {
                int level;

                public LevelItem(int level) {
                    super();
                    this.level = level;
                    ReliefTextView itemTV = new ReliefTextView(ActivityAbstract.getActivity());
                    itemView = itemTV;
                    itemTV.setText((level + 1) + "");
                    int color = Color.GREEN;
                    // The current level is always green, and so is any other level with no stored
                    // bonus count.
                    if (level != currentLevel) {
                        int total = Storage.getInt("bonusesCount_" + level, ActivityAbstract.getActivity());
                        int found = Storage.getInt("level_" + level, ActivityAbstract.getActivity());
                        // With share r = found / total, red stays 255 until r reaches 2/3 and then
                        // falls to 0 at 1, while green is 0 up to 2/3 and rises to 255 at 1. For
                        // example, 4 of 5 found gives red 153 and green 102, so #ff996600; 5 of 5
                        // gives #ff00ff00.
                        if (total != 0) {
                            // color goes from red to green with the share of found bonuses
                            String redstr = Integer.toHexString(Math.max(0, Math.min(255, (int) (256 * (3f - found * 1f / total * 3f)))));
                            // A value below 16 gives one hex digit, which is padded so the colour
                            // string keeps its six-digit form.
                            if (redstr.length() < 2) redstr = "0" + redstr;
                            if (redstr.length() > 2) redstr = "ff";
                            String greenstr = Integer.toHexString(Math.min(255, Math.max(0, (int) (256 * (found * 1f / total * 3f - 2f)))));
                            if (greenstr.length() < 2) greenstr = "0" + greenstr;
                            if (greenstr.length() > 2) greenstr = "ff";
                            // Opaque alpha and zero blue around the computed red and green.
                            String color_str = "#ff" + redstr + greenstr + "00";
                            Log.d("TMP", color_str);
                            color = Color.parseColor(color_str);
                        }
                    }
                    itemTV.setTextColor(color);
                    itemTV.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            (int) itemSize,
                            (int) itemSize);
                    itemTV.setBackgroundResource(R.drawable.levels_separator);
                    itemContainer.addView(itemTV, params);
                    // Tapping a level centres it, creates that level's game and refreshes the
                    // fades, the same steps a scroll takes through onOverScrolled.
                    itemTV.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            scrollTo((int) (LevelItem.this.level * itemSize), 0);
                            ((ActivityAbstract) ActivityAbstract.getActivity()).createGame(LevelItem.this.level);
                            updateItemAlphas();
                        }
                    });
                }
            }

            /**
             * Image item with no click listener. Two of them follow the last level, so the list
             * has content past it.
             */
            class LockedItem extends MenuItem {
                public LockedItem() {
                    super();
                    ImageView itemIV = new ImageView(ActivityAbstract.getActivity());
                    itemView = itemIV;
                    itemIV.setBackgroundResource(R.drawable.levels_separator);
                    itemIV.setImageResource(R.drawable.zamok);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            (int) itemSize,
                            (int) itemSize);
                    itemContainer.addView(itemIV, params);
                }
            }

            /**
             * Base for list items. Its constructor appends each instance to items in creation
             * order. Subclasses set itemView right after super(), before updateItemAlphas can read
             * it.
             */
            class MenuItem {
                View itemView;

                public MenuItem() {
                    items.add(this);
                }
            }
        }
    }

    public class RatesFrame extends Movable {
        FrameLayout ratesContent;
        RatesButton ratesButton;
        public ScrollView scrollView;
        NameEntry nameEntry;

        /**
         * The three positions share one size: 90% of the shorter side wide, half the screen high,
         * centred horizontally. Position 1 has its top at mid-screen, position 0 at 94% leaving a
         * strip with the button, and position 2 at the screen bottom, fully off-screen.
         */
        public RatesFrame() {
            super(new FrameLayout(ActivityAbstract.getActivity()));
            ratesContent = controlledView;
            positions = new Position[3];
            positions[1] = new Position((int) (Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH()) * 0.9f),
                    (int) (ActivityAbstract.getScreenH() * 0.5f),
                    (int) (ActivityAbstract.getScreenH() * 0.5),
                    ActivityAbstract.getScreenW() / 2 - (int) (Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH()) * 0.9f) / 2);
            positions[0] = new Position((int) (Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH()) * 0.9f),
                    (int) (ActivityAbstract.getScreenH() * 0.5f),
                    (int) (ActivityAbstract.getScreenH() * 0.94),
                    ActivityAbstract.getScreenW() / 2 - (int) (Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH()) * 0.9f) / 2);
            positions[2] = new Position((int) (Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH()) * 0.9f),
                    (int) (ActivityAbstract.getScreenH() * 0.5f),
                    ActivityAbstract.getScreenH(),
                    ActivityAbstract.getScreenW() / 2 - (int) (Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH()) * 0.9f) / 2);
            // Starts off-screen until the rates list gets its first child, when the constructor's
            // listener picks the stored target.
            targetPositionId = 2;
            setPosition(positions[targetPositionId]);

            ImageView backgroundImage = new ImageView(ActivityAbstract.getActivity());
            // The requested bitmap size is capped at 512 per side, and FIT_XY stretches it over
            // the panel.
            backgroundImage.setImageBitmap(UtilMetods.getBitmap(ActivityAbstract.getActivity(), R.drawable.rates_fon, Math.min(512, positions[0].w), Math.min(512, positions[0].h), 0));
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);

            ratesContent.addView(backgroundImage);
            ratesButton = new RatesButton();
            ratesContent.addView(ratesButton.controlledView, ratesButton.viewParams);

            stepLenght = positions[0].h / 30;
            // frame1 spans 2% to 98% of the panel across and 28% to 98% down. The scroll view
            // below sits inside it at 4% to 96% across and 32% to 96% down.
            FrameLayout.LayoutParams frameLayoutParamsFrame1 = new FrameLayout.LayoutParams((int) (positions[0].w * 0.96f), (int) (positions[0].h * 0.70f));
            frameLayoutParamsFrame1.topMargin = (int) (positions[0].h * 0.28f);
            frameLayoutParamsFrame1.leftMargin = (int) (positions[0].w * 0.02f);
            frameLayoutParamsFrame1.gravity = Gravity.LEFT | Gravity.TOP;
            ImageView frame1 = new ImageView(ActivityAbstract.getActivity());
            frame1.setImageBitmap(UtilMetods.getBitmap(ActivityAbstract.getActivity(), R.drawable.frame1, Math.min(512, positions[0].w), Math.min(512, positions[0].h), 0));
            frame1.setScaleType(ImageView.ScaleType.FIT_XY);
            ratesContent.addView(frame1, frameLayoutParamsFrame1);

            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams((int) (positions[0].w * 0.92f), (int) (positions[0].h * 0.64f));
            frameLayoutParams.topMargin = (int) (positions[0].h * 0.32f);
            frameLayoutParams.leftMargin = (int) (positions[0].w * 0.04f);
            frameLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

            scrollView = new ScrollView(ActivityAbstract.getActivity());
            ratesContent.addView(scrollView, frameLayoutParams);
            ActivityAbstract.getAllMovable().add(this);
            // Built last because it uses positions[0] and ratesContent, which are set above, and
            // it adds its views to the panel.
            nameEntry = new NameEntry();
        }

        class RatesButton extends MyButton {
            public RatesButton() {
                // A third of the panel wide and one eighth of 48% of the screen high, with a top
                // of one eighth of its own height, centred. On 1080x1920 that is 324 by 115 at top
                // 14 and left 324.
                super(
                        new Position((int) (Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH()) * 0.9f) / 3, (int) (ActivityAbstract.getScreenH() * 0.48f) / 8,
                                (int) (ActivityAbstract.getScreenH() * 0.48f) / 8 / 8,
                                ((int) (Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH()) * 0.9f) - (int) (Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH()) * 0.9f) / 3) / 2),
                        R.drawable.button_1_fon, R.drawable.button_1_decor,
                        ActivityAbstract.getActivity().getString(R.string.gameRates), null, Color.WHITE, ActivityAbstract.getActivity(), buttonsColor, buttonPressedColor);
            }

            @Override
            public void click() {
                // Flips between collapsed (0) and open (1) and stores the result as ratesTarget
                // for the rates listener. While the panel is still at position 2, the first click
                // gives 3 % 2 = 1, which opens it.
                targetPositionId++;
                targetPositionId = targetPositionId % 2;
                Storage.setInt("ratesTarget", ActivityAbstract.getActivity(), targetPositionId);
            }
        }

        class NameEntry {
            ReliefAndShadowTextView label;

            public NameEntry() {
                // The label takes the left half and the field the right half of a row that is 80%
                // of the panel wide and 10% high, starting 10% from the left and 17% from the top.
                int inputWidth = (int) (positions[0].w * 0.8f);
                int inputHeight = (int) (positions[0].h * 0.1f);
                int inputMarginTop = (int) (positions[0].h * 0.17f);
                int inputMarginLeft = (int) (positions[0].w * 0.1f);
                label = new ReliefAndShadowTextView(ActivityAbstract.getActivity());
                label.setText(ActivityAbstract.getActivity().getString(R.string.enterName) + ":");
                label.setGravity(Gravity.CENTER);
                label.setTextColor(Color.YELLOW);
                FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(inputWidth / 2, inputHeight);
                labelParams.gravity = Gravity.LEFT | Gravity.TOP;
                labelParams.topMargin = inputMarginTop;
                labelParams.leftMargin = inputMarginLeft;
                ratesContent.addView(label, labelParams);
                nameEditText = new EditText(ActivityAbstract.getActivity());
                nameEditText.setBackgroundResource(R.drawable.frame1);
                nameEditText.setGravity(Gravity.CENTER);
                nameEditText.setTextColor(Color.BLACK);

                // The size is set in pixels at 7% of the panel height, so the text scales with the
                // panel and not with screen density.
                nameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, positions[0].h * 0.07f);
                FrameLayout.LayoutParams nameParams = new FrameLayout.LayoutParams(inputWidth / 2, inputHeight);
                nameParams.topMargin = inputMarginTop;
                nameParams.leftMargin = inputWidth / 2 + inputMarginLeft;
                nameParams.gravity = Gravity.LEFT | Gravity.TOP;
                ratesContent.addView(nameEditText, nameParams);

                nameEditText.setHint(R.string.enterName);
                nameEditText.setHintTextColor(Color.GRAY);
                nameEditText.setSingleLine();
                // This later call overrides the black set above, so the text shows white.
                nameEditText.setTextColor(Color.WHITE);
                nameEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                nameEditText.setPadding(0, 0, 0, 0);
                // A stored login is filled in only when it is longer than two characters, the same
                // length checkNameAvailability requires before asking the server.
                String login = ActivityAbstract.getLogin();
                if (login != null && login.length() > 2)
                    nameEditText.setText(login);

                // The watcher is attached after the prefill, so filling in the stored login starts
                // no name check.
                nameEditText.addTextChangedListener(nameWatcher);
                nameEditText.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                            // Enter reloads the rates list. Returning false lets the key go on to
                            // the field's default handling.
                            case KeyEvent.KEYCODE_ENTER:
                                ActivityAbstract.getNetServices().getGameRates(ratesFrame.scrollView);
                                break;
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Full-screen dimmed overlay with loading text, a spinner and a medium-rectangle banner. The
     * menu is made invisible underneath while it is shown.
     */
    class LoadingOverlay {
        RelativeLayout overlayView;

        public LoadingOverlay() {
            // If an overlay already exists, construction returns without building any views.
            if(loadingOverlay != null) {
                Log.d("Loading", "skip");
                return;
            }
            Log.d("Loading", "add");
            menuFrame.setVisibility(View.INVISIBLE);
            overlayView = new RelativeLayout(ActivityAbstract.getActivity());
            overlayView.setBackgroundColor(Color.parseColor("#99000000"));
            // swallow all touches while loading
            overlayView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning true consumes every touch, so nothing below the overlay reacts
                    // while loading.
                    return true;
                }
            });
            ActivityAbstract.getMainFrame().addView(overlayView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            LinearLayout loadLinearLayout = new LinearLayout(ActivityAbstract.getActivity());
            loadLinearLayout.setGravity(Gravity.CENTER);
            loadLinearLayout.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            overlayView.addView(loadLinearLayout, layoutParams);
            ReliefTextView loadingText = new ReliefTextView(ActivityAbstract.getActivity());
            loadingText.setText(ActivityAbstract.getActivity().getString(R.string.loadingText));
            loadingText.setTextColor(Color.WHITE);
            loadingText.setGravity(Gravity.CENTER);
            loadLinearLayout.addView(loadingText, ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH() / 10);
            loadLinearLayout.addView(new ProgressBar(ActivityAbstract.getActivity()), ActivityAbstract.getScreenH() / 10, ActivityAbstract.getScreenH() / 10);
            // The banner uses ActivityAbstract.admobBannerId, is anchored at the bottom centre and
            // loads a default AdRequest.
            AdView overlayBannerView = new AdView(ActivityAbstract.getActivity());
            overlayBannerView.setAdUnitId(ActivityAbstract.admobBannerId);
            overlayBannerView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            RelativeLayout.LayoutParams adParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            adParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            overlayView.addView(overlayBannerView, adParam);
            AdRequest.Builder builder = new AdRequest.Builder();
            overlayBannerView.loadAd(builder.build());
        }

        /**
         * Posted to the UI thread, so it can be called from any thread. Clearing loadingOverlay
         * lets a later addWait show a new overlay, and the menu becomes visible again.
         */
        void removeOverlay() {
            ActivityAbstract.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("Loading", "remove");
                    ActivityAbstract.getMainFrame().removeView(overlayView);
                    loadingOverlay = null;
                    menuFrame.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Each edit is filtered first, and the cleaned text is then checked for availability.
     */
    TextWatcher nameWatcher = new TextWatcher() {
        // Only characters contained in this string are kept; filterName removes any other
        // character.
        String allowedChars = "abcdefghijklmnopqrstuvwxyz ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0168\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The check runs on the filtered text, even before the field itself has been
            // rewritten.
            String text = filterName(s.toString());
            checkNameAvailability(text);
        }

        // strips characters that are not allowed and writes the cleaned text back to the field
        private String filterName(String text) {
            boolean haveForbidden = false;
            for (int i = 0; i < text.length(); i++) {
                String ch = text.substring(i, i + 1);
                // Removing a character shifts the next one into index i, so i is decremented to
                // test that character too.
                if (!allowedChars.contains(ch)) {
                    text = text.substring(0, i) + text.substring(i + 1);
                    i--;
                    haveForbidden = true;
                }
            }
            final String filtered = text;
            // Runs only when something was removed. The watcher is detached around setText so the
            // rewrite does not run afterTextChanged again, and the cursor is moved to the end.
            if (haveForbidden)
                ActivityAbstract.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (nameEditText != null) {
                            nameEditText.removeTextChangedListener(nameWatcher);
                            nameEditText.setText(filtered);
                            nameEditText.addTextChangedListener(nameWatcher);
                            nameEditText.setSelection(filtered.length());
                        }
                    }
                });
            return text;
        }

        // marks the name as taken, asks the server and shows an error if it is still marked a second later
        private void checkNameAvailability(final String name) {
            // An older check that is still sleeping gets an InterruptedException and ends
            // silently, without showing an error or saving a name.
            if (nameChecker != null)
                nameChecker.interrupt();
            nameChecker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // For names longer than two characters, login_<name> is set, checkName is
                        // called and the thread waits a second. If the flag is still set and
                        // server_online is true, loginError is shown; if the flag was cleared, the
                        // name is saved as login.
                        if(name.length() > 2){
                            Storage.setBoolean("login_" + name, ActivityAbstract.getActivity(), true);
                            ActivityAbstract.getNetServices().checkName(name);
                            TimeUnit.SECONDS.sleep(1);
                            if(Storage.getBoolean("login_" + name, ActivityAbstract.getActivity())) {
                                ActivityAbstract.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(Storage.getBoolean("server_online", ActivityAbstract.getActivity()))
                                         nameEditText.setError(ActivityAbstract.getActivity().getString(R.string.loginError));
                                    }
                                });
                            }else
                                Storage.setString("login", ActivityAbstract.getActivity(), name);
                        }else{
                            // Shorter names get the loginTooShort error after the same one-second
                            // wait, unless a newer edit interrupts the thread first.
                            TimeUnit.SECONDS.sleep(1);
                            ActivityAbstract.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (nameEditText != null)
                                        nameEditText.setError(ActivityAbstract.getActivity().getString(R.string.loginTooShort));
                                }
                            });
                        }

                    } catch (InterruptedException e) {
                    }
                }
            });
            // A new thread is started for every edit; only the interrupt above stops the older
            // ones.
            nameChecker.start();
        }
    };
}
