package com.garlelio.sdk.tts;

/**
 * The CSS selector of the page node an utterance was read from, so the reader can mark it.
 */
public class JQuerySelector {

	public final String selector;

	public JQuerySelector(String selector) {
		// Built from jsoup's cssSelector() of the element.
		this.selector = selector;
	}

	@Override
	public String toString() {
		return selector;
	}
}
