/*
 * Builds the game's main menu screen and removes it again: a start button, a settings button, a
 * sliding level strip and a sliding rates panel with a player-name field, all inside one frame
 * added to the activity's main frame. The constructor fixes the build order, because the level
 * strip sizes itself from the start and settings buttons. Level cells, snapping and clicks call
 * createGame on the activity so the chosen level is ready before start. Typed names are filtered,
 * then checked on a background thread that replaces any earlier check. A loading overlay with an
 * ad covers the menu until the renderer reports it is loaded.
 */
package asd.kids_games.abstract_game.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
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
 * Registers itself as the only entry on the activity's active-view stack, so back presses and
 * removal are routed here while the menu is shown.
 */
public class MenuAbstract implements ActivityAbstract.ActiveView {
	/**
	 * Shared normal and pressed tints passed to every button built in this class.
	 */
	public static int buttonsColor=Color.parseColor("#99ff00ba"),
	buttonPressedColor=Color.parseColor("#99e4ff00");
	public RatesFrame ratesFrame;
	/**
	 * Holds the latest name-check thread so the next keystroke can interrupt it before starting a
	 * new one.
	 */
	public Thread nameChecker;
	public LevelSelect levelSelect;
	public SettingsButton settingsButton;
	public StartButton startButton;
	public FrameLayout menuFrame;
	public ReliefTextView start;
	public PaintASD paint;
	public EditText nameEditText;
	public ReliefTextView nameText;
	public ReliefTextView levelText;
	/**
	 * Read once in the constructor; it decides how many unlocked level cells are built and which
	 * one is scrolled to first.
	 */
	public int currentLevel;
	/**
	 * Non-null while the overlay is shown; created on the UI thread in addWait and cleared in
	 * dismiss, with the object lock guarding creation and dismissal.
	 */
	LoadingOverlay loadingOverlay;
	
