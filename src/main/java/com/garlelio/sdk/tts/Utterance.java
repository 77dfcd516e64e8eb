/*
 * Holds one piece of text to speak, with where it sits in the page, its end position and an
 * optional segment index. Its position doubles as the utterance id, stored in extras under the key
 * the Android TTS engine reads for utterance ids.
 */
package com.garlelio.sdk.tts;

import java.util.HashMap;

public class Utterance {

	public final String text;
	public final JQuerySelector selector;
	public final int nodeIndex;
	public final boolean isHeader;
	public final int endPosition;
	public final int segmentIndex;
	protected final HashMap<String, String> extras = new HashMap();
	public final int position;

	Utterance(final String text, final JQuerySelector selector, final int nodeIndex, final boolean isHeader, final int endPosition, final int segmentIndex, final int position) {
		this.text = text;
		this.selector = selector;
		this.nodeIndex = nodeIndex;
		this.isHeader = isHeader;
		this.endPosition = endPosition;
		this.segmentIndex = segmentIndex;
		this.position = position;
		extras.put("utteranceId", String.valueOf(position));
	}

	public boolean hasSegment() {
		// A negative segmentIndex means the utterance has no segment.
		return segmentIndex >= 0;
	}

	@Override
	public String toString() {
		return "Utterance [text=" + text
				 + ", jQuerySelector=" + selector
				 + ", nodeIndex=" + nodeIndex
				 + ", isHeader=" + isHeader
				 + ", endPosition=" + endPosition
				 + ", segmentIndex=" + segmentIndex
				 + ", position=" + position + "]";
	}
}
