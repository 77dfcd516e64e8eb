package com.garlelio.sdk.tts;

import com.garlelio.app.AppContext;

import java.util.List;

/**
 * The articles Listen plays, in order.
 */
public interface Playlist {

	interface PlaylistCallback {
		void onLoaded(PlaylistQueue playlist);
	}

	/**
	 * Gets the queue whenever it changes, once set through setListener.
	 */
	interface PlaylistListener {
		void onChanged(PlaylistQueue playlist);
	}

	void setApp(AppContext app);

	boolean isLoaded();

	void load(PlaylistCallback callback);

	SpeechItem getItem(int index);

	int size();

	void unload();

	/**
	 * Inserts the item with this id at the index.
	 */
	void insertItem(int index, String itemId);

	SpeechItem previous(SpeechItem current);

	SpeechItem next(SpeechItem current);

	List<SpeechItem> getItems();

	boolean isLast(SpeechItem item);

	void setListener(PlaylistListener listener);
}
