// Stand-in for ByteDance's AppLog analytics SDK: keeps the events and the custom header it is given,
// for reading back.
package com.bytedance.applog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppLog {
	public static final class Event {
		public final String name;
		public final JSONObject params;

		Event(String name, JSONObject params) {
			this.name = name;
			this.params = params;
		}
	}

	private static final List<Event> s_events = new CopyOnWriteArrayList<>();
	private static volatile Map<String, Object> s_headerInfo;

	public static void onEventV3(String event, JSONObject params) {
		s_events.add(new Event(event, params));
	}

	public static void setHeaderInfo(HashMap<String, Object> custom) {
		s_headerInfo = custom == null ? null : new HashMap<>(custom);
	}

	/** Read-back: every event given, in order. */
	public static List<Event> getEvents() { return s_events; }

	/** Read-back: the custom header last set, or null. */
	public static Map<String, Object> getHeaderInfo() { return s_headerInfo; }

	public static void clearForTest() {
		s_events.clear();
		s_headerInfo = null;
	}
}
