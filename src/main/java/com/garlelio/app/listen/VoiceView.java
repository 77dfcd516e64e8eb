/*
 * Voice settings panel for text-to-speech. It offers a language choice and a voice choice, each
 * opening a single-choice dialog, plus buttons that step the speech rate and pitch. update stores
 * the latest snapshot and player, and when statesDiffer reports a change it rebuilds two option
 * lists. The language options come from the distinct locales of the available voices, and the
 * voice options from the voices that share the current voice's locale. A choice in either dialog
 * goes through Picker.select to its listener, which sends a voice to the player; the preference
 * descriptions change only when a later update rebuilds the options.
 */
package com.garlelio.app.listen;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.owen.AgainPro.R;
import com.garlelio.app.settings.view.preferences.ActionPreferenceView;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.tts.NamedVoice;
import com.garlelio.sdk.tts.PlaybackSnapshot;
import com.garlelio.sdk.tts.TextToSpeechVoices;
import com.garlelio.sdk.tts.TextToSpeechVoices.VoiceInfo;
import com.garlelio.sdk.tts.TtsPlayer;
import com.garlelio.util.android.drawable.TintedBitmapDrawable;
import com.garlelio.util.android.view.ResizeDetectRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;

public class VoiceView extends ResizeDetectRelativeLayout {

	private Picker<Locale> languagePicker;
	private Picker<VoiceInfo> voicePicker;
	private ActionPreferenceView languagePref;
	private ActionPreferenceView voicePref;

	private TtsPlayer controller;
	private PlaybackSnapshot state;

	public VoiceView(Context context) {
		super(context);
		initViews();
	}

