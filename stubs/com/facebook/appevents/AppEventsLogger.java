/*
 * Stand-in for the Facebook SDK's app-event logging (its AAR's dependencies do not resolve in a
 * Maven build here): it keeps and logs every event it is given.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

	private static final List<String> events = new ArrayList<String>();

	private AppEventsLogger() {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		String event = eventName + " " + valueToSum + " " + parameters;
		Log.d("Facebook", "logEvent " + event);
		synchronized (events) {
			events.add(event);
		}
	}

	public void logEvent(String eventName, Bundle parameters) {
		logEvent(eventName, 0, parameters);
	}

	/** The events logged so far, in order, each as "name valueToSum parameters". */
	public static List<String> loggedEvents() {
		synchronized (events) {
			return new ArrayList<String>(events);
		}
	}
}
