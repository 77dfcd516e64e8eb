/*
 * Helpers for text-to-speech setup: turning a voice-check result into a sorted list of locales,
 * prompting to install voice data, and opening the system text-to-speech settings. When the needed
 * intent cannot be resolved, the dialogs fall back to an explanatory message with an OK button.
 */
package com.garlelio.sdk.tts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.owen.AgainPro.R;
import com.garlelio.util.android.IntentUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public abstract class TtsUtils {

	/**
	 * Parses the available voices from the result of a voice data check, sorted by display name,
	 * or shows the install dialog and returns null if there are none.
	 */
	public static ArrayList<Locale> getAvailableVoices(Activity a, int resultCode, Intent intent) {

		// A null intent counts as no voices.
		ArrayList<String> localeStrings = intent != null ?
			intent.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES) : null;

		// Any result code other than CHECK_VOICE_DATA_FAIL is accepted, as long as at least one
		// voice string is present.
		if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL && localeStrings != null && localeStrings.size() > 0) {
			ArrayList<Locale> locales = new ArrayList<>(localeStrings.size());
			for (String s : localeStrings) {
				// have to literally parse the string to Locale
				String[] local = s.split("-");
				String lang = local[0];
				String country = local.length > 1 ? local[1] : null;
				String variant = local.length > 2 ? local[2] : null;
				locales.add(new Locale(lang, StringUtils.defaultIfBlank(country, ""), StringUtils.defaultIfBlank(variant, "")));
			}

			// Orders by display name in the default locale, using case-sensitive String ordering,
			// so e.g. a name starting "English" comes before one starting "French".
			Collections.sort(locales, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					return compareNames((Locale) o1, (Locale) o2);
				}

				public int compareNames(Locale locale, Locale t1) {
					return locale.getDisplayName().compareTo(t1.getDisplayName());
				}
			});
			return locales;
		} else {
			// Falls through to return null, so callers must treat null as no usable voices, with
			// the dialog already showing.
			showInstallDialog(a);
		}
		return null;
	}

	/**
	 * The cancel button only dismisses; the install button tries the platform's install-voice-data
	 * action.
	 */
	public static void showInstallDialog(final Context a) {
		new AlertDialog.Builder(a)
			.setTitle(R.string.tts_dg_install_t)
			.setMessage(R.string.tts_dg_install_m)
			.setNegativeButton(R.string.ac_cancel, null)
			.setPositiveButton(R.string.ac_install, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// missing data, install it
					Intent installIntent = new Intent();
					installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					// Checked first because starting an intent that no activity handles would
					// throw.
					if (IntentUtil.canResolve(a, installIntent)) {
						a.startActivity(installIntent);
					} else {
						new AlertDialog.Builder(a)
							.setTitle(R.string.tts_dg_install_t)
							.setMessage(R.string.tts_dg_not_supported_m)
							.setNeutralButton(R.string.ac_ok, null)
							.show();
					}
				}
			})

			.show();
	}

	public static void openTtsSettings(Activity a) {
		// Uses the settings action string directly; when no activity handles it, a dialog explains
		// that the settings are missing.
		Intent i = new Intent("com.android.settings.TTS_SETTINGS");
		if (IntentUtil.canResolve(a, i)) {
			a.startActivity(i);
		} else {
			new AlertDialog.Builder(a)
				.setTitle(R.string.tts_settings)
				.setMessage(R.string.tts_dg_missing_settings_m)
				.setNeutralButton(R.string.ac_ok, null)
				.show();
		}
	}
}
