/*
 * Sends events, screen views and error reports through a Google Analytics tracker that is built on
 * first use. Every send goes through getDefaultTracker and is skipped while it returns null, which
 * happens whenever ActivityAbstract.analiticsId is null. Error reports are formatted into text and
 * sent as an event.
 */
package asd.kids_games.abstract_game;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MyAnalitics {
	private Tracker tracker;


	public void sendEvent(String category, String action){
		Tracker tracker = getDefaultTracker();
		if(tracker!=null) {
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
		}
	}

	public void sendError(Throwable throwable){
		sendError(throwable, Thread.currentThread().getName());
	}

	public void sendError(Throwable throwable, String where){
		// The one-argument overload passes the current thread name as where.
		String errMessage = "Exception|Error in thread: "+where+"\n";
		String appVersion = null;
		try {
			// If the package lookup fails, the version is left out of the message.
			appVersion = "Version:  "+ActivityAbstract.getActivity().getApplicationContext().getPackageManager().getPackageInfo(ActivityAbstract.getActivity().getApplicationContext().getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(appVersion!=null)
			errMessage+="appVersion:"+appVersion+"\n";
		if(throwable!=null) {
			throwable.printStackTrace();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);
			// The trace is cut to start at the first "Caused by" line when there is one; otherwise
			// indexOf gives -1 and Math.max keeps the whole trace.
			errMessage += sw.toString().substring(Math.max(0, sw.toString().indexOf("Caused by")));
		}
		Log.e("ERROR", errMessage);
		// The whole report travels as the action of an event in the ERROR category.
		sendEvent("ERROR", errMessage);
	}

	public void sendScreen(String screenName) {
		Tracker tracker = getDefaultTracker();
		if(tracker!=null) {
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	/**
	 * Gets the default {@link Tracker}, creating it on first use if an analytics id is set.
	 * @return tracker
	 */
	synchronized public Tracker getDefaultTracker() {
		if (tracker == null && ActivityAbstract.analiticsId!=null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(ActivityAbstract.getActivity());
			tracker = analytics.newTracker(ActivityAbstract.analiticsId);
		}
		return tracker;
	}
}
