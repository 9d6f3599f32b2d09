package asd.kids_games.abstract_game;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;

/**
 * Joins the ad networks to the activity's lifecycle. MainActivity registers the networks it uses
 * before ActivityAbstract.onCreate; the app's own ad (myAD) backs the exit dialog.
 */
public class AdsControl {
	public long lastAdTime;
	public MyAD myAD = new MyAD();
	ChartBoost chartBoost;

	public void onCreate() {
		myAD.ready = true;
		if (chartBoost != null) {
			Chartboost.startWithAppId(ActivityAbstract.getActivity(), chartBoost.appId, chartBoost.appSignature);
			Chartboost.onCreate(ActivityAbstract.getActivity());
		}
	}

	public void onStart() {
		if (chartBoost != null) Chartboost.onStart(ActivityAbstract.getActivity());
	}

	public void onResume() {
		if (chartBoost != null) Chartboost.onResume(ActivityAbstract.getActivity());
	}

	public void onPause() {
		if (chartBoost != null) Chartboost.onPause(ActivityAbstract.getActivity());
	}

	public void onStop() {
		if (chartBoost != null) Chartboost.onStop(ActivityAbstract.getActivity());
	}

	public void onDestroy() {
		myAD.ready = false;
		if (chartBoost != null) Chartboost.onDestroy(ActivityAbstract.getActivity());
	}

	/**
	 * True when an ad on screen took the back press.
	 */
	public boolean onBackPressed() {
		return chartBoost != null && Chartboost.onBackPressed();
	}

	/**
	 * The banner unit that the menu's loading overlay shows.
	 */
	public class ADMob {
		public ADMob(String adUnitId) {
			ActivityAbstract.admobBannerId = adUnitId;
		}
	}

	public class ChartBoost {
		String appId, appSignature;

		public ChartBoost(String appId, String appSignature) {
			this.appId = appId;
			this.appSignature = appSignature;
			chartBoost = this;
		}
	}

	/**
	 * The app's own ad: a frame over the main frame that leads to the store page. It is ready
	 * while the activity lives.
	 */
	public class MyAD {
		boolean ready;

		public boolean isReady() {
			return ready;
		}

		public MyAdFrame getMyAdFrame() {
			return new MyAdFrame();
		}

		public class MyAdFrame {
			public FrameLayout adFrame;

			MyAdFrame() {
				adFrame = new FrameLayout(ActivityAbstract.getActivity());
				adFrame.setBackgroundColor(Color.parseColor("#cc000000"));
				// Touches stop here, so nothing under the ad can be pressed.
				adFrame.setClickable(true);
				ActivityAbstract.getMainFrame().addView(adFrame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}

			public void remove() {
				ActivityAbstract.getMainFrame().removeView(adFrame);
			}

			public void openMarket() {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ActivityAbstract.getActivity().getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				try {
					ActivityAbstract.getActivity().startActivity(intent);
				} catch (Exception e) {
					ActivityAbstract.getMyAnalitics().sendError(e);
				}
			}
		}
	}
}
