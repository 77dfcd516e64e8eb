package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;

import java.io.IOException;

/**
 * Stand-in for the retrofit2.Call that Twitter Kit's services return (twitter-core, not served),
 * with the two members the app calls. Kept inside the Twitter stand-in so that it needs no
 * retrofit on the class path.
 */
public interface Call<T> {

	Response<T> execute() throws IOException;

	void enqueue(Callback<T> callback);
}
