// Stand-in for the push service's client (Firebase Cloud Messaging), which is served only as an
// Android archive and needs Google's push server: the members that this program calls, no more.
package com.google.firebase.messaging;

import java.util.Map;

/** A push message: its sender, its data payload and, when it has one, its notification payload. */
public class RemoteMessage {

	private final String from;
	private final Map<String, String> data;
	private final Notification notification;

	public RemoteMessage(String from, Map<String, String> data, Notification notification) {
		this.from = from;
		this.data = data;
		this.notification = notification;
	}

	public String getFrom() {
		return from;
	}

	public Map<String, String> getData() {
		return data;
	}

	/** null for a data-only message. */
	public Notification getNotification() {
		return notification;
	}

	public static class Notification {

		private final String title;
		private final String body;

		public Notification(String title, String body) {
			this.title = title;
			this.body = body;
		}

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}
	}
}
