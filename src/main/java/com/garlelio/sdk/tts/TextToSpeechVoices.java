/*
 * Lists the text-to-speech voices an engine offers and picks one for a locale or name. On Lollipop
 * and later, voices come from the engine's Voice API, falling back to probing every JVM locale
 * with isLanguageAvailable if that throws; earlier versions always probe locales. Both sources
 * yield VoiceInfo objects, pickBest ranks them by locale match, installation, network need and
 * quality, and applyVoice sets the chosen one on the engine as a Voice or as a language, depending
 * on which source made it.
 */
package com.garlelio.sdk.tts;

import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import com.garlelio.sdk.debug.Log2;
import com.garlelio.util.android.AndroidVersion;
import com.garlelio.util.lang.LocaleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Utilities for reading available TTS voices.
 */
public class TextToSpeechVoices{

	interface VoiceSource {
		Set<VoiceInfo> getVoices(TextToSpeech tts);
	}

	/**
	 * Chosen once when the class loads, from the running OS version.
	 */
	private static final VoiceSource source = AndroidVersion.isAtLeastLollipop()
			? new VoiceApiSource()
			: new LocaleVoiceSource();
	/**
	 * Quality reported by every locale-probed voice; -1 unless changed elsewhere.
	 */
	public static int defaultQuality = -1;

	public static Set<TextToSpeechVoices.VoiceInfo> getVoices(TextToSpeech tts) {
		return source.getVoices(tts);
	}

	public static int applyVoice(TextToSpeech tts, VoiceInfo voiceToApply) {
		if (voiceToApply instanceof VoiceApiSource.VoiceEntry) {
			return tts.setVoice(((VoiceApiSource.VoiceEntry) voiceToApply).voice);
		} else if (voiceToApply instanceof LocaleVoiceSource.LocaleVoice) {
			return tts.setLanguage(((LocaleVoiceSource.LocaleVoice) voiceToApply).locale);
		}
		// Returns -1 for any other VoiceInfo implementation, since only a Voice or a Locale can be
		// set on the engine.
		return -1;
	}

	public static VoiceInfo getDefaultVoice(TextToSpeech tts) {
		Locale locale = Locale.getDefault();
		// British English is looked up as language "en", country GB.
		if (LocaleUtil.isEnglish(locale) && LocaleUtil.isBritish(locale)) {
			// Rebuilds the locale from just language and country so British English is matched as
			// en_GB.
			locale = new Locale("en", "GB");
		}
		return findVoice(locale, null, tts);
	}

	public static VoiceInfo findVoice(Locale locale, String name, TextToSpeech tts) {
		Set<TextToSpeechVoices.VoiceInfo> voices = getVoices(tts);
		return pickBest(locale, name, voices);
	}

	public static VoiceInfo pickBest(Locale locale, String voiceName, Set<VoiceInfo> voices) {
		if (voices.isEmpty()) {
			return null;
		}

		// An exact name match wins outright, whatever the locale.
		if (voiceName != null) {
			for (TextToSpeechVoices.VoiceInfo voice : voices) {
				if (voice.getName().equals(voiceName)) {
					return voice;
				}
			}
		}

		final Map<TextToSpeechVoices.VoiceInfo, Integer> matches = new HashMap<>();
		for (TextToSpeechVoices.VoiceInfo entry : voices) {
			if (locale != null) {
				// Each voice gets a score from 4 down to 0 by trying LocaleUtil.matches with its
				// flags relaxed one step at a time; a null locale scores every voice 0.
				if (LocaleUtil.matches(locale, entry.getLocale(), true, true, true)) {
					matches.put(entry, 4);
				} else if (LocaleUtil.matches(locale, entry.getLocale(), true, true, false)) {
					matches.put(entry, 3);
				} else if (LocaleUtil.matches(locale, entry.getLocale(), true, false, false)) {
					matches.put(entry, 2);
				} else if (LocaleUtil.matches(locale, entry.getLocale(), false, true, false)) {
					matches.put(entry, 1);
				} else {
					matches.put(entry, 0);
				}
			} else {
				matches.put(entry, 0);
			}
		}

		List<TextToSpeechVoices.VoiceInfo> voicesList = new ArrayList<>(voices);
		// Sorts best first: higher score, then installed before entries flagged notInstalled
		// (false sorts before true), then no network before network, then higher getQuality. For
		// two voices scoring 4 where one is notInstalled, the installed one comes first and is
		// returned.
		Collections.sort(voicesList, (o1, o2) -> {

			int comp = Integer.compare(matches.get(o2), matches.get(o1));
			if (comp != 0) {
				return comp;
			}

			comp = Boolean.compare(o1.getFeatures().contains("notInstalled"), o2.getFeatures().contains("notInstalled"));
			if (comp != 0) {
				return comp;
			}

			comp = Boolean.compare(o1.isNetworkRequired(), o2.isNetworkRequired());
			if (comp != 0) {
				return comp;
			}

			return Integer.compare(o2.getQuality(), o1.getQuality());
		});

		// The set was checked non-empty above, so index 0 exists.
		return voicesList.get(0);
	}

	private static class VoiceApiSource implements VoiceSource {

		@Override
		public Set<VoiceInfo> getVoices(TextToSpeech tts) {
			try {
				final Set<VoiceInfo> voiceEntries = new HashSet<>();
				for (final Voice voice : tts.getVoices()) {
					voiceEntries.add(new VoiceEntry(voice));
				}
				return voiceEntries;
			} catch (Throwable e) {
				Log2.logException(e);
				// Any failure reading the Voice API, including a null from getVoices, falls back
				// to probing locales.
				return new LocaleVoiceSource().getVoices(tts);
			}
		}

		private static class VoiceEntry implements VoiceInfo {
			private final Voice voice;

