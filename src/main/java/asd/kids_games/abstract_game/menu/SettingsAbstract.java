/*
 * Builds a square settings panel centred on the screen. It has a dimmed full-size frame that
 * swallows touches, a stretched background image, a framed scroll area holding a vertical list of
 * rows, and a close button. create() must run before the add methods, because it makes content and
 * linearLayout, which those methods fill. Each volume row writes slider changes straight into the
 * shared sound settings. The panel joins the active view stack in create() and leaves it in
 * remove(), which Back and the close button both call.
 */
package asd.kids_games.abstract_game.menu;

import static asd.kids_games.abstract_game.ActivityAbstract.getActiveViewStack;
import static asd.kids_games.abstract_game.ActivityAbstract.getActivity;
import static asd.kids_games.abstract_game.ActivityAbstract.getSound;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.R;
import asd.kids_games.abstract_game.util.UtilMetods;

public class SettingsAbstract implements ActivityAbstract.ActiveView{
	public FrameLayout frame;
	public LinearLayout linearLayout;
	/**
	 * Alpha 0xdd makes the frame mostly opaque black over whatever lies beneath.
	 */
	public int frameColor = Color.parseColor("#dd000000");
	public int w;
	public int h;
	int topOffset;
	int leftOffset;
	FrameLayout content;
	private ScrollView scrollView;

	public SettingsAbstract() {
		// The panel side is the shorter screen side. For example, 1600x1000 gives w = h = 1000,
		// topOffset 0 and leftOffset 300.
		w = Math.min(ActivityAbstract.getScreenW(),ActivityAbstract.getScreenH());
		h = w; 
		topOffset = (ActivityAbstract.getScreenH()-h)/2; 
		leftOffset = (ActivityAbstract.getScreenW()-w)/2;
	}

	public void create(){
		// Order matters: buildBackground adds content to frame, and buildScrollContent then adds
		// to content.
		buildFrame();
		buildBackground();
		buildScrollContent();
		
		getActiveViewStack().add(this);
	}
	