	/**
	 * Order matters here: the start and settings buttons must exist before addLevelSelect, because
	 * LevelSelect reads their positions to size and place itself.
	 */
	public MenuAbstract(){
		ActivityAbstract.clearActiveStack();
		ActivityAbstract.getActiveViewStack().add(this);
		menuFrame=new FrameLayout(ActivityAbstract.getActivity());
		currentLevel=ActivityAbstract.getCurrentLevel();
		addStartButton();
		addSettingsButton();
		addRatesFrame();
		addLevelSelect();
		// The menu frame is attached to the main frame only at the end, after every child has been
		// added.
		ActivityAbstract.updateScoreAllLevels();
		//send analitics
		ActivityAbstract.getMyAnalitics().sendScreen("menu");
		// This listener is installed before the rates request below so rows arriving from it trigger it.
		// The panel waits off screen until content is added, then moves to the stored position.
		ratesFrame.scrollView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
			@Override
			public void onChildViewAdded(View parent, View child) {
				// Reads the stored target so the panel leaves its off-screen start position only
				// once content arrives; any open keyboard is closed at the same moment.
				ratesFrame.targetPositionId=Storage.getInt("ratesTarget",ActivityAbstract.getActivity());
				hideKeyboard();
			}
		});
		ActivityAbstract.getNetServices().getGameRates(ratesFrame.scrollView);
		// If the renderer is still loading, the overlay hides the menu until removeWait is called.
		if(!GameRendererASD.isLoaded()) addWait();
		ActivityAbstract.getMainFrame().addView(menuFrame);
	}
	
	/**
	 * Safe to call from any thread: the null test outside skips the post when an overlay already
	 * exists, and the second test under the lock keeps two queued runs from creating two overlays.
	 */
	public void addWait(){
		if(loadingOverlay==null) 
			ActivityAbstract.getActivity().runOnUiThread (new Runnable() {
				public void run() {
	            	synchronized(MenuAbstract.this){
	            		if(loadingOverlay==null) loadingOverlay=new LoadingOverlay();
	            	}
				}
			});
	}
	
	/**
	 * Posts removal through dismiss; loadingOverlay only becomes null once that posted run has
	 * executed on the UI thread.
	 */
	public void removeWait(){
		synchronized (this) {
			if(loadingOverlay!=null) loadingOverlay.dismiss();
		}
	}
	
	/**
	 * Full-screen dimmed layer with a loading label and spinner centred and a medium-rectangle
	 * banner at the bottom; the menu frame stays invisible while it is up.
	 */
	class LoadingOverlay {
		RelativeLayout frame;

		public LoadingOverlay() {
			if (loadingOverlay!=null){
				Log.d("Loading", "skip");
				return;
			}
			Log.d("Loading", "add");
			// The menu is hidden rather than removed, so its views keep their state and dismiss
			// only has to make it visible again.
			menuFrame.setVisibility(View.INVISIBLE);
			frame=new RelativeLayout(ActivityAbstract.getActivity());
			frame.setBackgroundColor(Color.parseColor("#99000000"));
			// Returning true consumes every touch, so nothing under the overlay can be pressed
			// while loading.
			frame.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			ActivityAbstract.getMainFrame().addView(frame,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			LinearLayout layout=new LinearLayout(ActivityAbstract.getActivity());
			layout.setGravity(Gravity.CENTER);
			layout.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			frame.addView(layout,lp);
			ReliefTextView loadingtext=new ReliefTextView(ActivityAbstract.getActivity());
			loadingtext.setText(ActivityAbstract.getActivity().getString(R.string.loadingText));
			loadingtext.setTextColor(Color.WHITE);
			loadingtext.setGravity(Gravity.CENTER);
			// Label spans the full screen width and one tenth of its height; the progress bar
			// below it is a square of that same tenth.
			layout.addView(loadingtext,ActivityAbstract.getScreenW(),ActivityAbstract.getScreenH()/10);
			layout.addView(new ProgressBar(ActivityAbstract.getActivity()),ActivityAbstract.getScreenH()/10, ActivityAbstract.getScreenH()/10);
			// Create an ad.
			final AdView adView = new AdView(ActivityAbstract.getActivity());
			adView.setAdUnitId(ActivityAbstract.admobBannerId);
			adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
			lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			// Add the AdView to the view hierarchy.
			frame.addView(adView,lp);
			// Create an ad request.
			AdRequest adRequest = new AdRequest.Builder().build();
			// Start loading the ad.
			adView.loadAd(adRequest);
		}
		
		/**
		 * Runs on the UI thread because it removes views; it also resets the outer field so a
		 * later addWait can build a new overlay.
		 */
		void dismiss(){
			ActivityAbstract.getActivity().runOnUiThread (new Runnable() {
				public void run() {
					Log.d("Loading", "remove");
					ActivityAbstract.getMainFrame().removeView(frame);
					loadingOverlay=null;
					menuFrame.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Depends on startButton and settingsButton already being set, since LevelSelect reads their
	 * first positions.
	 */
	public void addLevelSelect(){
		levelSelect=new LevelSelect();
		menuFrame.addView(levelSelect.frame,levelSelect.viewParams);
	}
		
	public void addRatesFrame(){
		ratesFrame =new RatesFrame();
		menuFrame.addView(ratesFrame.controlledView,ratesFrame.viewParams);	
	}
	
	/**
	 * Undoes the constructor: detaches the frame, leaves the active stack, unregisters both
	 * movable panels and clears the activity's menu reference; an overlay still showing is
	 * dismissed too.
	 */
	@Override
	public void remove(){
		ActivityAbstract.getMainFrame().removeView(menuFrame);
		ActivityAbstract.getActiveViewStack().remove(this);
		menuFrame.setOnTouchListener(null);
		ActivityAbstract.getAllMovable().remove(levelSelect);
		ActivityAbstract.getAllMovable().remove(ratesFrame);
		ActivityAbstract.menu=null;
		if(loadingOverlay!=null) loadingOverlay.dismiss();
	}

	/**
	 * Panel with two positions: position 1 shows the whole strip, position 0 moves it up by
	 * buttonHeightExtra so only the level button stays on screen. The button toggles between them
	 * and the choice is stored under "levelsTarget".
	 */
	public class LevelSelect extends Movable{
		FrameLayout frame;
		public ScrollableMenu scrollableMenu;
		LevelSelectButton levelButton;

		public LevelSelect(){
			super(new FrameLayout(ActivityAbstract.getActivity()));
			int frameWidth,bottomBound;
			// Portrait example on 1080x1920: settings is 180 square, start top is 652, so
			// bottomBound is 652-180=472 and frameWidth 1080; cellHeight becomes
			// min((472-180)*0.9=262, 1080/5.5=196)=196. In landscape the strip keeps clear of two
			// settings-button widths on each side.
			if (ActivityAbstract.getScreenH()>ActivityAbstract.getScreenW()){
				bottomBound=startButton.positions[0].top-settingsButton.positions[0].h;
				frameWidth=ActivityAbstract.getScreenW();
			}else{
				bottomBound=startButton.positions[0].top;
				frameWidth=ActivityAbstract.getScreenW()-4*settingsButton.positions[0].w;
			}
			int buttonHeight=settingsButton.positions[0].h;
			// size of one level cell; the level strip is 5.5 cells wide
			int cellHeight=(int) Math.min((bottomBound-buttonHeight)*0.9f, frameWidth/5.5f);
			// Width is recomputed from the cell size so exactly 5.5 cells fit; in the example
			// 196*5.5 gives 1078, and frameLeft becomes (1080-1078)/2=1.
			frameWidth=(int) (cellHeight*5.5f);
			int buttonHeightExtra=(int) (cellHeight*1.2f);
			int buttonWidth=settingsButton.positions[0].w*2;
			int frameHeight=buttonHeight+buttonHeightExtra;
			int frameTop;
			if (ActivityAbstract.getScreenH()>ActivityAbstract.getScreenW())
				frameTop=settingsButton.positions[0].h+(bottomBound-frameHeight)/2;
			else
				frameTop=(bottomBound-frameHeight)/2;
			int frameLeft=(ActivityAbstract.getScreenW()-frameWidth)/2;
				
			// Position arguments are width, height, top, left. With the example numbers the strip
			// background is 235 high, the frame 415, top 180+(472-415)/2=208 when shown, and top
			// -235 when hidden.
			positions=new Position[2];
			positions[1]=new Position(frameWidth,frameHeight,frameTop,frameLeft);
			positions[0]=new Position(frameWidth,frameHeight,-buttonHeightExtra,frameLeft);
			// Movement step is one thirtieth of the frame height.
			stepLenght=frameHeight/30;
			targetPositionId=Storage.getInt("levelsTarget", ActivityAbstract.getActivity());
			setPosition(positions[targetPositionId]);
			
			frame=controlledView;
				
			ImageView back=new ImageView(ActivityAbstract.getActivity());
			back.setImageBitmap(UtilMetods.getBitmap(ActivityAbstract.getActivity(), R.drawable.frame2,Math.min(frameWidth,500),Math.min(frameHeight,100),0));
			back.setScaleType(ImageView.ScaleType.FIT_XY);
			frame.addView(back, frameWidth, buttonHeightExtra);

			// The scroller is five cells wide, offset a quarter cell from the left and a tenth of
			// a cell from the top.
			scrollableMenu=new ScrollableMenu(cellHeight*5,cellHeight,(int) (cellHeight*0.25f), cellHeight/10);
			levelButton=new LevelSelectButton(new Position(buttonWidth,buttonHeight,buttonHeightExtra,(frameWidth-buttonWidth)/2),R.drawable.button_1_fon ,R.drawable.button_1_decor,ActivityAbstract.getActivity().getString(R.string.level),null,Color.WHITE);
			frame.addView(levelButton.controlledView,levelButton.viewParams);
			
			ActivityAbstract.getAllMovable().add(this);
		}
		
		class LevelSelectButton extends MyButton {
			public LevelSelectButton(Position pos, int backId, int foreId,
					String text, Integer iconId, int textColor) {
				super(pos, backId, foreId, text, iconId, textColor,
						ActivityAbstract.getActivity(), buttonsColor,buttonPressedColor);
			}

			@Override
			public void click() {
				// Alternates targetPositionId between 0 and 1 and stores it; click itself does not
				// move the view.
				LevelSelect.this.targetPositionId=(LevelSelect.this.targetPositionId+1)%2;
				Storage.setInt("levelsTarget",ActivityAbstract.getActivity(), LevelSelect.this.targetPositionId);
			}
		}
		
		/**
		 * Horizontal strip of level cells that snaps to whole cells after a drag and keeps the
		 * game of the centred cell created. A leading spacer two cells wide means scrolling to
		 * level*cellSize puts level's cell in the middle slot of the five-cell viewport.
		 */
		public class ScrollableMenu extends HorizontalScrollView{
			CountDownTimer scrollTimer;
			private LinearLayout cellContainer;
			List<Cell> cells=new ArrayList<>();
			private int contentWidth;
			private float cellSize;
			/**
			 * Written on touch events and read when the snap timer finishes, so a new touch within
			 * the 100 ms window cancels the pending snap.
			 */
			private volatile boolean touching;

			@SuppressLint("ClickableViewAccessibility") ScrollableMenu(int contentWidth, int cellHeight, int x, int y) {
				super(ActivityAbstract.getActivity());
				this.cellSize=cellHeight;
				this.contentWidth=contentWidth;
				frame.addView(this);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.contentWidth, cellHeight);
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				layoutParams.leftMargin = x;
				layoutParams.topMargin = y;
		      	super.setLayoutParams(layoutParams);
		      	
		      	this.setOnTouchListener(new View.OnTouchListener() {
		      		
		      	      // Down and move cancel any pending snap timer; up and cancel start a 100 ms
		      	      // timer that snaps. Returning false leaves normal scrolling to the view.
		      	      public boolean onTouch(View v, MotionEvent event) {
		      	      	switch (event.getAction()) {
		      	    		case MotionEvent.ACTION_DOWN:
		      	            case MotionEvent.ACTION_MOVE:
		      	    			touching=true;
		      	    			if (scrollTimer!=null)
		      	    				scrollTimer.cancel();
		      	            	break;
		      	            case MotionEvent.ACTION_UP:
		      	            case MotionEvent.ACTION_CANCEL:
		      	            	touching=false;
		      	            	// snap to the nearest cell shortly after the finger is lifted
		      	            	scrollTimer = new CountDownTimer(100, 100) {
									
									@Override
									public void onTick(long millisUntilFinished) {
									}
									
									@Override
									public void onFinish() {
										// Rounds the scroll offset to the nearest cell: with
										// cellSize 100, scrollX 260 gives d=60, above 50, so it
										// animates to 300; scrollX 230 gives d=30 and goes to 200.
										if(touching) return;
										float d = ScrollableMenu.this.getScrollX() % cellSize;
									  	if (d > ScrollableMenu.this.cellSize/2.0f)
									  		animateScrollTo((int) (ScrollableMenu.this.getScrollX()-d+cellSize));
									  	else
									  		animateScrollTo((int) (ScrollableMenu.this.getScrollX()-d));
				    		      		Log.i("myTimer", "finish");
									}
				    		      		
				    		    } .start();
		      	            	// Keeps click handling consistent for accessibility, as the lint
		      	            	// suppression above expects.
		      	            	v.performClick();
		      	            break;
		      	        }
		      	        return false;
		      	    }
				});
		      	// Create a LinearLayout
				cellContainer=new LinearLayout(ActivityAbstract.getActivity());
				super.addView(cellContainer,LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
				
				// Spacer two cells wide before level 0, so the first level can sit in the centre
				// slot.
				cellContainer.addView(new TextView(ActivityAbstract.getActivity()),new LinearLayout.LayoutParams((int) (cellHeight*2f),cellHeight));
				
				// One unlocked cell per level from 0 up to currentLevel, then two locked cells;
				// Cell adds each to the cells list in this order, so list index equals level
				// number for unlocked cells.
				for(int i=0;i<=currentLevel;i++) new LevelCell(i);
				for(int i=0;i<2;i++) new LockedCell();	
				
				((ActivityAbstract) ActivityAbstract.getActivity()).createGame(currentLevel);

				// Runs once after the first layout, when the content has a width; the listener
				// removes itself first so later layouts do not reset the scroll. It then scrolls
				// to the current level and sets cell fading.
				ViewTreeObserver.OnGlobalLayoutListener glListener=new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					@SuppressLint("NewApi") public void onGlobalLayout() {
						if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
							ScrollableMenu.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						else ScrollableMenu.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						scrollTo((int) (currentLevel*cellSize), 0);
						updateCellAlpha();
					}
				};
				this.getViewTreeObserver().addOnGlobalLayoutListener(glListener);
			}
			
			@Override
		    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
				// Only while a finger is down: applies the scroll position, refreshes fading and,
				// when the cell under the centre changes, creates that level's game.
				if(touching) { 
					this.scrollTo(scrollX, 0); 
					updateCellAlpha();
					if (ActivityAbstract.getLevel().level!=(int) (this.getScrollX()/this.cellSize)) {
						((ActivityAbstract) ActivityAbstract.getActivity()).createGame((int) (this.getScrollX()/this.cellSize));
						Log.d("MENU","onOverScrolled. create game");
					}
				}
			}
			
			/**
			 * Fades cells by distance from the centred one: alpha is 1 minus a third of the
			 * distance in cells, so a cell 1.5 cells away gets 0.5. Alpha needs API 11, so older
			 * devices skip fading.
			 */
			@SuppressLint("NewApi") private void updateCellAlpha() {
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
				for (int i=0;i<cells.size();i++){
					cells.get(i).view.setAlpha(1f-Math.max(0,Math.abs(getScrollX()*1f/cellSize-i)/3f));
				}
			}

			/**
			 * Linear scroll animation over 300 ms in ten ticks of 30 ms. step is the total
			 * distance, and each tick places the view at finalPos minus the share of step still
			 * remaining, so it starts near the current offset and ends at finalPos.
			 */
			void animateScrollTo(final int finalPos){
				final int stepCount=10;
				final int stepTime=300/stepCount;
				final int step=finalPos-getScrollX();
				CountDownTimer timer=new CountDownTimer(300,stepTime) {
					@Override
					public void onTick(long millisUntilFinished) {
						ScrollableMenu.this.scrollTo((int) (finalPos-step*(millisUntilFinished*1f/300f)), 0);
				    	updateCellAlpha();					}
					
					@Override
					public void onFinish() {
						ScrollableMenu.this.scrollTo(finalPos, 0);
				    	// Once settled, the game is created for the cell now in the centre unless
				    	// that level is already loaded.
				    	int i=(int) (getScrollX()/cellSize);
				    	if (ActivityAbstract.getLevel().level!=i) 
				    		((ActivityAbstract) ActivityAbstract.getActivity()).createGame(i);
						updateCellAlpha();
					}
				};
				timer.start();
			}
			
			/**
			 * Label shows level+1. The current level is green; finished levels are tinted from red
			 * to green by score over bonuses, and a level with no stored bonuses stays green.
			 */
			class LevelCell extends Cell{
				int level;
						
				public LevelCell(int level) {
					super();
					this.level=level;
					ReliefTextView cell=new ReliefTextView(ActivityAbstract.getActivity());
					view=cell;
					cell.setText(""+(level+1));
					int color=Color.GREEN;
					if (level!=currentLevel){
						int bonuses=Storage.getInt("bonusesCount_"+level,ActivityAbstract.getActivity());
						int score=Storage.getInt("level_"+level,ActivityAbstract.getActivity());
						if(bonuses!=0){
							// Red falls and green rises with ratio=score/bonuses: ratio 0.5 gives
							// red 384 clamped to ff and green negative clamped to 00, so red;
							// ratio 1 gives red 00 and green ff; ratio 0.8 gives red 99 and green
							// 66.
							String r=Integer.toHexString(Math.max(0, Math.min(255, (int)(256f*(3f-(score*1f/bonuses)*3f)))));
							if (r.length()<2)
								r="0"+r;
							if (r.length()>2)
								r="ff";
							String g=Integer.toHexString(Math.min(255, Math.max(0, (int)(256f*(score*1f/bonuses*3f-2f)))));
							if (g.length()<2)
								g="0"+g;
							if (g.length()>2)
								g="ff";
							String colorString="#ff"+r+g+"00";
							Log.d("TMP",colorString);
							color=Color.parseColor(colorString);
						}
					}
					cell.setTextColor(color);
					cell.setGravity(Gravity.CENTER);
					// Add item to the container
					cellContainer.addView(cell, new LinearLayout.LayoutParams((int) cellSize,(int) cellSize));
				    // Tapping a cell jumps straight to it without animation and creates its
				    // level's game.
				    cell.setOnClickListener(new View.OnClickListener() {
				            public void onClick(View v) {
				                ScrollableMenu.this.scrollTo((int) (level*cellSize), 0); 
								((ActivityAbstract)ActivityAbstract.getActivity()).createGame(level);
								updateCellAlpha();
				            }
				    });
					cell.setBackgroundResource(R.drawable.levels_separator);
				}
			}

			/**
			 * Base for strip entries; its constructor registers each cell in cells, which
			 * updateCellAlpha walks by index.
			 */
			class Cell{
				View view;
				
				public Cell(){
					cells.add(this);
				}
			}
			
			/**
			 * Padlock entry after the last unlocked level, with no click listener.
			 */
			class LockedCell extends Cell{
				
				public LockedCell(){
					super();
					ImageView cell=new ImageView(ActivityAbstract.getActivity());
					view=cell;
					cell.setBackgroundResource(R.drawable.levels_separator);
					cell.setImageResource(R.drawable.zamok);
			        // Add item to the container
					cellContainer.addView(cell, new LinearLayout.LayoutParams((int) cellSize,(int) cellSize));
				}
			}
			
		}

	}

	/**
	 * Hides the keyboard, starts the loaded level if there is one, reports the screen and score,
	 * then tears the menu down through remove.
	 */
	public void startClick(){
		Log.d("Menu","start");
		hideKeyboard();
		if (ActivityAbstract.getLevel()!=null) ActivityAbstract.getLevel().start();
		//send statistic
		ActivityAbstract.getMyAnalitics().sendScreen("game. level:"+currentLevel);
		ActivityAbstract.updateScoreCurrentLevel();
		remove();
	}
	
	/**
	 * Builds a settings panel with volume and about sections; create runs first, before the
	 * sections are added.
	 */
	public SettingsAbstract createSettings(){
		SettingsAbstract settings=new SettingsAbstract();
		settings.create();
		settings.addVolumeControl();
		settings.addAbout();
		return settings;
	}
	
	public void addStartButton(){
		startButton=new StartButton();
		menuFrame.addView(startButton.buttonFrame);
	}

	public class StartButton extends MyButton {
		
		/**
		 * Height is 14% of screen height and width three times that; top sits at 34% of the height
		 * and left centres it horizontally. LevelSelect reads this top as the lower edge of its
		 * space.
		 */
		public StartButton() {
			super(new Position(
					(int)(ActivityAbstract.getScreenH()*0.14f)*3,
					(int)(ActivityAbstract.getScreenH()*0.14f),
					(int)(ActivityAbstract.getScreenH()*0.34f),
					(int)(ActivityAbstract.getScreenW()-ActivityAbstract.getScreenH()*0.14f*3)/2),
					R.drawable.button_0_fon, R.drawable.button_0_decor, ActivityAbstract.getActivity().getString(R.string.startButton), null, Color.WHITE, ActivityAbstract.getActivity(),buttonsColor,buttonPressedColor);
		}

		@Override
		public void click() {
			startClick();
		}
	}
	
	public void addSettingsButton(){
		settingsButton=new SettingsButton();
		menuFrame.addView(settingsButton.buttonFrame);
	}
	
	public class SettingsButton extends MyButton {
		
		/**
		 * Square of one sixth of the shorter screen side in the top-left corner, with an icon and
		 * no text.
		 */
		public SettingsButton() {
			super(new Position(Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH())/6,
					Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH())/6,
					0,
					0),
					R.drawable.button_1_fon,R.drawable.button_1_decor,null,R.drawable.settings,0,ActivityAbstract.getActivity(),buttonsColor,buttonPressedColor);
		}

		
		@Override
		public void click() {
			// Each click builds a new settings panel and places it over the menu inside menuFrame.
			SettingsAbstract settings=createSettings();	
			menuFrame.addView(settings.frame);
		}
	}
	
	/**
	 * Rates panel with three positions, all 90% of the shorter side wide, half the screen high and
	 * centred: 1 starts at mid-screen, 0 at 94% of the height so only its top strip shows, and 2
	 * fully below the screen.
	 */
	public class RatesFrame extends Movable {
		FrameLayout frame;
		public ScrollView scrollView;
		NameField nameField;
		RatesButton ratesButton;
		
		class RatesButton extends MyButton{
			public RatesButton(){
				// Width is a third of the panel width and height one eighth of 48% of the screen,
				// close to the 6% that position 0 leaves visible; it sits an eighth of its own
				// height from the top, centred.
				super(new Position((int) (Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH())*0.9f)/3,
						((int) (ActivityAbstract.getScreenH()*0.48f))/8,
						((int) (ActivityAbstract.getScreenH()*0.48f))/8/8,
						((int) (Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH())*0.9f)-(int) (Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH())*0.9f)/3)/2),
						R.drawable.button_1_fon,R.drawable.button_1_decor,ActivityAbstract.getActivity().getString(R.string.gameRates),null,Color.WHITE,ActivityAbstract.getActivity(),buttonsColor,buttonPressedColor);
			}

			@Override
			public void click() {
				// Cycles with %2, so the button only switches between positions 0 and 1; position
				// 2 is only used at construction.
				ratesFrame.targetPositionId=(ratesFrame.targetPositionId+1)%2;
				Storage.setInt("ratesTarget",ActivityAbstract.getActivity(), ratesFrame.targetPositionId);
			}
			
		}
		
		public RatesFrame() {
			super(new FrameLayout(ActivityAbstract.getActivity()));
			
			positions=new Position[3];
			positions[1]=new Position((int) (Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH())*0.9f), 
					(int) (ActivityAbstract.getScreenH()*0.5f), 
					(int) (ActivityAbstract.getScreenH()*0.5), 
					ActivityAbstract.getScreenW()/2-(int)(Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH())*0.9f)/2);
			positions[0]=new Position((int) (Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH())*0.9f), 
					(int) (ActivityAbstract.getScreenH()*0.5f),
					(int) (ActivityAbstract.getScreenH()*0.94), 
					ActivityAbstract.getScreenW()/2-(int)(Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH())*0.9f)/2);
			positions[2]=new Position((int) (Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH())*0.9f), 
					(int) (ActivityAbstract.getScreenH()*0.5f),
					ActivityAbstract.getScreenH(), 
					ActivityAbstract.getScreenW()/2-(int)(Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH())*0.9f)/2);
			// Starts off screen; the constructor's hierarchy listener moves it to the stored
			// target once rates rows are added.
			targetPositionId=2;
			setPosition(positions[targetPositionId]);
			
			frame=controlledView;
			ImageView back=new ImageView(ActivityAbstract.getActivity());
			back.setImageBitmap(UtilMetods.getBitmap(ActivityAbstract.getActivity(), R.drawable.rates_fon,Math.min(512,positions[0].w),Math.min(512,positions[0].h),0));
			back.setScaleType(ImageView.ScaleType.FIT_XY);
			frame.addView(back);
			ratesButton = new RatesButton();
			frame.addView(ratesButton.controlledView,ratesButton.viewParams);
			// Movement step is one thirtieth of the panel height.
			stepLenght=positions[0].h/30;
			// Inner frame image covers 96% by 70% of the panel from 28% down; the scroll view
			// below is inset 2% more on each side so the frame shows as a border.
			FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams((int) (positions[0].w*0.96f), (int) (positions[0].h*0.70f));
			lp.topMargin=(int) (positions[0].h*0.28f);
			lp.leftMargin=(int) (positions[0].w*0.02f);
			lp.gravity=Gravity.TOP | Gravity.LEFT;
			ImageView frame1=new ImageView(ActivityAbstract.getActivity());
			frame1.setImageBitmap(UtilMetods.getBitmap(ActivityAbstract.getActivity(), R.drawable.frame1,Math.min(512,positions[0].w),Math.min(512,positions[0].h),0));
			frame1.setScaleType(ImageView.ScaleType.FIT_XY);
			frame.addView(frame1, lp);
			
			lp=new FrameLayout.LayoutParams((int) (positions[0].w*0.92f), (int) (positions[0].h*0.64f));
			lp.topMargin=(int) (positions[0].h*0.32f);
			lp.leftMargin=(int) (positions[0].w*0.04f);
			lp.gravity=Gravity.TOP | Gravity.LEFT;
			scrollView=new ScrollView(ActivityAbstract.getActivity());
			frame.addView(scrollView,lp);
			
			ActivityAbstract.getAllMovable().add(this);
			// Built last, as it adds its label and field on top of the images and scroll view
			// already in frame.
			nameField=new NameField();
		}
		
		/**
		 * Label and EditText share a row 80% of the panel wide, starting 10% from the left and 17%
		 * down, each taking half.
		 */
		class NameField{
			ReliefAndShadowTextView label;
			public NameField(){
				int width=(int) (RatesFrame.this.positions[0].w*0.8f);
				int height=(int) (RatesFrame.this.positions[0].h*0.1f);
				int top=(int) (RatesFrame.this.positions[0].h*0.17f);
				int left=(int) (RatesFrame.this.positions[0].w*0.1f);
				label=new ReliefAndShadowTextView(ActivityAbstract.getActivity());
				label.setText(ActivityAbstract.getActivity().getString(R.string.enterName)+":");
				label.setGravity(Gravity.CENTER);
				label.setTextColor(Color.YELLOW);
				FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(width/2, height);
				lp.gravity=Gravity.TOP|Gravity.LEFT;
				lp.topMargin=top;
				lp.leftMargin=left;
				frame.addView(label,lp);
				nameEditText=new EditText(ActivityAbstract.getActivity());
				nameEditText.setBackgroundResource(R.drawable.frame1);
				nameEditText.setGravity(Gravity.CENTER);
				nameEditText.setTextColor(Color.BLACK);
				nameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,RatesFrame.this.positions[0].h*0.07f);
				lp=new FrameLayout.LayoutParams(width/2, height);
				lp.topMargin=top;
				lp.leftMargin=left+width/2;
				lp.gravity=Gravity.TOP|Gravity.LEFT;
				frame.addView(nameEditText,lp);
				nameEditText.setHint(R.string.enterName);
				nameEditText.setHintTextColor(Color.GRAY);
				nameEditText.setSingleLine();
				nameEditText.setTextColor(Color.WHITE);
				nameEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
				nameEditText.setPadding(0, 0, 0, 0);
				// A saved login is shown only if it is longer than two characters, the same
				// minimum that checkName accepts.
				String name=ActivityAbstract.getLogin();
				if(name!=null&&name.length()>2){
					nameEditText.setText(name);
				}
				// The watcher is attached after the preset text, so filling in a saved login does
				// not trigger a name check.
				nameEditText.addTextChangedListener(nameWatcher);
				
				// Enter reloads the rates list; returning false lets the field handle the key
				// normally too.
				nameEditText.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						switch (keyCode) {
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
	 * Does nothing before the name field exists; otherwise closes the soft keyboard tied to that
	 * field's window.
	 */
	public void hideKeyboard(){
		if (nameEditText!=null){
			InputMethodManager inputManager = (InputMethodManager)
	                ActivityAbstract.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(nameEditText.getWindowToken(),
	                           0);

		}
	}
	
	/**
	 * Filters each edit to allowed characters, then checks the name in the background; filtering
	 * and checking both start from afterTextChanged.
	 */
	TextWatcher nameWatcher=new TextWatcher() {
		
		// Only characters found in this string survive filtering.
		String allowedChars="abcdefghijklmnopqrstuvwxyz ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0168\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			checkName(filter(s.toString()));
		}
		
		// removes characters that are not allowed and writes the cleaned text back to the field
		private String filter(String s){
			String s1;
			boolean changed=false;
			// After a removal the index is stepped back so the character that moved into slot i is
			// tested too; "ab!c" loses "!" at index 2 and "c" is then tested at index 2.
			for(int i=0;i<s.length();i++){
				s1=s.substring(i, i+1);
				if(!allowedChars.contains(s1)){
					s=s.substring(0,i)+s.substring(i+1);
					i--;
					changed=true;
				}
			}
			// The watcher is detached around setText so writing the filtered text does not fire
			// afterTextChanged again; the cursor is then put at the end.
			if (changed){
				final String result=s;
				ActivityAbstract.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if(nameEditText!=null){
							nameEditText.removeTextChangedListener(nameWatcher);
							nameEditText.setText(result);
							nameEditText.addTextChangedListener(nameWatcher);
							nameEditText.setSelection(result.length());
						}
					}
				});
			}
			return s;
		}
		
		private void checkName(final String name){
			// Interrupting the previous thread makes its one-second sleep throw, and the empty
			// catch ends it, so only the latest name leads to a result.
			if (nameChecker!=null) nameChecker.interrupt();
			nameChecker=new Thread(new Runnable() {
				public void run() {
					try{
						// Names of three or more characters set a "login_"+name flag, ask the net
						// service to check the name, then wait a second.
						if(name.length()>2){
							Storage.setBoolean("login_"+name,ActivityAbstract.getActivity(),true);
							ActivityAbstract.getNetServices().checkName(name);
							TimeUnit.SECONDS.sleep(1);
							// If the flag is still set after the wait, the error is shown only
							// when "server_online" is stored as true; if something cleared the
							// flag, the name is saved as the login.
							if(Storage.getBoolean("login_"+name,ActivityAbstract.getActivity()))
								ActivityAbstract.getActivity().runOnUiThread(new Runnable() {
									public void run() {
										if(Storage.getBoolean("server_online",ActivityAbstract.getActivity()))
											nameEditText.setError(ActivityAbstract.getActivity().getString(R.string.loginError));
									}
								});
							else Storage.setString("login",ActivityAbstract.getActivity(), name);
						}
						else{
							// Short names get a too-short error after the same one-second delay,
							// so typing within that second cancels it.
							TimeUnit.SECONDS.sleep(1);
							ActivityAbstract.getActivity().runOnUiThread(new Runnable() {
								public void run() {
									if(nameEditText!=null)
										nameEditText.setError(ActivityAbstract.getActivity().getString(R.string.loginTooShort));
								}
							});
						}
					} catch (InterruptedException e) {
					}
				}
			});
			nameChecker.start();
		}
	};
	
	/**
	 * Back on the menu starts the exit flow instead of going to a previous view.
	 */
	@Override
	public void backPressed() {
		new ExitAPP();
	}

}