	public VoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public VoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_voice, this, true);

		languagePicker = new Picker<>(locale -> {
			// Choosing a language passes the locale and the voices of that locale to pickBest,
			// then sends the voice it returns to the player.
			VoiceInfo voice = TextToSpeechVoices.pickBest(locale, null, filterVoicesByLocale(state.voices, locale));
			controller.setVoice(voice);
		});
		languagePref = setupPicker(R.id.language_picker, R.string.lb_tts_language, languagePicker);

		voicePicker = new Picker<>(voice -> {
			// Choosing a voice that needs the network first shows a warning, which appears only
			// once, before the voice is applied.
			if (voice.isNetworkRequired()) {
				showNetworkWarning();
			}
			controller.setVoice(voice);
		});
		voicePref = setupPicker(R.id.voice_picker, R.string.lb_tts_voice, voicePicker);

		// One toast is reused by all four buttons, so quick taps replace its text instead of
		// stacking toasts.
		Toast t = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
		findViewById(R.id.speed_decrease).setOnClickListener(v -> changeSpeed(-0.1f, t));
		findViewById(R.id.speed_increase).setOnClickListener(v -> changeSpeed(+0.1f, t));
		findViewById(R.id.pitch_decrease).setOnClickListener(v -> changePitch(-0.1f, t));
		findViewById(R.id.pitch_increase).setOnClickListener(v -> changePitch(+0.1f, t));
	}

	private void changeSpeed(float change, Toast t) {
		// Steps by 0.1 from the rate in the last bound snapshot, not from the value sent by the
		// previous tap.
		float value = state.speechRate + change;
		controller.setSpeechRate(value);
		showValueToast(t, R.string.tts_speed_value, R.string.tts_speed_default, value);
	}

	private void changePitch(float change, Toast t) {
		float value = state.pitch + change;
		controller.setPitch(value);
		showValueToast(t, R.string.tts_pitch_value, R.string.tts_pitch_default, value);
	}

	private void showValueToast(Toast t, @StringRes int pattern, @StringRes int patternDefault, float value) {
		String text;
		// Exactly 1 shows the default text. Otherwise the distance from 1 is shown in tenths with
		// a sign: 1.5 gives +5 and 0.5 gives -5, where the minus comes from the int conversion,
		// which truncates toward zero.
		if (value == 1F) {
			text = getResources().getString(patternDefault);
		} else {
			value = (value - 1F) * 10;
			String valueText = (value < 0 ? "" : "+") + (int) value;
			text = getResources().getString(pattern, valueText);
		}
		t.setText(text);
		t.setDuration(Toast.LENGTH_SHORT);
		t.show();
	}

	private ActionPreferenceView setupPicker(@IdRes int id, @StringRes int title, Picker picker) {
		ActionPreferenceView v = (ActionPreferenceView) findViewById(id);
		v.setLabel(getResources().getString(title));
		// Opens a dialog listing the picker's labels with its selected index checked; choosing one
		// selects that option and closes the dialog.
		v.setOnClickListener(click ->
				new AlertDialog.Builder(getContext())
						.setTitle(title)
						.setSingleChoiceItems(picker.getLabels(), picker.getSelected(), (dialog, which) -> {
							picker.select(which);
							dialog.dismiss();
						})
						.show());
		return v;
	}

	public void update(PlaybackSnapshot state, TtsPlayer controller) {
		PlaybackSnapshot oldState = this.state;
		this.controller = controller;
		this.state = state;
		if (statesDiffer(state, oldState)) {
			refreshLanguages();
			refreshVoices();
		}
	}

	private static boolean statesDiffer(PlaybackSnapshot a, PlaybackSnapshot b) {
		// On the first update b is null; the first test is then already true, so the comparisons
		// that read b's fields are never reached.
		return !ObjectUtils.equals(a, b)
				|| !ObjectUtils.equals(a.voice, b.voice)
				|| ObjectUtils.equals(a.voices, b.voices);
	}

	private void refreshLanguages() {
		//Get list of unique locales from available voices
		Set<Locale> locales = new HashSet<>();
		for (VoiceInfo v : state.voices) {
			locales.add(v.getLocale());
		}

		//Create pickable options from locales
		List<Option<Locale>> options = new ArrayList<>();
		for (Locale l : locales) {
			options.add(new Option<>(l.getDisplayName(), l, 0));
		}
		// Sorts by comparing display names as plain strings, which sets the order of languages in
		// the dialog.
		Collections.sort(options, (a, b) -> a.label.toString().compareTo(b.label.toString()));

		//Set options and active selection
		languagePicker.setOptions(options);
		// Selects the option matching the current voice's locale and shows its label; with no
		// voice or no match, the first option is selected and the description cleared.
		if (state.voice != null) {
			int i = 0;
			for (Option<Locale> o : options) {
				if (state.voice.getLocale().equals(o.value)) {
					languagePicker.setSelected(i);
					languagePref.setDescription(languagePicker.getLabels()[i].toString());
					return;
				}
				i++;
			}
		}
		languagePicker.setSelected(0);
		languagePref.setDescription(null);
	}

	private void refreshVoices() {
		if (state.voice != null) {
			Locale locale = state.voice.getLocale();
			// Only voices that share the current voice's locale are offered, sorted by their
			// names.
			List<NamedVoice> options = NamedVoice.fromVoices(filterVoicesByLocale(state.voices, locale), getContext());
			Collections.sort(options, (a, b) -> a.name.toString().compareTo(b.name.toString()));

			List<Option<VoiceInfo>> pickerOptions = new ArrayList<>();
			int i = 0;
			for (NamedVoice o : options) {
				CharSequence label = decorateVoiceName(o.name, o);
				pickerOptions.add(new Option<>(label, o.voice, 0));
				// Records the position of the current voice; if it is not among the options, the
				// first option stays selected.
				if (o.voice.equals(state.voice)) {
					i = options.indexOf(o);
				}
			}
			voicePicker.setOptions(pickerOptions);
			voicePicker.setSelected(i);
			voicePref.setDescription(voicePicker.getLabels()[i]);
			voicePref.setVisibility(VISIBLE);
		} else {
			// With no current voice, the list is emptied and the preference hidden with INVISIBLE,
			// which keeps its space.
			voicePicker.setOptions(new ArrayList<>());
			voicePicker.setSelected(0);
			voicePref.setDescription(null);
			voicePref.setVisibility(INVISIBLE);
		}
	}

	private CharSequence decorateVoiceName(CharSequence text, NamedVoice voice) {
		// For network voices, three spaces and the network label are appended, and an ImageSpan
		// covers the label so the cloud icon is drawn in its place after the name.
		if (voice.voice.isNetworkRequired()) {
			SpannableStringBuilder b = new SpannableStringBuilder(text);
			TintedBitmapDrawable drawable = new TintedBitmapDrawable(R.drawable.ic_cloud_black_24dp, getContext());
			drawable.setDefaultBounds();
			b.append("   ");
			int start = b.length();
			b.append(getResources().getString(R.string.tts_network));
			b.setSpan(new ImageSpan(drawable), start, b.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			text = b;
		}
		return text;
	}

	private void showNetworkWarning() {
		// The flag is set before the dialog appears, so the warning shows only the first time a
		// network voice is chosen.
		if (!ApiPreferences.articleTtsWarnedNetVoice.get()) {
			ApiPreferences.articleTtsWarnedNetVoice.set(true);
			new AlertDialog.Builder(getContext())
					.setTitle(R.string.tts_network_voice_t)
					.setIcon(R.drawable.ic_cloud_black_24dp)
					.setMessage(R.string.tts_network_voice)
					.setPositiveButton(R.string.ac_ok, null)
					.show();
		}
	}

	private static Set<VoiceInfo> filterVoicesByLocale(Set<VoiceInfo> voices, Locale locale) {
		// Works on a copy, leaving the caller's set unchanged; an empty result means no voice has
		// that locale.
		Set<VoiceInfo> filtered = new HashSet<>(voices);
		Iterator<VoiceInfo> voiceIter = filtered.iterator();
		while (voiceIter.hasNext()) {
			if (!locale.equals(voiceIter.next().getLocale())) {
				voiceIter.remove();
			}
		}
		return filtered;
	}

	/**
	 * Holds the options and chosen index for one dialog. select records the index and passes that
	 * option's value to the listener, while setSelected only records the index.
	 */
	private static class Picker<T> {

		private final List<Option<T>> options = new ArrayList<>();
		private final Listener<T> listener;
		private int selected;

		Picker(Listener<T> listener) {
			this.listener = listener;
		}

		void setOptions(List<Option<T>> options) {
			// Replaces the options without touching the selected index, so the refresh methods set
			// the index after each replacement.
			this.options.clear();
			this.options.addAll(options);
		}

		void setSelected(int i) {
			selected = i;
		}

		int getSelected() {
			return selected;
		}

		void select(int i) {
			setSelected(i);
			listener.onSelected(options.get(i).value);
		}

		CharSequence[] getLabels() {
			CharSequence[] labels = new CharSequence[options.size()];
			int i = 0;
			for (Option<T> option : options) {
				labels[i++] = option.label;
			}
			return labels;
		}

		interface Listener<T> {
			void onSelected(T value);
		}

	}

	/**
	 * A label shown in a dialog, paired with the value it stands for.
	 */
	private static class Option<T> {

		public final CharSequence label;
		public final T value;
		public final int flags;

		Option(CharSequence label, T value, int flags) {
			this.label = label;
			this.value = value;
			this.flags = flags;
		}

	}

}