	private void buildBackground() {
		content = new FrameLayout(getActivity());
		LayoutParams params = new LayoutParams(w, h);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.topMargin = topOffset;
		params.leftMargin = leftOffset;
		frame.addView(content, params);
		ImageView fon = new ImageView(getActivity());
		// The bitmap is requested at no more than 512 per side, and FIT_XY stretches it over the
		// full w by h.
		fon.setImageBitmap(UtilMetods.getBitmap(getActivity(), R.drawable.rates_fon, Math.min(512, w), Math.min(512, h), 0));
		fon.setScaleType(ScaleType.FIT_XY);
		content.addView(fon);
	}
	public void addVolumeControl(){
		FrameLayout volumeBackground = new FrameLayout(getActivity());
		volumeBackground.setBackgroundResource(R.drawable.strings_fon);
		// Each row is an h/6-tall strip across the list, stacked below earlier rows in call order.
		linearLayout.addView(volumeBackground, LayoutParams.MATCH_PARENT, h/6);

		SeekBar volumeControl = new SeekBar(getActivity());
		volumeControl.setMax(100);
		// A volume of 0.75 starts the slider at 75, and the cast truncates, so 0.759 also gives
		// 75. The listener is attached after this call, so the initial value is not written back.
		volumeControl.setProgress((int) (getSound().getVolume()*100));
		volumeControl.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every change, whether from the user or from code, sets the volume to progress /
				// 100; for example, 40 gives 0.4.
				getSound().setVolume(progress/100f);
				
			}
		});
		LayoutParams params = new LayoutParams(w/2, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
		// The slider spans w/2 starting at w/3, to the right of the label, which fills the first
		// w/3 of the row.
		params.leftMargin = w/3;
		volumeBackground.addView(volumeControl, params);
		
		AutoResizeTextView volumeText = new AutoResizeTextView(getActivity());
		volumeText.setText(R.string.volume);
		volumeText.setTextColor(Color.WHITE);
		volumeText.setGravity(Gravity.CENTER);
		volumeText.setPadding(0, 3, 0, 3);
		
		volumeBackground.addView(volumeText, w/3,LayoutParams.MATCH_PARENT);
	}
	public void addMusicVolumeControl(){
		FrameLayout volumeBackground = new FrameLayout(getActivity());
		volumeBackground.setBackgroundResource(R.drawable.strings_fon);
		linearLayout.addView(volumeBackground, LayoutParams.MATCH_PARENT, h/6);

		SeekBar volumeControl = new SeekBar(getActivity());
		volumeControl.setMax(100);
		volumeControl.setProgress((int) (getSound().getMusicVolume()*100));
		volumeControl.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Same mapping as addVolumeControl, applied to the music volume.
				getSound().setMusicVolume(progress/100f);
				
			}
		});
		LayoutParams params = new LayoutParams(w/2, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
		params.leftMargin = w/3;
		volumeBackground.addView(volumeControl, params);
		
		AutoResizeTextView volumeText = new AutoResizeTextView(getActivity());
		volumeText.setText(R.string.musicVolume);
		volumeText.setTextColor(Color.WHITE);
		volumeText.setGravity(Gravity.CENTER);
		volumeText.setPadding(0, 3, 0, 3);
		
		volumeBackground.addView(volumeText, w/3,LayoutParams.MATCH_PARENT);
	}
	
	public void addAbout() {
		ReliefAndShadowTextView aboutText = new ReliefAndShadowTextView(getActivity());
		aboutText.setTextColor(Color.YELLOW);
		String versionText = "";
		try {
		   
			// Joins the version label with the installed package's versionName.
			versionText = getActivity().getString(R.string.version) +":  "+getActivity().getApplicationContext().getPackageManager().getPackageInfo(getActivity().getApplicationContext().getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
		    // If the lookup fails, the label is set without version text.
		    e.printStackTrace();
		}
		aboutText.setText(versionText);
		aboutText.setGravity(Gravity.CENTER);
		// Half the panel wide and 12% high, at the top edge, indented by a quarter so it is
		// centred. It sits above the scroll area, which starts at 0.15h. It goes into content, so
		// create() must have run first.
		LayoutParams params = new LayoutParams((int)(0.5f*w), (int)(0.12f*h));
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.topMargin = (int)(0.00f*h);
		params.leftMargin = (int)(0.25f*w);
		content.addView(aboutText, params);
	}
	private void buildScrollContent() {

		scrollView = new ScrollView(getActivity());
		scrollView.setBackgroundResource(R.drawable.frame1);
		scrollView.setPadding((int) (0.02f * w), (int) (0.02f * h), (int) (0.02f * w), (int) (0.02f * h));
		// 0.9w wide with 0.05w on each side, spanning from 0.15h down to 0.85h.
		LayoutParams params = new LayoutParams((int) (0.9f * w), (int) (0.7f * h));
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.topMargin = (int) (0.15f * h);
		params.leftMargin = (int) (0.05f * w);
		content.addView(scrollView, params);
		linearLayout = new LinearLayout(getActivity());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(linearLayout);
		
		CloseButton closeButton = new CloseButton();
		// Added after the scroll view, so the frame layout draws it on top where the two overlap.
		content.addView(closeButton.controlledView, closeButton.viewParams);
		
	}



	@Override
	public void remove() {
		// Nothing in this class attaches frame, so the detach and clearing run only if a caller
		// added it to a parent. The stack entry is dropped either way.
		ViewGroup parent = (ViewGroup) frame.getParent();
		if (parent != null) {
			parent.removeView(frame);
			frame.removeAllViews();
		}
		getActiveViewStack().remove(this);
	}

	private void buildFrame() {
		frame = new FrameLayout(getActivity());
		frame.setBackgroundColor(frameColor);
		// swallow touches so they don't reach the views underneath
		frame.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return true;
			}
		});
	}

	@Override
	public void backPressed() {
		// Back only closes the panel, with no further navigation.
		remove();
	}
	
	class CloseButton extends MyButton {

		public CloseButton() {
			// On a 1000-square panel the values are 500, 150, 840 and 250, where 250 = (1000 -
			// 500) / 2 centres the 500-wide button.
			super(new Position (SettingsAbstract.this.w/2, (int)(0.15f*SettingsAbstract.this.h), (int)(0.84f*SettingsAbstract.this.h), SettingsAbstract.this.w/4), R.drawable.button_1_fon, R.drawable.button_1_decor, getActivity().getString(R.string.Close), null, Color.WHITE, getActivity(), MenuAbstract.buttonsColor, MenuAbstract.buttonPressedColor);

		}

		@Override
		public void click() {
			SettingsAbstract.this.remove();
		}

	}

}
