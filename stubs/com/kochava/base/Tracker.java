/*
 * Stand-in for the Kochava tracker (not served here): it keeps the configuration and the events
 * it is sent, and hands an attribution to the registered listener when the run delivers one.
 */
package com.kochava.base;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Tracker {

	private static Configuration configuration;
	private static String deviceId;
	private static final List<Event> events = new ArrayList<Event>();

	public static synchronized void configure(Configuration config) {
		configuration = config;
		if (deviceId == null) {
			deviceId = "KA" + UUID.randomUUID().toString().replace("-", "");
		}
	}

	public static synchronized String getDeviceId() {
		return deviceId == null ? "" : deviceId;
	}

	public static synchronized void sendEvent(Event event) {
		if (configuration == null) {
			Log.w("Kochava", "event before configure dropped: " + event);
			return;
		}
		event.data.put("app_guid", configuration.appGuid);
		events.add(event);
	}

	/** The run's part: the attribution the tracker's server would send. */
	public static void deliverAttribution(String attribution) {
		AttributionListener listener;
		synchronized (Tracker.class) {
			listener = configuration == null ? null : configuration.attributionListener;
		}
		if (listener != null) {
			listener.onAttributionReceived(attribution);
		}
	}

	/** The events sent so far, in order. */
	public static synchronized List<Event> events() {
		return new ArrayList<Event>(events);
	}

	public static class Configuration {
		private String appGuid;
		private int logLevel;
		private AttributionListener attributionListener;

		public Configuration(Context context) {
		}

		public Configuration setAppGuid(String appGuid) {
			this.appGuid = appGuid;
			return this;
		}

		public Configuration setLogLevel(int logLevel) {
			this.logLevel = logLevel;
			return this;
		}

		public Configuration setAttributionListener(AttributionListener listener) {
			this.attributionListener = listener;
			return this;
		}
	}

	public static class Event {
		/** The event's name (a custom name, or the standard type's number) and its fields. */
		public final String name;
		public final Map<String, Object> data = new LinkedHashMap<String, Object>();

		public Event(int standardType) {
			this.name = String.valueOf(standardType);
		}

		public Event(String customName) {
			this.name = customName;
		}

		private Event put(String key, Object value) {
			data.put(key, value);
			return this;
		}

		public Event setName(String value) {
			return put("name", value);
		}

		public Event setUserId(String value) {
			return put("user_id", value);
		}

		public Event setCurrency(String value) {
			return put("currency", value);
		}

		public Event setContentId(String value) {
			return put("content_id", value);
		}

		public Event setContentType(String value) {
			return put("content_type", value);
		}

		public Event setPrice(double value) {
			return put("price", value);
		}

		public Event setOrderId(String value) {
			return put("order_id", value);
		}

		public Event setLevel(String value) {
			return put("level", value);
		}

		public Event setDescription(String value) {
			return put("description", value);
		}

		public Event setRegistrationMethod(String value) {
			return put("registration_method", value);
		}

		public Event setGooglePlayReceipt(String receipt, String signature) {
			put("receipt", receipt);
			return put("receipt_signature", signature);
		}

		public Event addCustom(String key, String value) {
			return put(key, value);
		}

		@Override
		public String toString() {
			return name + data;
		}
	}
}
