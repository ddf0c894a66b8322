// Stand-in for the Facebook SDK's GameRequestContent: a game request's recipient or suggestions,
// texts, data and optional action on an object.
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent {
	public enum ActionType { SEND, ASKFOR, TURN }

	private final String to;
	private final List<String> suggestions;
	private final String title;
	private final String message;
	private final String data;
	private final ActionType actionType;
	private final String objectId;

	private GameRequestContent(Builder b) {
		to = b.to;
		suggestions = b.suggestions;
		title = b.title;
		message = b.message;
		data = b.data;
		actionType = b.actionType;
		objectId = b.objectId;
	}

	public String getTo() { return to; }
	public List<String> getSuggestions() { return suggestions; }
	public String getTitle() { return title; }
	public String getMessage() { return message; }
	public String getData() { return data; }
	public ActionType getActionType() { return actionType; }
	public String getObjectId() { return objectId; }

	public static final class Builder {
		private String to;
		private List<String> suggestions;
		private String title;
		private String message;
		private String data;
		private ActionType actionType;
		private String objectId;

		public Builder setTo(String to) { this.to = to; return this; }
		public Builder setSuggestions(List<String> suggestions) { this.suggestions = suggestions; return this; }
		public Builder setTitle(String title) { this.title = title; return this; }
		public Builder setMessage(String message) { this.message = message; return this; }
		public Builder setData(String data) { this.data = data; return this; }
		public Builder setActionType(ActionType actionType) { this.actionType = actionType; return this; }
		public Builder setObjectId(String objectId) { this.objectId = objectId; return this; }
		public GameRequestContent build() { return new GameRequestContent(this); }
	}
}
