// Stand-in for the AIR runtime's com.adobe.fre.FREContext: an extension's context, which the host
// gives the app's Activity and whose status events reach the ActionScript side. Here the host's
// part hands in the Activity with setActivity and listens with setStatusEventListener.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
	/** What stands for the ActionScript side's StatusEvent handler. */
	public interface StatusEventListener {
		void onStatusEvent(String code, String level);
	}

	private Activity activity;
	private StatusEventListener statusEventListener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setStatusEventListener(StatusEventListener listener) {
		this.statusEventListener = listener;
	}

	/**
	 * Calls the listener synchronously here; AIR dispatches the event asynchronously.
	 */
	public void dispatchStatusEventAsync(String code, String level) {
		StatusEventListener listener = statusEventListener;
		if (listener != null) {
			listener.onStatusEvent(code, level);
		}
	}
}
