/*
 * Picks the text-to-speech engine to use from those installed, preferring the package saved by an
 * earlier choice and otherwise the first engine in the sorted list. Construction reads the
 * installed engines and the stored preferences once, so the engine list, the selection and the
 * change flag are fixed for the life of an instance. showChooser lets the user pick from that same
 * list. A pick is saved together with the names of all listed engines, which the next instance
 * compares against.
 */
package com.garlelio.sdk.tts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.tts.TtsEngines.TtsEngine;
import com.garlelio.util.json.JsonComparator;

import java.util.ArrayList;
import java.util.List;

public class TtsEngineSelector {

	private final List<TtsEngine> engines;
	private final TtsEngines.TtsEngine selected;
	private final boolean enginesChanged;

	public static TtsEngineSelector create() {
		return new TtsEngineSelector();
	}

	private TtsEngineSelector() {
		List<TtsEngine> allEngines = TtsEngines.getEngines(App.getApp().getContext());

		// Compare with the saved list of installed engines to know whether the engines changed.
		List<String> savedEngines = getSavedEngineNames();

		// Stays true unless the sizes match and every saved package is still installed; e.g. saved
		// [a, b] against installed [b, a] gives false, while against [a, c] it gives true because
		// b is missing.
		boolean enginesChanged = true;
		if (savedEngines.size() == allEngines.size()) {
			search: {
				for (String packageName : savedEngines) {
					boolean found = false;
					for (TtsEngine e : allEngines) {
						if (e.packageName.equals(packageName)) {
							found = true;
							break;
						}
					}
					// Leaving the labelled block skips the assignment below, so one missing
					// package keeps the flag true.
					if (!found) break search;
				}
				enginesChanged = false;
			}
		}

		TtsEngine selected = null;

		// Look for the previously selected engine, and use that if found.
		String savedEngine = DataStore.get(ApiPreferences.ttsEngine);
		if (savedEngine != null) {
			search: for (TtsEngine e : allEngines) {
				if (e.packageName.equals(savedEngine)) {
					selected = e;
					break search;
				}
			}
		}

		// No saved engine found. Use the first in list
		if (selected == null && !allEngines.isEmpty()) {
			// allEngines is sorted with system engines first and then by priority, so this is the
			// top-ranked engine; with no engines installed, selected stays null.
			selected = allEngines.get(0);
		}

		this.engines = allEngines;
		this.selected = selected;
		this.enginesChanged = enginesChanged;
	}

	private List<String> getSavedEngineNames() {
		// When no array is obtained the result is an empty list, which matches only when no
		// engines are installed either.
		ArrayNode array = JsonComparator.parseArray(DataStore.get(ApiPreferences.ttsEnginesKnown));
		List<String> strings = new ArrayList<>(array != null ? array.size() : 0);
		if (array != null) {
			for (JsonNode node : array) {
				strings.add(node.asText());
			}
		}
		return strings;
	}

	private void saveEngineNames(List<TtsEngine> engines) {
		ArrayNode array = JsonComparator.newArray();
		for (TtsEngine e : engines) array.add(e.packageName);
		DataStore.edit().put(ApiPreferences.ttsEnginesKnown, array.toString()).apply();
	}

	public TtsEngine getSelected() {
		return selected;
	}

	/**
	 * Saving the full engine list with the choice makes the next instance see the current set as
	 * known. The selected field of this instance does not change; a new selector picks up the
	 * saved package.
	 */
	private void saveSelected(TtsEngine e) {
		DataStore.edit().put(ApiPreferences.ttsEngine, e.packageName).apply();
		saveEngineNames(engines);
	}

	public void showChooser(final Context a, final EngineChooserListener listener) {
		final List<TtsEngine> engines = this.engines;
		if (engines.isEmpty()) {
			// With no engines there is nothing to choose, so the install prompt is shown and the
			// listener gets no callback.
			TtsUtils.showInstallDialog(a);
		} else {
			int n = engines.size();
			CharSequence[] labels = new CharSequence[n];
			for (int i = 0; i < n; i++) {
				labels[i] = engines.get(i).label;
			}

			AlertDialog d = new AlertDialog.Builder(a)
				.setTitle(R.string.tts_dg_choose_engine_t)
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The clicked position indexes the same list the labels were built from,
						// so label i maps to engine i.
						TtsEngine e = engines.get(i);
						saveSelected(e);
						listener.onEngineSelected(e);
					}
				})
				.create();
			d.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// Cancelling only reports it; nothing is saved.
					listener.onCancelled();
				}
			});
			d.show();
		}
	}

	public interface EngineChooserListener {
		void onEngineSelected(TtsEngine e);
		void onCancelled();
	}
}
