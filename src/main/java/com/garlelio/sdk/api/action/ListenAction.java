package com.garlelio.sdk.api.action;

/**
 * A use of the Listen player on an article.
 */
public class ListenAction extends BaseAction {

	public enum Type {
		PLAY("tts_play"),
		PAUSE("tts_pause"),
		NEXT("tts_next"),
		PREVIOUS("tts_previous"),
		MOVE_TO("tts_move_to"),
		FAST_FORWARD("tts_fast_forward"),
		REWIND("tts_rewind");

		/**
		 * The action name sent to the server for this type.
		 */
		final String action;

		Type(String action) {
			this.action = action;
		}
	}

	public ListenAction(Type type, String url, UiContext uiContext) {
		super(type.action, uiContext);
		// The article the player acted on.
		json.put("url", url);
	}
}
