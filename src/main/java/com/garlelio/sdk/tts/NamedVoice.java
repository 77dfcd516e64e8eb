package com.garlelio.sdk.tts;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A voice with the name it is offered under: its language and country, numbered when that
 * language has several voices.
 */
public class NamedVoice {

	public final TextToSpeechVoices.VoiceInfo voice;
	public final CharSequence name;

	private NamedVoice(TextToSpeechVoices.VoiceInfo voice, CharSequence name) {
		this.voice = voice;
		this.name = name;
	}

	public static List<NamedVoice> fromVoices(Set<TextToSpeechVoices.VoiceInfo> voices, Context context) {
		// The first pass counts the voices under each display name; the second pass numbers them.
		Map<String, Integer> perLanguage = new HashMap<>();
		for (TextToSpeechVoices.VoiceInfo v : voices) {
			String language = v.getLocale().getDisplayName();
			Integer n = perLanguage.get(language);
			perLanguage.put(language, n == null ? 1 : n + 1);
		}
		Map<String, Integer> numbered = new HashMap<>();
		List<NamedVoice> out = new ArrayList<>();
		for (TextToSpeechVoices.VoiceInfo v : voices) {
			String language = v.getLocale().getDisplayName();
			String name = language;
			// For example, two "English (United States)" voices become "English (United States) 1"
			// and "... 2", while a lone language keeps its bare name. Numbering follows the set's
			// iteration order.
			if (perLanguage.get(language) > 1) {
				Integer n = numbered.get(language);
				n = n == null ? 1 : n + 1;
				numbered.put(language, n);
				name = language + " " + n;
			}
			out.add(new NamedVoice(v, name));
		}
		return out;
	}
}
