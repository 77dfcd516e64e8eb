package com.garlelio.sdk2.data.request;

import com.garlelio.sdk2.api.model.Model;

/**
 * Where the result of a request goes.
 */
public class Target {

	/**
	 * Volatile so a result set on one thread is seen by get on another.
	 */
	private volatile Model result;

	public void set(Model result) {
		this.result = result;
	}

	public Model get() {
		return result;
	}
}