			private VoiceEntry(Voice voice) {
				this.voice = voice;
			}

			@Override
			public Locale getLocale() {
				return voice.getLocale();
			}

			@Override
			public int getQuality() {
				return voice.getQuality();
			}

			@Override
			public boolean isNetworkRequired() {
				return voice.isNetworkConnectionRequired();
			}

			@Override
			public String getName() {
				return voice.getName();
			}

			@Override
			public Set<String> getFeatures() {
				return voice.getFeatures();
			}

			@Override
			public Gender getGender() {
				// female is tested first because every name containing female also contains male.
				if (StringUtils.containsIgnoreCase(getName(), "female")) {
					return Gender.FEMALE;
				} else if (StringUtils.containsIgnoreCase(getName(), "male")) {
					return Gender.MALE;
				} else {
					return Gender.UNKNOWN;
				}
			}

			@Override
			public boolean equals(Object o) {
				if (this == o) return true;
				if (o == null || getClass() != o.getClass()) return false;
				VoiceEntry that = (VoiceEntry) o;
				return voice.equals(that.voice);
			}

			@Override
			public int hashCode() {
				return voice.hashCode();
			}}
	}

	private static class LocaleVoiceSource implements VoiceSource {

		@Override
		public Set<VoiceInfo> getVoices(TextToSpeech tts) {
			final TextToSpeech t = tts;
			// Keys are a bare language, language_country, or the full locale string; values are a
			// Locale to report, the dup marker that suppresses a broader key, or a LocaleEntry for
			// missing data.
			Map<String, Object> languages = new HashMap();
			Object dup = new Object();

			for (Locale locale : Locale.getAvailableLocales()) {
				int availability = checkAvailability(t, locale);
				switch (availability) {
				case TextToSpeech.LANG_AVAILABLE:
					String key = locale.getLanguage();
					if (languages.get(key) == null) {
						languages.put(key, new Locale(locale.getLanguage()));
					}
					break;
				case TextToSpeech.LANG_COUNTRY_AVAILABLE:
					key = locale.getLanguage() + "_" + locale.getCountry();
					if (languages.get(key) == null) {
						languages.put(key, new Locale(locale.getLanguage(), locale.getCountry()));
					}

					key = locale.getLanguage();
					// When a country-specific locale is available, a bare-language Locale already
					// stored is swapped for the marker so only the narrower voice is reported; the
					// key is then non-null, so a later bare-language hit is not re-added.
					if (languages.get(key) instanceof Locale) {
						languages.put(key, dup);
					}
					break;
				case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
					key = locale.toString();
					if (languages.get(key) == null) {
						languages.put(key, locale);
					}

					key = locale.getLanguage();
					if (languages.get(key) instanceof Locale) {
						languages.put(key, dup);
					}

					key = locale.getLanguage() + "_" + locale.getCountry();
					if (languages.get(key) instanceof Locale) {
						languages.put(key, dup);
					}
					break;
				case TextToSpeech.LANG_MISSING_DATA:
					key = locale.toString();
					// Missing data overwrites the key unconditionally, so such a locale is
					// reported with the notInstalled feature that pickBest ranks lower.
					languages.put(key, new LocaleEntry(locale));
					break;

				default:
					break;
				}
			}

			final Set<TextToSpeechVoices.VoiceInfo> voices = new HashSet();
			for (Map.Entry<String, Object> entry : languages.entrySet()) {
				// Marker values match neither type and are dropped here.
				if (entry.getValue() instanceof Locale) {
					voices.add(new LocaleVoice((Locale) entry.getValue()));
				} else if (entry.getValue() instanceof LocaleEntry) {
					voices.add(new LocaleVoice(((LocaleEntry) entry.getValue()).locale, "notInstalled"));
				}
			}

			return voices;
		}

		private static class LocaleVoice implements VoiceInfo {
			private final Locale locale;
			private final Set<String> features = new HashSet();

			private LocaleVoice(Locale locale, String ... features) {
				this.locale = locale;
				for (String feature : features) {
					this.features.add(feature);
				}
			}

			@Override
			public Locale getLocale() {
				return locale;
			}

			@Override
			public int getQuality() {
				// Locale probing gives no quality, so all such voices share this value and tie on
				// quality in pickBest.
				return defaultQuality;
			}

			@Override
			public boolean isNetworkRequired() {
				return false;
			}

			@Override
			public String getName() {
				return locale.toString();
			}

			@Override
			public Set<String> getFeatures() {
				return features;
			}

			@Override
			public Gender getGender() {
				return Gender.UNKNOWN;
			}

			@Override
			public boolean equals(Object o) {
				if (this == o) return true;
				if (o == null || getClass() != o.getClass()) return false;
				LocaleVoice that = (LocaleVoice) o;
				// Equality is by locale alone, so the result set keeps at most one of these voices
				// per locale.
				return locale.equals(that.locale);
			}

			@Override
			public int hashCode() {
				return locale.hashCode();
			}
		}

		private static class LocaleEntry {
			private final Locale locale;

			LocaleEntry(Locale locale) {
				this.locale = locale;
			}
		}

		private static int checkAvailability(TextToSpeech tts, Locale locale) {
			try {
				return tts.isLanguageAvailable(locale);
			} catch (Throwable e) {
				// An engine that throws makes the locale count as unsupported, which the switch
				// ignores.
				return TextToSpeech.LANG_NOT_SUPPORTED;
			}
		}
	}

	public enum Gender {
		UNKNOWN,
		MALE,
		FEMALE
	}

	public interface VoiceInfo {
		Locale getLocale();
		int getQuality();
		boolean isNetworkRequired();
		String getName();
		Set<String> getFeatures();
		Gender getGender();
	}
}
